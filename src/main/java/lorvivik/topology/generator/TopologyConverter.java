package lorvivik.topology.generator;

import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Converts topology files (.top) to plain-text graphs and back. Every element of the topology
 * (node, cloud or LAN) is a vertex of the graph and every connection an undirected edge.
 * <p>
 * Edge list: one edge per line, "source target"; a line with a single name is a vertex without
 * edges. Adjacency matrix: a first line with the vertex names, then one row per vertex of 0/1
 * values, 1 where the row and column vertices are linked. In both, lines starting with '#' are
 * comments.
 */
public class TopologyConverter {

	/** Spacing between neighbouring nodes on the circle that convertToTopology lays them out on. */
	private static final int SPACING = 90;

	/** Space left between the circle and the top and left edges of the drawing. */
	private static final int MARGIN = 20;

	/**
	 * Writes the topology file topPath as an edge list to outPath. Read or write failures are
	 * printed and leave no output.
	 */
	public static void topologyToEdgeList(String topPath, String outPath) {
		TopologyDiagram diagram = loadDiagram(topPath);
		if (diagram == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(outPath))) {
			out.println("# edge list of " + new File(topPath).getName() + ": one link per line, \"source target\"");
			for (TopologyElement element : getElements(diagram)) {
				// A connection is written once, from its source; an element with no connection at
				// all is written alone so that it is not lost.
				for (TopologyConnection c : element.getSourceConnections()) {
					out.println(c.getSource().getId() + " " + c.getTarget().getId());
				}
				if (element.getSourceConnections().isEmpty() && element.getTargetConnections().isEmpty()) {
					out.println(element.getId());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the topology file topPath as an adjacency matrix to outPath. Read or write failures
	 * are printed and leave no output.
	 */
	public static void topologyToMatrix(String topPath, String outPath) {
		TopologyDiagram diagram = loadDiagram(topPath);
		if (diagram == null) {
			return;
		}
		List<TopologyElement> elements = getElements(diagram);
		int n = elements.size();
		int[][] matrix = new int[n][n];
		for (int i = 0; i < n; i++) {
			for (TopologyConnection c : elements.get(i).getSourceConnections()) {
				int j = elements.indexOf(c.getTarget());
				matrix[i][j] = 1;
				matrix[j][i] = 1;
			}
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(outPath))) {
			out.println("# adjacency matrix of " + new File(topPath).getName() + ": element names, then one row per element");
			StringBuilder line = new StringBuilder();
			for (TopologyElement element : elements) {
				line.append(line.length() == 0 ? "" : " ").append(element.getId());
			}
			out.println(line);
			for (int i = 0; i < n; i++) {
				line.setLength(0);
				for (int j = 0; j < n; j++) {
					line.append(j == 0 ? "" : " ").append(matrix[i][j]);
				}
				out.println(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an edge list or adjacency matrix from inPath and writes it as a topology file to
	 * outPath. Every vertex becomes a node, every edge a connection; the nodes are placed on a
	 * circle.
	 *
	 * @throws IOException when inPath cannot be read or outPath cannot be written
	 */
	public static void convertToTopology(String inPath, String outPath) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					lines.add(line.split("\\s+"));
				}
			}
		}

		TopologyDiagram diagram = new TopologyDiagram(null);
		LinkedHashMap<String, NodeElement> nodes = new LinkedHashMap<String, NodeElement>();
		List<String[]> edges = new ArrayList<String[]>();

		if (isMatrix(lines)) {
			String[] names = lines.get(0);
			for (String name : names) {
				getNode(nodes, name);
			}
			// The matrix is read as undirected: the upper triangle and the lower one both count,
			// and a pair is linked once.
			for (int i = 0; i < names.length; i++) {
				for (int j = i + 1; j < names.length; j++) {
					if (lines.get(i + 1)[j].equals("1") || lines.get(j + 1)[i].equals("1")) {
						edges.add(new String[] { names[i], names[j] });
					}
				}
			}
		} else {
			// Any token after the second (e.g. a weight) is ignored, and so is a link of a vertex to
			// itself, as on the matrix diagonal.
			for (String[] tokens : lines) {
				getNode(nodes, tokens[0]);
				if (tokens.length > 1 && !tokens[0].equals(tokens[1])) {
					getNode(nodes, tokens[1]);
					edges.add(tokens);
				}
			}
		}

		int n = nodes.size();
		int radius = Math.max(SPACING, (int) (n * SPACING / (2 * Math.PI)));
		int i = 0;
		for (NodeElement node : nodes.values()) {
			double angle = 2 * Math.PI * i++ / n;
			node.setLocation(new Point(MARGIN + radius + (int) (radius * Math.cos(angle)),
					MARGIN + radius + (int) (radius * Math.sin(angle))));
			diagram.addNode(node);
		}
		for (String[] edge : edges) {
			NodeElement source = nodes.get(edge[0]);
			NodeElement target = nodes.get(edge[1]);
			diagram.addConnection(new TopologyConnection(source, target));
		}
		if (!Persistence.export(diagram, outPath)) {
			throw new IOException("Cannot write " + outPath);
		}
	}

	/**
	 * Tells whether the lines are an adjacency matrix: a line of n names followed by exactly n
	 * rows of n values that are each 0 or 1.
	 */
	private static boolean isMatrix(List<String[]> lines) {
		if (lines.isEmpty() || lines.size() != lines.get(0).length + 1) {
			return false;
		}
		int n = lines.get(0).length;
		for (String[] row : lines.subList(1, lines.size())) {
			if (row.length != n) {
				return false;
			}
			for (String value : row) {
				if (!value.equals("0") && !value.equals("1")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the node of this name, creating it on first use.
	 */
	private static NodeElement getNode(LinkedHashMap<String, NodeElement> nodes, String name) {
		NodeElement node = nodes.get(name);
		if (node == null) {
			node = new NodeElement(name);
			nodes.put(name, node);
		}
		return node;
	}

	/**
	 * Loads the topology file as a diagram, or returns null (after printing why) when it cannot
	 * be read.
	 */
	private static TopologyDiagram loadDiagram(String topPath) {
		Experiment exp = Persistence.load(topPath);
		if (exp == null) {
			System.err.println("Cannot read topology " + topPath);
			return null;
		}
		return Persistence.experimentToTopologyDiagram(exp, null);
	}

	/**
	 * Returns the vertices of the diagram: its nodes, then its clouds, then its LANs.
	 */
	private static List<TopologyElement> getElements(TopologyDiagram diagram) {
		List<TopologyElement> elements = new ArrayList<TopologyElement>();
		elements.addAll(diagram.getNodes());
		elements.addAll(diagram.getClouds());
		elements.addAll(diagram.getLans());
		return elements;
	}
}
