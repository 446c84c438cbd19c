// Stand-in for the federation service's generated TerminateResponseType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The answer to a Terminate request.
 */
public class TerminateResponseType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType experiment;

	/** An empty TerminateResponseType (needed to decode one). */
	public TerminateResponseType() {
	}

	/**
	 * A TerminateResponseType with the given fields; any may be null.
	 * @param experiment the experiment terminated
	 */
	public TerminateResponseType(IDType experiment) {
		this.experiment = experiment;
	}

	/** @return the experiment terminated */
	public IDType getExperiment() { return experiment; }
	/** @param experiment the experiment terminated */
	public void setExperiment(IDType experiment) { this.experiment = experiment; }
}
