// Stand-in for the federation service's generated IDType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * Names an experiment or a party to the federation service: by its local name and by its fedid (a
 * hash identifying it), or by the other forms the service knows.
 */
public class IDType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] uuid;
	private byte[] fedid;
	private String uri;
	private String localname;
	private String kerberosUsername;

	/** An empty id (needed to decode one). */
	public IDType() {
	}

	/**
	 * An id with the given forms; any may be null.
	 * @param uuid a universal id
	 * @param fedid the fedid bytes
	 * @param uri a URI naming the party
	 * @param localname the local name
	 * @param kerberosUsername a Kerberos user name
	 */
	public IDType(byte[] uuid, byte[] fedid, String uri, String localname, String kerberosUsername) {
		this.uuid = uuid;
		this.fedid = fedid;
		this.uri = uri;
		this.localname = localname;
		this.kerberosUsername = kerberosUsername;
	}

	/** @return the universal id */
	public byte[] getUuid() { return uuid; }
	/** @param uuid the universal id */
	public void setUuid(byte[] uuid) { this.uuid = uuid; }
	/** @return the fedid bytes */
	public byte[] getFedid() { return fedid; }
	/** @param fedid the fedid bytes */
	public void setFedid(byte[] fedid) { this.fedid = fedid; }
	/** @return the URI */
	public String getUri() { return uri; }
	/** @param uri the URI */
	public void setUri(String uri) { this.uri = uri; }
	/** @return the local name */
	public String getLocalname() { return localname; }
	/** @param localname the local name */
	public void setLocalname(String localname) { this.localname = localname; }
	/** @return the Kerberos user name */
	public String getKerberosUsername() { return kerberosUsername; }
	/** @param kerberosUsername the Kerberos user name */
	public void setKerberosUsername(String kerberosUsername) { this.kerberosUsername = kerberosUsername; }
}
