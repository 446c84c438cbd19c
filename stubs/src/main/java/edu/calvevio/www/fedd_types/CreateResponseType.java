// Stand-in for the federation service's generated CreateResponseType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The answer to a Create request.
 */
public class CreateResponseType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType[] experimentID;
	private StatusType experimentStatus;

	/** An empty CreateResponseType (needed to decode one). */
	public CreateResponseType() {
	}

	/**
	 * A CreateResponseType with the given fields; any may be null.
	 * @param experimentID the ids of the experiment
	 * @param experimentStatus the state of the experiment
	 */
	public CreateResponseType(IDType[] experimentID, StatusType experimentStatus) {
		this.experimentID = experimentID;
		this.experimentStatus = experimentStatus;
	}

	/** @return the ids of the experiment */
	public IDType[] getExperimentID() { return experimentID; }
	/** @param experimentID the ids of the experiment */
	public void setExperimentID(IDType[] experimentID) { this.experimentID = experimentID; }
	/** @return the state of the experiment */
	public StatusType getExperimentStatus() { return experimentStatus; }
	/** @param experimentStatus the state of the experiment */
	public void setExperimentStatus(StatusType experimentStatus) { this.experimentStatus = experimentStatus; }
}
