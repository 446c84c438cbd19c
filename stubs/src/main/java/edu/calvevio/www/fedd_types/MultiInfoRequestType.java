// Stand-in for the federation service's generated MultiInfoRequestType bean (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * A request for the state of all the caller's experiments.
 */
public class MultiInfoRequestType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** The request; it has no fields. */
	public MultiInfoRequestType() {
	}

}
