/*
 * Checks how TopologyDiagram merges two diagrams, validates one as an experiment and renames
 * elements. The helper fragment builds a fresh diagram of two computers, one LAN and three
 * connections, and tags every element with a graph id. The helper ids gathers element and
 * connection ids into one sorted set, so its size counts distinct ids. Each test builds its own
 * diagrams, so no state is shared between tests.
 */
package lorvivik.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

/**
 * The diagram rules the merge actions, the properties view and saving rely on.
 */
class TopologyDiagramTest {

	/**
	 * A diagram of computers a, b joined by a link, both on LAN l.
	 */
	private static TopologyDiagram fragment(String graphId) {
		TopologyDiagram d = new TopologyDiagram("f");
		NodeElement a = new NodeElement("a"), b = new NodeElement("b");
		LanElement l = new LanElement("l");
		d.addNode(a);
		d.addNode(b);
		d.addLan(l);
		// Only the a-b link gets an explicit id; the two LAN attachments are built without one.
		d.addConnection(new TopologyConnection(a, b, "ab"));
		d.addConnection(new TopologyConnection(a, l));
		d.addConnection(new TopologyConnection(b, l));
		// The graph id goes on elements only, not connections; fragment(null) leaves it null.
		for (TopologyElement e : d.getElements()) {
			e.setGraphId(graphId);
		}
		return d;
	}

	/**
	 * All ids of elements and connections, sorted.
	 */
	private static Set<String> ids(TopologyDiagram d) {
		// The set drops duplicates, so an element and a connection with the same id count once.
		Set<String> out = new TreeSet<String>();
		d.getElements().forEach(e -> out.add(e.getId()));
		d.getConnections().forEach(c -> out.add(c.getId()));
		return out;
	}

	@Test
	void mergeKeepsBothGraphsAndRenamesTakenIds() {
		TopologyDiagram d1 = fragment("graph1");
		TopologyDiagram d2 = fragment("graph2");

		d1.merge(d2);

		// Two fragments give 2+2 nodes, 1+1 LANs and 3+3 connections.
		assertEquals(4, d1.getNodes().size());
		assertEquals(2, d1.getLans().size());
		assertEquals(6, d1.getConnections().size());
		// 12 = 4 + 2 + 6, so no id from d2 collides with one in d1 after the merge.
		assertEquals(12, ids(d1).size()); // all distinct
		// The two nodes from d2 keep their graph id "graph2" after merging.
		assertEquals(2, d1.getElements().stream().filter(e -> "graph2".equals(e.getGraphId()) && e instanceof NodeElement).count());
		assertTrue(d1.validateAsExperiment());
	}

	@Test
	void mergeByNodeNameUnifiesSameNamedElements() {
		TopologyDiagram d1 = fragment("graph1");
		TopologyDiagram d2 = fragment("graph2");
		NodeElement c = new NodeElement("c");
		d2.addNode(c);
		// c links to d2's own a, so after the merge it has to end on d1's a.
		d2.addConnection(new TopologyConnection(c, d2.getNodeById("a")));
		// Renaming d2's LAN to l2 keeps it apart from d1's l, so the result holds two LANs.
		d2.getLanById("l").setId("l2"); // as MergeByNameAction renames only what a constraint ties

		d1.mergeByNodeName(d2);

		// a and b unify with d1's nodes and only c is new, giving 3.
		assertEquals(3, d1.getNodes().size());
		assertEquals(2, d1.getLans().size());
		NodeElement a = d1.getNodeById("a");
		// a: link to b, LAN l, LAN l2 and c; the second a-b link is dropped
		assertEquals(4, a.getSourceConnections().size() + a.getTargetConnections().size());
		// The link's target is d1's a object itself, so the connection was moved onto the
		// surviving element.
		assertSame(a, c.getSourceConnections().get(0).getTarget());
		// l2 keeps both attachments, now from the unified a and b.
		assertEquals(2, d1.getLanById("l2").getTargetConnections().size());
		assertTrue(d1.validateAsExperiment());
	}

	@Test
	void validateAsExperimentRefusesWhatCannotBeSavedAndRun() {
		TopologyDiagram ok = fragment(null);
		TopologyDiagram control = fragment(null);
		// A node named "Control" makes validation fail.
		control.getNodeById("b").setId("Control");
		TopologyDiagram dangling = fragment(null);
		// z is never added to the diagram, so this connection has an end outside it.
		dangling.addConnection(new TopologyConnection(dangling.getNodeById("a"), new NodeElement("z"), "az"));
		TopologyDiagram duplicate = fragment(null);
		// setId skips the check that setElementId makes, leaving two nodes named a.
		duplicate.getNodeById("b").setId("a"); // renamed around setElementId, as MergeByNameAction does

		// A diagram with no elements passes.
		assertTrue(new TopologyDiagram("empty").validateAsExperiment());
		assertTrue(ok.validateAsExperiment());
		assertFalse(control.validateAsExperiment());
		assertFalse(dangling.validateAsExperiment());
		assertFalse(duplicate.validateAsExperiment());
	}

	@Test
	void setElementIdRefusesATakenId() {
		TopologyDiagram d = fragment(null);
		// The a-b link is a's first source connection because fragment adds it before a's LAN
		// attachment.
		TopologyConnection ab = d.getNodeById("a").getSourceConnections().get(0);

		assertFalse(d.setElementId(d.getNodeById("a"), "b"));
		assertFalse(d.setElementId(ab, "l")); // link and LAN ids are both substrate names
		// An empty id is refused as well as a taken one.
		assertFalse(d.setElementId(d.getLanById("l"), ""));
		assertTrue(d.setElementId(d.getLanById("l"), "lan7"));
		// Renaming a connection to its current id succeeds, so its own id does not count as taken.
		assertTrue(d.setElementId(ab, "ab"));

		// The refused renames left every id as it was; only the LAN changed.
		assertEquals("lan7", d.getLans().get(0).getId());
		assertEquals("a", d.getNodes().get(0).getId());
	}
}
