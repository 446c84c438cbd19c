// Stand-in for the federation service's generated MultiInfoResponseType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The state of all the caller's experiments.
 */
public class MultiInfoResponseType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private InfoResponseType[] info;

	/** An empty MultiInfoResponseType (needed to decode one). */
	public MultiInfoResponseType() {
	}

	/**
	 * A MultiInfoResponseType with the given fields; any may be null.
	 * @param info one entry per experiment, or null for none
	 */
	public MultiInfoResponseType(InfoResponseType[] info) {
		this.info = info;
	}

	/** @return one entry per experiment, or null for none */
	public InfoResponseType[] getInfo() { return info; }
	/** @param info one entry per experiment, or null for none */
	public void setInfo(InfoResponseType[] info) { this.info = info; }
}
