// Stand-in for the federation service's generated ExperimentDescriptionType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * An experiment description: either an ns file or a topdl topology.
 */
public class ExperimentDescriptionType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] nsdescription;
	private edu.calvevio.www.topdl.TopologyType topdldescription;

	/** An empty ExperimentDescriptionType (needed to decode one). */
	public ExperimentDescriptionType() {
	}

	/**
	 * A ExperimentDescriptionType with the given fields; any may be null.
	 * @param nsdescription the contents of an ns file
	 * @param topdldescription the topdl topology
	 */
	public ExperimentDescriptionType(byte[] nsdescription, edu.calvevio.www.topdl.TopologyType topdldescription) {
		this.nsdescription = nsdescription;
		this.topdldescription = topdldescription;
	}

	/** @return the contents of an ns file */
	public byte[] getNsdescription() { return nsdescription; }
	/** @param nsdescription the contents of an ns file */
	public void setNsdescription(byte[] nsdescription) { this.nsdescription = nsdescription; }
	/** @return the topdl topology */
	public edu.calvevio.www.topdl.TopologyType getTopdldescription() { return topdldescription; }
	/** @param topdldescription the topdl topology */
	public void setTopdldescription(edu.calvevio.www.topdl.TopologyType topdldescription) { this.topdldescription = topdldescription; }
}
