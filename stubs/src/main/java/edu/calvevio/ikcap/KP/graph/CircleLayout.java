// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): circle layout.
package edu.calvevio.ikcap.KP.graph;

import java.util.List;

/**
 * Places the nodes evenly on the largest circle that fits the panel, in the order they were
 * added, starting at the top and going clockwise.
 */
public class CircleLayout {

	/**
	 * Moves every node of the graph onto the circle.
	 *
	 * @param graph the graph to lay out
	 */
	public void layout(KPGraph graph) {
		List<KPNode> nodes = graph.getNodes();
		double[] a = graph.getArea();
		double cx = (a[0] + a[2]) / 2, cy = (a[1] + a[3]) / 2;
		double r = Math.min(a[2] - a[0], a[3] - a[1]) / 2;
		int n = nodes.size();
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n - Math.PI / 2;
			nodes.get(i).setLocation(cx + r * Math.cos(angle), cy + r * Math.sin(angle));
		}
		graph.refreshPanel();
	}
}
