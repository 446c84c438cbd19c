/*
 * Round-trips diagrams through Persistence.export, load and experimentToTopologyDiagram, as the
 * editor, the generators and the popup actions do. describe reduces a diagram to sorted one-line
 * summaries, so two diagrams match when kinds, ids, positions, sizes and properties agree. Further
 * tests write a testbed TopologyType directly and classify the substrates of a hand-written file
 * by how many interfaces name them. They also check how an empty file and a broken file load. Each
 * test writes only into its own temporary folder.
 */
package lorvivik.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import edu.calvevio.www.topdl.AttributeType;
import edu.calvevio.www.topdl.CapacityType;
import edu.calvevio.www.topdl.ComputerType;
import edu.calvevio.www.topdl.ElementType;
import edu.calvevio.www.topdl.InterfaceType;
import edu.calvevio.www.topdl.KindType;
import edu.calvevio.www.topdl.OperatingsystemType;
import edu.calvevio.www.topdl.SubstrateType;
import edu.calvevio.www.topdl.TopologyType;
import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.persistence.Computer;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;
import lorvivik.topology.persistence.Substrate;

/**
 * Reading and writing .top files through Persistence, as the editor, generators and popup actions
 * do.
 */
class TopologyPersistenceTest {

	/**
	 * JUnit gives each test a new empty folder.
	 */
	@TempDir
	Path dir;

	/**
	 * Exports the diagram to a file and builds a diagram from that file again.
	 */
	private TopologyDiagram roundTrip(TopologyDiagram diagram) {
		// The file takes the diagram's id as its name; the read-back diagram's id comes from that
		// file name.
		String file = dir.resolve(diagram.getId() + ".top").toString();
		Persistence.export(diagram, file);
		// load returns null for broken XML, so this relies on export having written the file.
		return Persistence.experimentToTopologyDiagram(Persistence.load(file), Util.parseFileName(diagram.getId() + ".top"));
	}

	/**
	 * One line per element (kind, id, position, size, shape) and per connection (unordered ends,
	 * id, bandwidth, latency, loss rate), sorted.
	 */
	private static Set<String> describe(TopologyDiagram d) {
		Set<String> out = new TreeSet<String>();
		for (TopologyElement e : d.getElements()) {
			// Nodes add shape, OS, hardware and mapped PC, LANs add bandwidth, and clouds add
			// nothing.
			String extra = e instanceof NodeElement
					? ((NodeElement) e).getShape() + " " + ((NodeElement) e).getNodeProperty(NodeElement.OS_PROP) + " "
							+ ((NodeElement) e).getNodeProperty(NodeElement.HARDWARE_PROP) + " " + ((NodeElement) e).getMappedPC()
					: e instanceof LanElement ? (String) ((LanElement) e).getLanProperty(LanElement.BANDWIDTH_PROP) : "";
			// The class name is part of the line, so an element read back as a different kind
			// fails the comparison.
			out.add(e.getClass().getSimpleName() + " " + e.getId() + " " + e.getGraphId() + " " + e.getLocation() + " " + e.getSize() + " " + extra);
		}
		for (TopologyConnection c : d.getConnections()) {
			String a = c.getSource().getId(), b = c.getTarget().getId();
			// The two ends are sorted, so a connection whose direction flips on reload still
			// matches.
			out.add("conn " + (a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a) + " " + c.getId() + " "
					+ c.getConnectionProperty(TopologyConnection.BANDWIDTH_PROP) + " "
					+ c.getConnectionProperty(TopologyConnection.LATENCY_PROP) + " "
					+ c.getConnectionProperty(TopologyConnection.LOSSRATE_PROP));
		}
		return out;
	}

