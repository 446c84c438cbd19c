// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): annealing layout.
package edu.calvevio.ikcap.KP.graph;

import edu.calvevio.ikcap.KP.IRandomImpl;
import edu.calvevio.ikcap.KP.KP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the nodes inside the panel by simulated annealing. The energy it lowers keeps linked
 * nodes near an ideal distance, pushes all nodes apart (hard when they crowd each other) and charges
 * every crossing of two links. One node at a time is moved at random, a worse position being kept
 * only with a chance that shrinks as the temperature falls.
 */
public class AnnealLayout {

	/**
	 * Energy charged for each crossing of two links (and for two nodes on the same spot), in units
	 * of the ideal link length.
	 */
	private static final double CROSSING_COST = 4;

	/**
	 * Distance below which two nodes are charged for crowding.
	 */
	private static final double CROWDED = KPGraph.NODE_EXTENT * 1.5;

	/**
	 * Source of random numbers; the library's default when null.
	 */
	public IRandomImpl rand;

	/**
	 * Moves in a row without an improvement after which the annealing stops.
	 */
	public int maxBadRun = 100;

	/**
	 * Moves made per node at most.
	 */
	public int maxRunsPerNode = 100;

	/**
	 * True while an annealing runs.
	 */
	public volatile boolean annealing;

	/**
	 * The graph being laid out.
	 */
	public KPGraph graph;

	/**
	 * Ideal distance between linked nodes, derived from the area and the node count.
	 */
	private double ideal;

	/**
	 * Links touching each node.
	 */
	private Map<KPNode, List<KPLink>> incident;

	/**
	 * All links of the graph.
	 */
	private List<KPLink> links;

	/**
	 * Lays out a graph.
	 *
	 * @param g the graph to lay out
	 */
	public void layout(KPGraph g) {
		graph = g;
		doAnneal();
	}

	/**
	 * Anneals the positions of the nodes of {@link #graph}, starting from where they are (moved
	 * inside the panel first).
	 */
	public void doAnneal() {
		annealing = true;
		try {
			IRandomImpl r = rand != null ? rand : KP.getRandom();
			List<KPNode> nodes = graph.getNodes();
			int n = nodes.size();
			if (n == 0) {
				return;
			}
			double[] a = graph.getArea();
			double w = a[2] - a[0], h = a[3] - a[1];
			ideal = Math.max(1, Math.sqrt((w + 1) * (h + 1) / n) * 0.5);
			links = graph.getLinks();
			incident = new HashMap<KPNode, List<KPLink>>();
			for (KPNode node : nodes) {
				incident.put(node, new ArrayList<KPLink>());
			}
			for (KPLink l : links) {
				incident.get(l.getSource()).add(l);
				if (l.getTarget() != l.getSource()) {
					incident.get(l.getTarget()).add(l);
				}
			}
			for (KPNode node : nodes) {
				node.setLocation(clamp(node.x, a[0], a[2]), clamp(node.y, a[1], a[3]));
			}

			double temperature = Math.max(w, h) / 4 + 1;
			int badRun = 0;
			long moves = (long) maxRunsPerNode * n;
			// Cools from a quarter of the panel down to one pixel over all the moves allowed.
			double cooling = Math.pow(1 / temperature, 1.0 / Math.max(1, moves));
			for (long m = 0; m < moves && badRun < maxBadRun; m++) {
				KPNode node = nodes.get(r.nextInt(n));
				double oldX = node.x, oldY = node.y;
				double before = energy(node);
				node.setLocation(clamp(oldX + (r.nextDouble() * 2 - 1) * temperature, a[0], a[2]),
						clamp(oldY + (r.nextDouble() * 2 - 1) * temperature, a[1], a[3]));
				double delta = energy(node) - before;
				if (delta < -1e-9) {
					badRun = 0;
				} else {
					badRun++;
					if (r.nextDouble() >= Math.exp(-delta / temperature)) {
						node.setLocation(oldX, oldY);
					}
				}
				temperature = Math.max(1, temperature * cooling);
			}
			graph.refreshPanel();
		} finally {
			annealing = false;
		}
	}

	/**
	 * Returns the part of the energy that depends on one node's position: its links pulled toward
	 * the ideal length, repulsion from every other node, and the crossings of its links with the
	 * others.
	 *
	 * @param node the node
	 * @return its energy
	 */
	private double energy(KPNode node) {
		double e = 0;
		for (KPLink l : incident.get(node)) {
			double d = distance(l.getSource(), l.getTarget());
			e += (d - ideal) * (d - ideal) / ideal;
		}
		for (KPNode other : graph.getNodes()) {
			if (other != node) {
				double d = distance(node, other);
				e += ideal * ideal / Math.max(1, d);
				// Nodes closer than one and a half drawings crowd each other on screen.
				if (d < CROWDED) {
					e += CROSSING_COST * ideal * (1 - d / CROWDED);
				}
			}
		}
		for (KPLink l : incident.get(node)) {
			for (KPLink k : links) {
				if (crosses(l, k)) {
					e += CROSSING_COST * ideal;
				}
			}
		}
		return e;
	}

	/**
	 * Returns the distance between two nodes.
	 *
	 * @param u one node
	 * @param v the other node
	 * @return the distance
	 */
	private static double distance(KPNode u, KPNode v) {
		return Math.hypot(u.x - v.x, u.y - v.y);
	}

	/**
	 * Tells whether two links cross; links sharing a node never do.
	 *
	 * @param l one link
	 * @param k the other link
	 * @return true when their lines properly intersect
	 */
	private static boolean crosses(KPLink l, KPLink k) {
		KPNode a = l.getSource(), b = l.getTarget(), c = k.getSource(), d = k.getTarget();
		if (a == c || a == d || b == c || b == d) {
			return false;
		}
		return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
	}

	/**
	 * Returns on which side of the line p-q the node r lies.
	 *
	 * @param p start of the line
	 * @param q end of the line
	 * @param r the node
	 * @return -1, 0 or 1
	 */
	private static int side(KPNode p, KPNode q, KPNode r) {
		return (int) Math.signum((q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x));
	}

	/**
	 * Limits a value to a range.
	 *
	 * @param v the value
	 * @param lo lower bound
	 * @param hi upper bound
	 * @return the value within [lo, hi]
	 */
	private static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}
}
