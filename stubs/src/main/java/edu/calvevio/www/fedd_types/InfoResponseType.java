// Stand-in for the federation service's generated InfoResponseType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The state of one experiment.
 */
public class InfoResponseType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType[] experimentID;
	private StatusType experimentStatus;
	private ExperimentDescriptionType experimentdescription;

	/** An empty InfoResponseType (needed to decode one). */
	public InfoResponseType() {
	}

	/**
	 * A InfoResponseType with the given fields; any may be null.
	 * @param experimentID the ids of the experiment
	 * @param experimentStatus the state of the experiment
	 * @param experimentdescription the description of the allocated experiment
	 */
	public InfoResponseType(IDType[] experimentID, StatusType experimentStatus, ExperimentDescriptionType experimentdescription) {
		this.experimentID = experimentID;
		this.experimentStatus = experimentStatus;
		this.experimentdescription = experimentdescription;
	}

	/** @return the ids of the experiment */
	public IDType[] getExperimentID() { return experimentID; }
	/** @param experimentID the ids of the experiment */
	public void setExperimentID(IDType[] experimentID) { this.experimentID = experimentID; }
	/** @return the state of the experiment */
	public StatusType getExperimentStatus() { return experimentStatus; }
	/** @param experimentStatus the state of the experiment */
	public void setExperimentStatus(StatusType experimentStatus) { this.experimentStatus = experimentStatus; }
	/** @return the description of the allocated experiment */
	public ExperimentDescriptionType getExperimentdescription() { return experimentdescription; }
	/** @param experimentdescription the description of the allocated experiment */
	public void setExperimentdescription(ExperimentDescriptionType experimentdescription) { this.experimentdescription = experimentdescription; }
}
