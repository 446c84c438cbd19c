// Stand-in for the federation service's generated TerminateRequestType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * A request to release an experiment's resources and forget it.
 */
public class TerminateRequestType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType experiment;
	private boolean force;

	/** An empty TerminateRequestType (needed to decode one). */
	public TerminateRequestType() {
	}

	/**
	 * A TerminateRequestType with the given fields; any may be null.
	 * @param experiment the experiment to terminate
	 * @param force whether to terminate even when it is not active
	 */
	public TerminateRequestType(IDType experiment, boolean force) {
		this.experiment = experiment;
		this.force = force;
	}

	/** @return the experiment to terminate */
	public IDType getExperiment() { return experiment; }
	/** @param experiment the experiment to terminate */
	public void setExperiment(IDType experiment) { this.experiment = experiment; }
	/** @return whether to terminate even when it is not active */
	public boolean isForce() { return force; }
	/** @param force whether to terminate even when it is not active */
	public void setForce(boolean force) { this.force = force; }
}
