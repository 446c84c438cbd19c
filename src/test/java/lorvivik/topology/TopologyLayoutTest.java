/*
 * Checks the ring, spoke and tree generators and the three layouts offered by the Topology menu.
 * The generator tests count nodes and links, and check the degrees through degree and the tree
 * levels by walking source connections. layOut copies each element into a KPGraph node keyed by
 * its id and turns each connection into a link from its source. It sets the panel size, runs the
 * chosen layout and copies the positions back onto the elements. crossings then counts link pairs
 * that cross, so a layout can be judged on how tangled it leaves the diagram.
 */
package lorvivik.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import edu.calvevio.ikcap.KP.IRandomImpl;
import edu.calvevio.ikcap.KP.KP;
import edu.calvevio.ikcap.KP.graph.AnnealLayout;
import edu.calvevio.ikcap.KP.graph.CircleLayout;
import edu.calvevio.ikcap.KP.graph.KPGraph;
import edu.calvevio.ikcap.KP.graph.KPLink;
import edu.calvevio.ikcap.KP.graph.KPNode;
import edu.calvevio.ikcap.KP.graph.RandomLayout;
import lorvivik.topology.generator.TopologyGenerator;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;

/**
 * The topology generators and the three layouts the Topology menu offers.
 */
class TopologyLayoutTest {

	/**
	 * Returns how many connections touch an element.
	 */
	private static int degree(TopologyElement e) {
		// Adds both directions, so the result is the number of links touching the element.
		return e.getSourceConnections().size() + e.getTargetConnections().size();
	}

	/**
	 * Ring, spoke and tree have their node and link counts, degrees and tree levels.
	 */
	@Test
	void generatorsMakeRingSpokeAndTree() {
		// With probability 1.0 a ring of 6 has 6 links, and each node has degree 2.
		TopologyDiagram ring = TopologyGenerator.generateRingTopology(6, 1.0);
		assertEquals(6, ring.getNodes().size());
		assertEquals(6, ring.getConnections().size());
		ring.getNodes().forEach(n -> assertEquals(2, degree(n)));

		// Node 0 is the hub: all 4 links of a 5-node spoke touch it.
		TopologyDiagram spoke = TopologyGenerator.generateSpokeTopology(5, 1.0);
		assertEquals(5, spoke.getNodes().size());
		assertEquals(4, spoke.getConnections().size());
		assertEquals(4, degree(spoke.getNodes().get(0)));

		// With these arguments there are 1 + 2 + 4 + 8 = 15 nodes and, as in any tree, one link
		// fewer.
		TopologyDiagram tree = TopologyGenerator.generateKTreeTopology(2, 3, 1.0);
		assertEquals(15, tree.getNodes().size());
		assertEquals(14, tree.getConnections().size());
		// Level sizes found by walking down from the root: 1, 2, 4, 8.
		List<TopologyElement> level = new ArrayList<TopologyElement>(List.of(tree.getNodes().get(0)));
		// The walk follows source connections only, so it relies on each tree link pointing from
		// parent to child.
		for (int expected : new int[] { 1, 2, 4, 8 }) {
			assertEquals(expected, level.size());
			List<TopologyElement> next = new ArrayList<TopologyElement>();
			for (TopologyElement e : level) {
				e.getSourceConnections().forEach(c -> next.add(c.getTarget()));
			}
			level = next;
		}
		// The leaves have no source connections, so there is no fifth level.
		assertTrue(level.isEmpty());
		for (TopologyDiagram d : List.of(ring, spoke, tree)) {
			assertTrue(d.validateAsExperiment(), "unique, non-empty ids");
		}
	}

	/**
	 * With probability 0 no structural link is made.
	 */
	@Test
	void probabilityZeroMakesNoLinks() {
		// Probability 0 still makes all 6 nodes; only the links are left out.
		TopologyDiagram ring = TopologyGenerator.generateRingTopology(6, 0.0);
		assertEquals(6, ring.getNodes().size());
		assertTrue(ring.getConnections().isEmpty());
	}

