// Stand-in for the federation service's generated NewRequestType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * A request for a new, empty experiment with the requested local name.
 */
public class NewRequestType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private byte[][] credential;
	private IDType experimentID;
	private IDType project;

	/** An empty NewRequestType (needed to decode one). */
	public NewRequestType() {
	}

	/**
	 * A NewRequestType with the given fields; any may be null.
	 * @param credential the credentials offered with the request
	 * @param experimentID the requested id of the experiment
	 * @param project the testbed project to charge
	 */
	public NewRequestType(byte[][] credential, IDType experimentID, IDType project) {
		this.credential = credential;
		this.experimentID = experimentID;
		this.project = project;
	}

	/** @return the credentials offered with the request */
	public byte[][] getCredential() { return credential; }
	/** @param credential the credentials offered with the request */
	public void setCredential(byte[][] credential) { this.credential = credential; }
	/** @return the requested id of the experiment */
	public IDType getExperimentID() { return experimentID; }
	/** @param experimentID the requested id of the experiment */
	public void setExperimentID(IDType experimentID) { this.experimentID = experimentID; }
	/** @return the testbed project to charge */
	public IDType getProject() { return project; }
	/** @param project the testbed project to charge */
	public void setProject(IDType project) { this.project = project; }
}
