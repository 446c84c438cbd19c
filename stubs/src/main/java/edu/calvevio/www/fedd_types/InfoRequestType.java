// Stand-in for the federation service's generated InfoRequestType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * A request for the state (and description) of one experiment.
 */
public class InfoRequestType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType experiment;
	private boolean withDescription;
	private boolean withStatus;

	/** An empty InfoRequestType (needed to decode one). */
	public InfoRequestType() {
	}

	/**
	 * A InfoRequestType with the given fields; any may be null.
	 * @param experiment the experiment asked about
	 * @param withDescription whether the answer carries the description
	 * @param withStatus whether the answer carries the status
	 */
	public InfoRequestType(IDType experiment, boolean withDescription, boolean withStatus) {
		this.experiment = experiment;
		this.withDescription = withDescription;
		this.withStatus = withStatus;
	}

	/** @return the experiment asked about */
	public IDType getExperiment() { return experiment; }
	/** @param experiment the experiment asked about */
	public void setExperiment(IDType experiment) { this.experiment = experiment; }
	/** @return whether the answer carries the description */
	public boolean isWithDescription() { return withDescription; }
	/** @param withDescription whether the answer carries the description */
	public void setWithDescription(boolean withDescription) { this.withDescription = withDescription; }
	/** @return whether the answer carries the status */
	public boolean isWithStatus() { return withStatus; }
	/** @param withStatus whether the answer carries the status */
	public void setWithStatus(boolean withStatus) { this.withStatus = withStatus; }
}