	@Test
	void exportThenLoadGivesTheSameDiagram() {
		TopologyDiagram d = new TopologyDiagram("net");
		NodeElement a = new NodeElement("a");
		a.setNodeProperty(NodeElement.OS_PROP, "FBSD7");
		a.setNodeProperty(NodeElement.HARDWARE_PROP, "pc3000");
		a.setShape(NodeElement.SHAPE_CIRCLE);
		a.setMappedPC("pc17");
		a.setGraphId("graph1");
		// Once added, the unnamed node gets the id "node1".
		NodeElement b = new NodeElement(); // from the palette: named by the diagram
		NodeElement c = new NodeElement("c");
		CloudElement k = new CloudElement("k");
		LanElement lan = new LanElement("lan0");
		lan.setLanProperty(LanElement.BANDWIDTH_PROP, "100");
		// x runs 10, 60, 110, 160, 210 with y = 2x, so every element has its own position.
		int x = 10;
		for (TopologyElement e : new TopologyElement[] {a, b, c, k, lan}) {
			e.setLocation(new Point(x, 2 * x));
			e.setSize(new Dimension(40, 30));
			d.addElement(e);
			x += 50;
		}
		assertEquals("node1", b.getId());
		for (NodeElement n : d.getNodes()) {
			// All three nodes a, b and c attach to lan0.
			d.addConnection(new TopologyConnection(n, lan));
		}
		// A node-to-cloud link that carries bandwidth, latency and loss rate.
		TopologyConnection ak = new TopologyConnection(a, k, "ak");
		ak.setConnectionProperty(TopologyConnection.BANDWIDTH_PROP, "10");
		ak.setConnectionProperty(TopologyConnection.LATENCY_PROP, "5");
		ak.setConnectionProperty(TopologyConnection.LOSSRATE_PROP, "0.01");
		d.addConnection(ak);
		// A plain node-to-node link with no id of its own.
		d.addConnection(new TopologyConnection(b, c));

		TopologyDiagram back = roundTrip(d);

		assertEquals("net", back.getId());
		assertEquals(3, back.getNodes().size());
		assertEquals(1, back.getClouds().size());
		assertEquals(1, back.getLans().size());
		// Equal summaries mean ids, positions, sizes, shapes and properties all survived the round
		// trip.
		assertEquals(describe(d), describe(back));
	}

	/**
	 * A LAN with two members, one with a single member and one with none stay LANs with their
	 * attachments.
	 */
	@Test
	void smallLansStayLans() {
		TopologyDiagram d = new TopologyDiagram("small");
		NodeElement a = new NodeElement("a"), b = new NodeElement("b");
		LanElement two = new LanElement("two"), one = new LanElement("one"), none = new LanElement("none");
		for (TopologyElement e : new TopologyElement[] {a, b, two, one, none}) {
			d.addElement(e);
		}
		d.addConnection(new TopologyConnection(a, two));
		d.addConnection(new TopologyConnection(b, two));
		// two has two members, one has a only, and none has no members.
		d.addConnection(new TopologyConnection(a, one));

		TopologyDiagram back = roundTrip(d);

		// Unlike the hand-written file below, where a substrate named by two interfaces becomes a
		// link, LANs drawn in a diagram come back as LANs whatever their member count.
		assertEquals(3, back.getLans().size());
		assertEquals(describe(d), describe(back));
	}

	/**
	 * export tells whether it wrote the file.
	 */
	@Test
	void exportReportsAFileItCannotWrite() {
		TopologyDiagram d = new TopologyDiagram("net");
		d.addNode(new NodeElement("a"));
		assertTrue(Persistence.export(d, dir.resolve("net.top").toString()));
		// A missing parent folder makes export return false rather than throw.
		assertFalse(Persistence.export(d, dir.resolve("no/such/folder/net.top").toString()));
	}

	@Test
	void topdlTopologyFromTheTestbedIsWrittenAsATopFile() {
		AttributeType[] none = new AttributeType[0];
		// Both interfaces and the substrate share this capacity: rate 100, kind max.
		CapacityType cap = new CapacityType(100, KindType.max);
		InterfaceType i1 = new InterfaceType(new String[] {"link0"}, "inf000", cap, null, none);
		// Both interfaces name link0, so link0 joins n1 and n2.
		InterfaceType i2 = new InterfaceType(new String[] {"link0"}, "inf000", cap, null, none);
		OperatingsystemType[] os = {new OperatingsystemType("FC6")};
		ComputerType n1 = new ComputerType("n1", new String[] {"pc101"}, os, new InterfaceType[] {i1},
				new AttributeType[] {new AttributeType("hardware", "pc3000"), new AttributeType("empty", "")});
		ComputerType n2 = new ComputerType("n2", new String[] {"pc102"}, os, new InterfaceType[] {i2}, none);
		// control has no interfaces at all.
		ComputerType control = new ComputerType("control", new String[] {"pc1"}, os, null, none);
		TopologyType topo = new TopologyType(new SubstrateType[] {new SubstrateType("link0", cap, null, none)},
				new ElementType[] {new ElementType(n1), new ElementType(n2), new ElementType(control)});
		String file = dir.resolve("exp_fedd.top").toString();

		Persistence.export(topo, file);

		Experiment exp = Persistence.load(file);
		// The Experiment keeps all three computers; only the diagram conversion drops control.
		assertEquals(3, exp.getElements().size());
		Computer c1 = exp.getElements().get(0).getComputer();
		assertEquals("n1", c1.getId());
		assertEquals("pc101", c1.getMappedPC());
		assertEquals("FC6", c1.getOS().getAttributes().get(0).getValue());
		// Of n1's two attributes only one is kept.
		assertEquals(1, c1.getAttributes().size());
		// The numeric rate 100 is written as the string "100.0".
		assertEquals("100.0", c1.getInterfaces().get(0).getCapacity().getRate());
		assertEquals("max", c1.getInterfaces().get(0).getCapacity().getKind());
		Substrate link = exp.getSubstrate("link0");
		// The interface keeps the kind "max" while the substrate's kind reads "Max".
		assertEquals("Max", link.getCapacity().getKind());
		TopologyDiagram d = Persistence.experimentToTopologyDiagram(exp, "exp");
		// link0, named by two interfaces, becomes a node-to-node connection with the substrate's
		// name as its id.
		assertEquals(2, d.getNodes().size());
		assertEquals("link0", d.getConnections().get(0).getId());
	}

