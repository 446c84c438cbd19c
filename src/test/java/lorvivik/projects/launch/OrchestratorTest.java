package lorvivik.projects.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solnetix.seer.messaging.ClientConnection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.control.ControlNode;

/**
 * Playing web traffic events on the control-node stand-in (needs a display for the data sink).
 */
class OrchestratorTest {

	@TempDir
	Path dir;

	@Test
	void playedTrafficEndsWithCounterRows() throws Exception {
		Headless.console();
		// The default display is created before the DataSink, which needs one.
		Display.getDefault();
		ControlNode control = new ControlNode(0);
		control.start();
		ClientConnection messaging = new ClientConnection();
		// The client connects to the port the started node reports rather than a fixed number.
		messaging.connect("elm", "localhost", control.getPort());

		// the events SeerWebTraffic makes for one server and one client, with a short window
		AALFile aal = new AALFile();
		aal.setGroup("s-group", Arrays.asList("n2"));
		aal.setAgent("s", "apache", "s-group", "s-dock", new Object[0], null, null);
		aal.addEvent("s", "startServer", null);
		aal.setGroup("c-group", Arrays.asList("n1"));
		aal.setAgent("c", "http_wget", "c-group", "c-dock", new Object[0], null, null);
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("sizes", "minmax(1000, 5000)");
		config.put("interval", "minmax(0.1, 0.3)");
		config.put("servers", Arrays.asList("n2"));
		aal.addEvent("c", "setConfiguration", config);
		aal.addEvent("c", "startClient", null);
		aal.setGroup("cgroup", Arrays.asList("n1", "n2"));
		// The counters group spans both n1 and n2, which is what lets the final check find rows
		// from each node.
		aal.setAgent("allcounters", "counters", "cgroup", "cdock", new Object[0], null, null);
		Map<String, Object> stream = new HashMap<String, Object>();
		stream.put("dstgroups", "data");
		stream.put("period", 1);
		aal.addEvent("allcounters", "stream", stream);
		// This delay between stream and stopstream is the only window in which counter rows can
		// arrive.
		aal.addDelay(2500);
		aal.addEvent("allcounters", "stopstream", new HashMap<String, Object>());

		Files.createDirectories(dir.resolve("run"));
		DataSink sink = new DataSink(null, "demo", Headless.handle(IFolder.class, dir, "run"));
		new Orchestrator(new NullProgressMonitor(), messaging, aal, sink).run();
		sink.close();
		messaging.disconnect();
		control.close();

		List<String> rows = Files.readAllLines(dir.resolve("run/packets.tdata"));
		List<String> nodes = new ArrayList<String>();
		for (String row : rows) {
			// Rows are split on ", "; for example "t, n1, 42" adds "n1" and then "n1 busy",
			// because column 2 parses to 42 > 0.
			String[] cols = row.split(", ");
			nodes.add(cols[1]);
			if (Long.parseLong(cols[2]) > 0)
				nodes.add(cols[1] + " busy");
		}
		// Both nodes need at least one row with a positive count; all rows are printed if this
		// fails.
		assertTrue(nodes.contains("n1 busy") && nodes.contains("n2 busy"), rows.toString());
		assertFalse(Files.readAllLines(dir.resolve("run/bytes.tdata")).isEmpty());
	}
}
