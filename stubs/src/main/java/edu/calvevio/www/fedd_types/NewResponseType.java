// Stand-in for the federation service's generated NewResponseType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The answer to a New request: the ids given to the new experiment.
 */
public class NewResponseType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType[] experimentID;
	private StatusType experimentStatus;

	/** An empty NewResponseType (needed to decode one). */
	public NewResponseType() {
	}

	/**
	 * A NewResponseType with the given fields; any may be null.
	 * @param experimentID the ids of the experiment (local name and fedid)
	 * @param experimentStatus the state of the experiment
	 */
	public NewResponseType(IDType[] experimentID, StatusType experimentStatus) {
		this.experimentID = experimentID;
		this.experimentStatus = experimentStatus;
	}

	/** @return the ids of the experiment (local name and fedid) */
	public IDType[] getExperimentID() { return experimentID; }
	/** @param experimentID the ids of the experiment (local name and fedid) */
	public void setExperimentID(IDType[] experimentID) { this.experimentID = experimentID; }
	/** @return the state of the experiment */
	public StatusType getExperimentStatus() { return experimentStatus; }
	/** @param experimentStatus the state of the experiment */
	public void setExperimentStatus(StatusType experimentStatus) { this.experimentStatus = experimentStatus; }
}