	@Test
	void substratesAreClassifiedByHowManyInterfacesNameThem() throws Exception {
		// A hand-made file: s3 is named by three computers, s2 by two, s1 by one and s0 by none.
		StringBuilder xml = new StringBuilder("<experiment>");
		for (String s : new String[] {"s0", "s1", "s2", "s3"}) {
			// Every substrate gets rate 1000 and kind Max.
			xml.append("<substrates><name>").append(s).append("</name><capacity><rate>1000</rate><kind>Max</kind></capacity></substrates>");
		}
		// The first entry is the computer's name and the rest are the substrates its interfaces
		// name; control has none.
		String[][] computers = {{"a", "s3", "s2"}, {"b", "s3", "s2"}, {"c", "s3", "s1"}, {"control"}};
		for (String[] comp : computers) {
			xml.append("<elements><computer><name>").append(comp[0]).append("</name>");
			for (int i = 1; i < comp.length; i++) {
				xml.append("<interface><substrate>").append(comp[i]).append("</substrate><name>inf00").append(i).append("</name></interface>");
			}
			xml.append("</computer></elements>");
		}
		Path file = dir.resolve("hand.top");
		Files.writeString(file, xml.append("</experiment>").toString());

		TopologyDiagram d = Persistence.experimentToTopologyDiagram(Persistence.load(file.toString()), "hand");

		assertEquals(3, d.getNodes().size()); // control is left out
		// Only s3, named three times, becomes a LAN; s2 becomes a link, while s1 and s0 add
		// nothing.
		assertEquals(1, d.getLans().size());
		assertEquals("s3", d.getLans().get(0).getId());
		// The LAN's bandwidth is the substrate's rate, "1000".
		assertEquals("1000", d.getLans().get(0).getLanProperty(LanElement.BANDWIDTH_PROP));
		Set<String> conns = new TreeSet<String>();
		for (TopologyConnection c : d.getConnections()) {
			conns.add(c.getSource().getId() + "-" + c.getTarget().getId());
		}
		// a-b comes from s2; the other three connections run from a computer to the s3 LAN.
		assertEquals(Set.of("a-b", "a-s3", "b-s3", "c-s3"), conns);
		// a's first source connection is the s2 link, which takes the substrate's name as its id.
		assertEquals("s2", d.getNodeById("a").getSourceConnections().get(0).getId());
	}

	@Test
	void aNewFileAndABrokenFileLoad() throws Exception {
		Path empty = dir.resolve("new.top");
		// A bare root element stands for a new, empty file.
		Files.writeString(empty, "<experiment/>");
		Path broken = dir.resolve("broken.top");
		Files.writeString(broken, "<experiment><elements>");

		Experiment exp = Persistence.load(empty.toString());

		assertNotNull(exp);
		TopologyDiagram d = Persistence.experimentToTopologyDiagram(exp, "new");
		// A diagram with no elements still passes validation.
		assertTrue(d.getElements().isEmpty() && d.validateAsExperiment());
		// Broken XML gives null rather than an exception.
		assertNull(Persistence.load(broken.toString()));
	}
}
