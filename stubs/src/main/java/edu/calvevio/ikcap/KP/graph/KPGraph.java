// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): graph to lay out.
package edu.calvevio.ikcap.KP.graph;

import edu.calvevio.ikcap.KP.graphics.IDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes joined by links, shown in a panel whose area bounds the layouts.
 */
public class KPGraph {

	/**
	 * Free space kept between the panel's edges and the nodes.
	 */
	static final int MARGIN = 20;

	/**
	 * Room kept right of and below a node's position for the node's own drawing.
	 */
	static final int NODE_EXTENT = 60;

	/**
	 * Side of the area used when no panel, or an empty one, is set.
	 */
	static final int DEFAULT_SIDE = 500;

	/**
	 * Smallest link strength seen in the graph.
	 */
	public double minLinkStrengthSeen;

	/**
	 * Largest link strength seen in the graph.
	 */
	public double maxLinkStrengthSeen;

	/**
	 * Nodes in the order they were added.
	 */
	private final List<KPNode> nodes = new ArrayList<KPNode>();

	/**
	 * Panel the graph is shown in, or null.
	 */
	private IDisplay panel;

	/**
	 * Adds a node to the graph.
	 *
	 * @param node the node
	 */
	public void addNode(KPNode node) {
		nodes.add(node);
	}

	/**
	 * Returns the nodes of the graph.
	 *
	 * @return the nodes in insertion order
	 */
	public List<KPNode> getNodes() {
		return nodes;
	}

	/**
	 * Returns every link of the graph, i.e. the children of all its nodes.
	 *
	 * @return the links
	 */
	public List<KPLink> getLinks() {
		List<KPLink> links = new ArrayList<KPLink>();
		for (KPNode n : nodes) {
			links.addAll(n.getChildren());
		}
		return links;
	}

	/**
	 * Sets the panel the graph is shown in.
	 *
	 * @param panel the panel
	 */
	public void setPanel(IDisplay panel) {
		this.panel = panel;
	}

	/**
	 * Returns the area node positions may take: inside the panel, less a margin, and less room
	 * for the node's drawing at the right and bottom.
	 *
	 * @return {left, top, right, bottom}, with right &gt;= left and bottom &gt;= top
	 */
	double[] getArea() {
		double x = 0, y = 0, w = DEFAULT_SIDE, h = DEFAULT_SIDE;
		if (panel != null && panel.getWidth() > 0 && panel.getHeight() > 0) {
			x = panel.getX();
			y = panel.getY();
			w = panel.getWidth();
			h = panel.getHeight();
		}
		double left = x + MARGIN, top = y + MARGIN;
		double right = Math.max(left, x + w - MARGIN - NODE_EXTENT);
		double bottom = Math.max(top, y + h - MARGIN - NODE_EXTENT);
		return new double[] { left, top, right, bottom };
	}

	/**
	 * Asks the panel, if any, to show the nodes' new positions.
	 */
	void refreshPanel() {
		if (panel != null) {
			panel.refresh();
		}
	}
}
