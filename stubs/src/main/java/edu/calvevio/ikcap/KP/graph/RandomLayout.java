// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): random layout.
package edu.calvevio.ikcap.KP.graph;

import edu.calvevio.ikcap.KP.IRandomImpl;
import edu.calvevio.ikcap.KP.KP;

import java.util.HashSet;
import java.util.Set;

/**
 * Places the nodes at random positions inside the panel, each at a whole-pixel position no other
 * node takes (while the area has room for that).
 */
public class RandomLayout {

	/**
	 * Tries made to find a free position for one node before a taken one is accepted.
	 */
	private static final int TRIES = 100;

	/**
	 * Moves every node of the graph to a random position.
	 *
	 * @param graph the graph to lay out
	 */
	public void layout(KPGraph graph) {
		IRandomImpl rand = KP.getRandom();
		double[] a = graph.getArea();
		Set<Long> taken = new HashSet<Long>();
		for (KPNode node : graph.getNodes()) {
			for (int t = 0; t < TRIES; t++) {
				node.setLocation(a[0] + rand.nextDouble() * (a[2] - a[0]), a[1] + rand.nextDouble()
						* (a[3] - a[1]));
				if (taken.add(((long) node.getX() << 32) | (node.getY() & 0xffffffffL))) {
					break;
				}
			}
		}
		graph.refreshPanel();
	}
}
