package lorvivik.topology.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Persistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts a small topology (a-b, b-c and a lone d) to an edge list and a matrix, and each back.
 */
class TopologyConverterTest {
	@TempDir
	Path dir;

	/**
	 * Edge list and back: every link is a line, the lone node a single name.
	 */
	@Test
	void edgeListAndBack() throws IOException {
		String txt = dir.resolve("net.txt").toString();
		TopologyConverter.topologyToEdgeList(writeTopology(), txt);
		List<String> lines = Files.readAllLines(Path.of(txt));
		assertTrue(lines.containsAll(List.of("a b", "b c", "d")), lines.toString());
		assertEquals(Set.of("a", "b", "c", "d", "a-b", "b-c"), backToTopology(txt));
	}

	/**
	 * Matrix and back: names first, then a symmetric 0/1 row per element.
	 */
	@Test
	void matrixAndBack() throws IOException {
		String txt = dir.resolve("net.txt").toString();
		TopologyConverter.topologyToMatrix(writeTopology(), txt);
		List<String> lines = Files.readAllLines(Path.of(txt));
		assertEquals(List.of("a b c d", "0 1 0 0", "1 0 1 0", "0 1 0 0", "0 0 0 0"), lines.subList(1, 6));
		assertEquals(Set.of("a", "b", "c", "d", "a-b", "b-c"), backToTopology(txt));
	}

	/**
	 * Hand-written input: an edge list skips comments, weights and self links; a matrix given as
	 * its upper triangle only is read as undirected; a missing file throws.
	 */
	@Test
	void readsHandWrittenGraphs() throws IOException {
		Path txt = dir.resolve("in.txt");
		Files.writeString(txt, "# comment\nx y 2.5\ny y\n\nz x\n");
		assertEquals(Set.of("x", "y", "z", "x-y", "x-z"), backToTopology(txt.toString()));
		Files.writeString(txt, "p q r\n0 1 1\n0 0 0\n0 0 0\n");
		assertEquals(Set.of("p", "q", "r", "p-q", "p-r"), backToTopology(txt.toString()));
		assertThrows(IOException.class, () -> TopologyConverter.convertToTopology(dir.resolve("none.txt").toString(),
				dir.resolve("none.top").toString()));
	}

	/**
	 * Writes the test topology as net.top and returns its path.
	 */
	private String writeTopology() {
		TopologyDiagram diagram = new TopologyDiagram("net");
		NodeElement[] n = { new NodeElement("a"), new NodeElement("b"), new NodeElement("c"), new NodeElement("d") };
		for (NodeElement node : n) {
			diagram.addNode(node);
		}
		diagram.addConnection(new TopologyConnection(n[0], n[1]));
		diagram.addConnection(new TopologyConnection(n[1], n[2]));
		String top = dir.resolve("net.top").toString();
		Persistence.export(diagram, top);
		return top;
	}

	/**
	 * Converts the text graph to back.top and returns the node names and the links ("x-y", in
	 * name order) read from it.
	 */
	private Set<String> backToTopology(String txt) throws IOException {
		String top = dir.resolve("back.top").toString();
		TopologyConverter.convertToTopology(txt, top);
		TopologyDiagram diagram = Persistence.experimentToTopologyDiagram(Persistence.load(top), "back");
		Set<String> result = new TreeSet<String>();
		for (NodeElement node : diagram.getNodes()) {
			result.add(node.getId());
			for (TopologyConnection c : node.getSourceConnections()) {
				String s = c.getSource().getId(), t = c.getTarget().getId();
				result.add(s.compareTo(t) < 0 ? s + "-" + t : t + "-" + s);
			}
		}
		return result;
	}
}
