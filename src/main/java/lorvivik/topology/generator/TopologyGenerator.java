package lorvivik.topology.generator;

import java.util.ArrayList;
import java.util.List;

import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;

import org.eclipse.draw2d.geometry.Point;

/**
 * Makes synthetic topologies of computers: a ring, a hub with spokes, and a k-ary tree. Each
 * structural link is made with probability p (1 makes every link); the diagram names every
 * computer ("node1", ...) and link ("link1", ...) uniquely. The computers get a first placement
 * in the shape of the topology, which the callers then refine with a layout.
 */
public class TopologyGenerator {

	/**
	 * Distance between neighbouring computers in the first placement.
	 */
	private static final int SPACING = 90;

	/**
	 * Free space left of and above the first placement.
	 */
	private static final int MARGIN = 40;

	/**
	 * Makes a ring of size computers, each linked to the next and the last to the first.
	 *
	 * @param size number of computers
	 * @param p probability that each link of the ring is made
	 * @return the diagram
	 */
	public static TopologyDiagram generateRingTopology(int size, double p) {
		TopologyDiagram diagram = new TopologyDiagram("ring");
		List<NodeElement> nodes = addNodes(diagram, size);
		placeOnCircle(nodes);
		// Two computers share a single link; one computer has none.
		int links = size > 2 ? size : size - 1;
		for (int i = 0; i < links; i++) {
			link(diagram, nodes.get(i), nodes.get((i + 1) % size), p);
		}
		return diagram;
	}

	/**
	 * Makes a hub-and-spokes topology of size computers: the first is the hub, every other one is
	 * linked to it.
	 *
	 * @param size number of computers, the hub included
	 * @param p probability that each spoke is made
	 * @return the diagram
	 */
	public static TopologyDiagram generateSpokeTopology(int size, double p) {
		TopologyDiagram diagram = new TopologyDiagram("spoke");
		List<NodeElement> nodes = addNodes(diagram, size);
		if (size > 0) {
			placeOnCircle(nodes.subList(1, size));
			int r = radius(size - 1);
			nodes.get(0).setLocation(new Point(MARGIN + r, MARGIN + r));
		}
		for (int i = 1; i < size; i++) {
			link(diagram, nodes.get(0), nodes.get(i), p);
		}
		return diagram;
	}

	/**
	 * Makes a tree whose root has depth levels below it, every inner computer having fanout
	 * children (1 + fanout + ... + fanout^depth computers when complete).
	 *
	 * @param fanout children of each inner computer
	 * @param depth levels below the root
	 * @param p probability that each link to a child is made (1 for a complete tree)
	 * @return the diagram
	 */
	public static TopologyDiagram generateKTreeTopology(int fanout, int depth, double p) {
		TopologyDiagram diagram = new TopologyDiagram("tree");
		List<NodeElement> level = addNodes(diagram, 1);
		double width = Math.pow(Math.max(fanout, 1), Math.max(depth, 0)) * SPACING;
		level.get(0).setLocation(new Point(MARGIN + (int) (width / 2), MARGIN));
		for (int d = 1; d <= depth && fanout > 0; d++) {
			List<NodeElement> children = addNodes(diagram, level.size() * fanout);
			double slot = width / children.size();
			for (int i = 0; i < children.size(); i++) {
				children.get(i).setLocation(new Point(MARGIN + (int) (slot * (i + 0.5)), MARGIN + d * SPACING));
				link(diagram, level.get(i / fanout), children.get(i), p);
			}
			level = children;
		}
		return diagram;
	}

	/**
	 * Adds unnamed computers to a diagram, which names them.
	 *
	 * @param diagram the diagram
	 * @param count how many
	 * @return the new computers in order
	 */
	private static List<NodeElement> addNodes(TopologyDiagram diagram, int count) {
		List<NodeElement> nodes = new ArrayList<NodeElement>();
		for (int i = 0; i < count; i++) {
			NodeElement node = new NodeElement();
			diagram.addNode(node);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Links two computers with probability p; the diagram names the link.
	 *
	 * @param diagram the diagram
	 * @param a one computer
	 * @param b the other computer
	 * @param p probability that the link is made
	 */
	private static void link(TopologyDiagram diagram, NodeElement a, NodeElement b, double p) {
		if (Math.random() < p) {
			diagram.addConnection(new TopologyConnection(a, b));
		}
	}

	/**
	 * Returns the radius of a circle with count computers SPACING apart.
	 *
	 * @param count number of computers on the circle
	 * @return the radius
	 */
	private static int radius(int count) {
		return (int) Math.max(SPACING, count * SPACING / (2 * Math.PI));
	}

	/**
	 * Places computers evenly on a circle.
	 *
	 * @param nodes the computers
	 */
	private static void placeOnCircle(List<NodeElement> nodes) {
		int n = nodes.size();
		int r = radius(n);
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n;
			nodes.get(i).setLocation(new Point(MARGIN + r + (int) (r * Math.cos(angle)),
					MARGIN + r + (int) (r * Math.sin(angle))));
		}
	}
}
