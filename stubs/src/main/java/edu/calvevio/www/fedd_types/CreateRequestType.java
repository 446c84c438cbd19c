// Stand-in for the federation service's generated CreateRequestType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * A request to allocate the resources an experiment description names.
 */
public class CreateRequestType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private IDType project;
	private ExperimentDescriptionType experimentdescription;
	private String[] service;
	private IDType experimentID;
	private byte[][] credential;

	/** An empty CreateRequestType (needed to decode one). */
	public CreateRequestType() {
	}

	/**
	 * A CreateRequestType with the given fields; any may be null.
	 * @param project the testbed project to charge
	 * @param experimentdescription the description of the experiment
	 * @param service the services the experiment asks for
	 * @param experimentID the experiment made by New
	 * @param credential the credentials (DER) proving the caller may create it
	 */
	public CreateRequestType(IDType project, ExperimentDescriptionType experimentdescription, String[] service, IDType experimentID, byte[][] credential) {
		this.project = project;
		this.experimentdescription = experimentdescription;
		this.service = service;
		this.experimentID = experimentID;
		this.credential = credential;
	}

	/** @return the testbed project to charge */
	public IDType getProject() { return project; }
	/** @param project the testbed project to charge */
	public void setProject(IDType project) { this.project = project; }
	/** @return the description of the experiment */
	public ExperimentDescriptionType getExperimentdescription() { return experimentdescription; }
	/** @param experimentdescription the description of the experiment */
	public void setExperimentdescription(ExperimentDescriptionType experimentdescription) { this.experimentdescription = experimentdescription; }
	/** @return the services the experiment asks for */
	public String[] getService() { return service; }
	/** @param service the services the experiment asks for */
	public void setService(String[] service) { this.service = service; }
	/** @return the experiment made by New */
	public IDType getExperimentID() { return experimentID; }
	/** @param experimentID the experiment made by New */
	public void setExperimentID(IDType experimentID) { this.experimentID = experimentID; }
	/** @return the credentials (DER) proving the caller may create it */
	public byte[][] getCredential() { return credential; }
	/** @param credential the credentials (DER) proving the caller may create it */
	public void setCredential(byte[][] credential) { this.credential = credential; }
}
