// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): graph node.
package edu.calvevio.ikcap.KP.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a graph with a position in the display and the links that leave it (its children).
 */
public class KPNode {

	/**
	 * Name of the node.
	 */
	private final String id;

	/**
	 * Horizontal position of the node's top-left corner.
	 */
	double x;

	/**
	 * Vertical position of the node's top-left corner.
	 */
	double y;

	/**
	 * Object the node stands for, or null.
	 */
	private final Object data;

	/**
	 * Links that leave this node.
	 */
	private final List<KPLink> children = new ArrayList<KPLink>();

	/**
	 * Links that arrive at this node, when recorded by the source's addChild.
	 */
	private final List<KPLink> parents = new ArrayList<KPLink>();

	/**
	 * Creates a node at a position.
	 *
	 * @param id name of the node
	 * @param x horizontal position
	 * @param y vertical position
	 * @param data object the node stands for, or null
	 */
	public KPNode(String id, double x, double y, Object data) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.data = data;
	}

	/**
	 * Returns the name of the node.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the object the node stands for.
	 *
	 * @return the data, or null
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Returns the horizontal position, rounded to whole pixels.
	 *
	 * @return the x coordinate
	 */
	public int getX() {
		return (int) Math.round(x);
	}

	/**
	 * Returns the vertical position, rounded to whole pixels.
	 *
	 * @return the y coordinate
	 */
	public int getY() {
		return (int) Math.round(y);
	}

	/**
	 * Moves the node.
	 *
	 * @param x new horizontal position
	 * @param y new vertical position
	 */
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Adds a link that leaves this node.
	 *
	 * @param link the link, whose source is this node
	 * @param toTarget whether the link is also recorded at its target as an arriving link
	 */
	public void addChild(KPLink link, boolean toTarget) {
		children.add(link);
		if (toTarget && link.getTarget() != null) {
			link.getTarget().parents.add(link);
		}
	}

	/**
	 * Returns the links that leave this node.
	 *
	 * @return the child links
	 */
	public List<KPLink> getChildren() {
		return children;
	}

	/**
	 * Returns the links recorded as arriving at this node.
	 *
	 * @return the parent links
	 */
	public List<KPLink> getParents() {
		return parents;
	}
}