	/**
	 * Runs the layout as TopologyEditor.setLayout does, on a panel of the given size.
	 */
	private static void layOut(TopologyDiagram diagram, int layout, int width, int height) throws Exception {
		// The editor is needed for its inner SWTKPPanel class and for threadedLayout; newEditor
		// presets the palette.
		TopologyEditor editor = TopologyEditorTest.newEditor();
		HashMap<String, KPNode> nodes = new HashMap<String, KPNode>();
		KP.setAWTImpls();
		KPGraph graph = new KPGraph();
		graph.minLinkStrengthSeen = 1;
		graph.maxLinkStrengthSeen = 1;
		for (TopologyElement e : diagram.getElements()) {
			// Each node starts at the element's current location, so a later layout starts from
			// wherever the previous one left it.
			KPNode node = new KPNode(e.getId(), e.getLocation().x, e.getLocation().y, null);
			// The map is keyed by id, so a duplicate id would overwrite a node; the generated
			// diagrams have unique ids.
			nodes.put(e.getId(), node);
			graph.addNode(node);
		}
		for (TopologyConnection c : diagram.getConnections()) {
			KPNode source = nodes.get(c.getSource().getId());
			// Each connection becomes a child link of its source node, keeping the connection's
			// direction.
			source.addChild(new KPLink(source, nodes.get(c.getTarget().getId())), true);
		}
		TopologyEditor.SWTKPPanel panel = editor.new SWTKPPanel();
		// The panel size bounds the layout; the test later requires every position inside 800 x
		// 600.
		panel.setWidth(width);
		panel.setHeight(height);
		graph.setPanel(panel);
		if (layout == 0) {
			// Overriding layout sends annealing through editor.threadedLayout, the same route the
			// editor takes.
			AnnealLayout anneal = new AnnealLayout() {
				public void layout(KPGraph g) {
					editor.threadedLayout(this, g);
				}
			};
			anneal.rand = new IRandomImpl();
			// Both annealing run limits are capped at 500.
			anneal.maxBadRun = 500;
			anneal.maxRunsPerNode = 500;
			anneal.layout(graph);
		} else if (layout == 1) {
			new CircleLayout().layout(graph);
		} else {
			new RandomLayout().layout(graph);
		}
		for (TopologyElement e : diagram.getElements()) {
			KPNode n = nodes.get(e.getId());
			// Positions are copied back only after the layout has finished, so the diagram keeps
			// its old positions until then.
			e.setLocation(new Point(n.getX(), n.getY()));
		}
	}

	/**
	 * Anneal, circle and random layout put every node at its own position inside the panel.
	 */
	@Test
	void layoutsPlaceNodesApartInsideThePanel() throws Exception {
		// 0 is anneal, 1 circle and 2 random, and each run gets a fresh tree.
		for (int layout = 0; layout < 3; layout++) {
			TopologyDiagram tree = TopologyGenerator.generateKTreeTopology(2, 3, 1.0);
			layOut(tree, layout, 800, 600);
			// Point compares by coordinates, so two nodes at one position make seen.add return
			// false.
			Set<Point> seen = new HashSet<Point>();
			for (TopologyElement e : tree.getElements()) {
				Point p = e.getLocation();
				assertTrue(p.x >= 0 && p.y >= 0 && p.x < 800 && p.y < 600, "layout " + layout + ": " + p);
				assertTrue(seen.add(p), "layout " + layout + " puts two nodes at " + p);
			}
		}
	}

	/**
	 * Returns how many pairs of connections without a common end cross.
	 */
	private static int crossings(TopologyDiagram d) {
		List<TopologyConnection> cs = d.getConnections();
		int count = 0;
		// j starts above i, so each pair is tested once.
		for (int i = 0; i < cs.size(); i++) {
			for (int j = i + 1; j < cs.size(); j++) {
				Point a = cs.get(i).getSource().getLocation(), b = cs.get(i).getTarget().getLocation();
				Point c = cs.get(j).getSource().getLocation(), e = cs.get(j).getTarget().getLocation();
				// Pairs that share an end point are skipped, since linesIntersect would count them
				// as touching there.
				if (!a.equals(c) && !a.equals(e) && !b.equals(c) && !b.equals(e)
						&& java.awt.geom.Line2D.linesIntersect(a.x, a.y, b.x, b.y, c.x, c.y, e.x, e.y)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Annealing a randomly placed ring leaves no two links crossing.
	 */
	@Test
	void annealingUntanglesARing() throws Exception {
		TopologyDiagram ring = TopologyGenerator.generateRingTopology(6, 1.0);
		// The random layout first scatters the ring, and annealing then starts from those
		// positions.
		layOut(ring, 2, 800, 600);
		layOut(ring, 0, 800, 600);
		assertEquals(0, crossings(ring));
	}
}
