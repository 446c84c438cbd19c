// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): graph link.
package edu.calvevio.ikcap.KP.graph;

/**
 * A link between two nodes of a graph.
 */
public class KPLink {

	/**
	 * The node the link starts at.
	 */
	private final KPNode source;

	/**
	 * The node the link ends at.
	 */
	private final KPNode target;

	/**
	 * Creates a link between two nodes; it joins the graph once added as a child of its source.
	 *
	 * @param source the node the link starts at
	 * @param target the node the link ends at
	 */
	public KPLink(KPNode source, KPNode target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * Returns the node the link starts at.
	 *
	 * @return the source node
	 */
	public KPNode getSource() {
		return source;
	}

	/**
	 * Returns the node the link ends at.
	 *
	 * @return the target node
	 */
	public KPNode getTarget() {
		return target;
	}
}
