package lorvivik.constraints.testbed.persistence;

/**
 * A LAN constraint between a source and a destination, realised by a method.
 */
public class Lan {
	private String src;
	private String dest;
	private String method;

	/**
	 * No-argument constructor for Castor.
	 */
	public Lan() {
	}

	/**
	 * Creates a LAN constraint.
	 */
	public Lan(String src, String dest, String method) {
		this.src = src;
		this.dest = dest;
		this.method = method;
	}

	/**
	 * Returns the source.
	 */
	public String getSrc() { return src; }

	/**
	 * Sets the source.
	 */
	public void setSrc(String src) { this.src = src; }

	/**
	 * Returns the destination.
	 */
	public String getDest() { return dest; }

	/**
	 * Sets the destination.
	 */
	public void setDest(String dest) { this.dest = dest; }

	/**
	 * Returns the method.
	 */
	public String getMethod() { return method; }

	/**
	 * Sets the method.
	 */
	public void setMethod(String method) { this.method = method; }
}
