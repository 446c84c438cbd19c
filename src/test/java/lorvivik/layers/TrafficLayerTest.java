package lorvivik.layers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorvivik.layers.web.SeerWebTraffic;
import lorvivik.layers.web.TrafficEditor;
import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.WebClient;
import lorvivik.layers.web.model.WebServer;
import lorvivik.layers.web.persistence.Client;
import lorvivik.layers.web.persistence.Connection;
import lorvivik.layers.web.persistence.Persistence;
import lorvivik.layers.web.persistence.Server;
import lorvivik.layers.web.persistence.Traffic;
import lorvivik.projects.launch.AALFile;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web-traffic layer: its .tfc file written and read back as the traffic editor does, its
 * diagram's naming rule, and the event script made from it for a scenario run.
 */
class TrafficLayerTest {
	@TempDir
	Path dir;

	/**
	 * A new file loads as an empty diagram; two servers and a client with connections, mapping,
	 * sizes and intervals survive an export and a load; an export that cannot write says so.
	 */
	@Test
	void trafficDiagramExportedAndLoadedBack() throws Exception {
		String tfc = dir.resolve("web.tfc").toString();
		Files.writeString(Path.of(tfc), "<traffic/>");
		TrafficDiagram diagram = TrafficEditor.toDiagram(Persistence.load(tfc));
		assertTrue(diagram.getElements().isEmpty());

		WebServer s1 = new WebServer();
		WebServer s2 = new WebServer();
		WebClient client = new WebClient();
		diagram.addServer(s1);
		diagram.addServer(s2);
		diagram.addClient(client);
		s1.setLocation(new Point(10, 20));
		s1.addMappedNode("net.top:n1");
		s1.setServerProperty("port", 80);
		client.addMappedNode("net.top:n2");
		client.addMappedNode("net.top:n3");
		client.setSize(200, 3000);
		client.setInterval(1.5, 4);
		new TrafficConnection(client, s1);
		new TrafficConnection(client, s2);
		assertTrue(Persistence.export(diagram, tfc));
		assertFalse(Persistence.export(diagram, dir.toString()));

		TrafficDiagram loaded = TrafficEditor.toDiagram(Persistence.load(tfc));
		assertEquals(2, loaded.getServers().size());
		WebServer server = loaded.getServers().get(0);
		assertEquals("Server1 10,20 [net.top:n1] 80", server.getId() + " " + server.getLocation().x + ","
				+ server.getLocation().y + " " + server.getMappedNodes() + " " + server.getServerProperties().get("port"));
		WebClient c = loaded.getClients().get(0);
		assertEquals("Client1 [net.top:n2, net.top:n3] 200-3000 1.5-4.0", c.getId() + " " + c.getMappedNodes() + " "
				+ c.getSizeMin() + "-" + c.getSizeMax() + " " + c.getIntervalLow() + "-" + c.getIntervalHigh());
		assertEquals(2, c.getSourceConnections().size());
		assertSame(server, c.getSourceConnections().get(0).getTarget());
		assertEquals("Server2", c.getSourceConnections().get(1).getTarget().getId());
	}

	/**
	 * Ids are unique across servers and clients: a taken name is refused, and an added element
	 * whose id is taken is renamed.
	 */
	@Test
	void takenNamesAreRefused() {
		TrafficDiagram diagram = new TrafficDiagram();
		WebServer server = new WebServer("web");
		WebClient client = new WebClient();
		diagram.addServer(server);
		diagram.addClient(client);
		assertFalse(diagram.setElementId(client, "web"));
		assertEquals("Client1", client.getId());
		assertTrue(diagram.setElementId(client, "browser"));
		WebClient copy = new WebClient("browser");
		diagram.addClient(copy);
		assertEquals("Client1", copy.getId());
	}

	/**
	 * The script starts servers before clients, configures each client with its servers' nodes,
	 * streams counters from all nodes for 20 s and stops everything.
	 */
	@Test
	@SuppressWarnings("rawtypes")
	void eventScriptForTopologyAndTraffic() {
		TopologyDiagram topology = new TopologyDiagram("net");
		for (String id : new String[] { "n1", "n2", "n3" }) {
			topology.addNode(new NodeElement(id));
		}
		Traffic traffic = new Traffic();
		Server server = new Server("web");
		server.setMappedNodes(new ArrayList<String>(List.of("net.top:n1", "net.top:n1")));
		traffic.addServer(server);
		Client client = new Client("users");
		client.setMappedNodes(new ArrayList<String>(List.of("net.top:n2", "net.top:n3")));
		client.setMin(1000);
		client.setMax(5000);
		client.setLow(0.5);
		client.setHigh(2);
		traffic.addClient(client);
		traffic.addConnection(new Connection("users", "web"));

		AALFile aal = new AALFile();
		new SeerWebTraffic(topology, traffic).create(aal);

		assertEquals(List.of("n1"), aal.getGroup("web-group"));
		assertEquals(List.of("n2", "n3"), aal.getGroup("users-group"));
		assertEquals(List.of("n1", "n2", "n3"), aal.getGroup("cgroup"));
		assertEquals("apache web-group web-dock", agent(aal, "web"));
		assertEquals("http_wget users-group users-dock", agent(aal, "users"));
		assertEquals("counters cgroup cdock", agent(aal, "allcounters"));

		StringBuilder order = new StringBuilder();
		for (Map event : aal.getEvents()) {
			order.append(event.containsKey("method") ? event.get("agent") + "." + event.get("method")
					: "wait" + event.get("timeout")).append(' ');
		}
		assertEquals("web.startServer users.setConfiguration users.startClient allcounters.stream wait20000 "
				+ "allcounters.stopstream users.stopClient web.stopServer ", order.toString());
		Map config = (Map) aal.getEvents().get(1).get("args");
		assertEquals("minmax(1000, 5000) minmax(0.5, 2.0) [n1]",
				config.get("sizes") + " " + config.get("interval") + " " + config.get("servers"));
		Map stream = (Map) aal.getEvents().get(3).get("args");
		assertEquals("{defaults=defaults} data 5", stream.get("filters") + " " + stream.get("dstgroups") + " "
				+ stream.get("period"));
		assertEquals(List.of("defaults"), ((Map) aal.getEvents().get(5).get("args")).get("filters"));
	}

	/**
	 * Returns an agent's code, group and dock.
	 *
	 * @param aal the script
	 * @param name the agent
	 * @return e.g. "apache web-group web-dock"
	 */
	private static String agent(AALFile aal, String name) {
		Map<String, Object> agent = aal.getAgent(name);
		return agent.get("code") + " " + agent.get("group") + " " + agent.get("dock");
	}
}
