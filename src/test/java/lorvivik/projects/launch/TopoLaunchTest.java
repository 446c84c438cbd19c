package lorvivik.projects.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import lorvivik.projects.launch.topo.TopoLaunchShortcut;
import lorvivik.testbed.fedd.FeddFixture;

import org.junit.jupiter.api.Test;

/**
 * The topology tool chain of Run As › Topology Generator, on the tool stand-ins of stubs/bin.
 */
class TopoLaunchTest {

	/**
	 * A run folder of a project whose name holds a space gets stopo.top and the stopo.xml that the
	 * whole pipeline wrote, with the attribute values as given.
	 */
	@Test
	void toolChainWritesBothFiles() throws Exception {
		Path ws = FeddFixture.workspace();
		Path stubs = Path.of("stubs").toAbsolutePath();
		Files.createSymbolicLink(ws.resolve("internet_topo"), stubs.resolve("bin"));
		Files.createSymbolicLink(ws.resolve("maps-n-paths"), stubs.resolve("maps-n-paths"));
		Path run = Files.createDirectories(ws.resolve("My Demo/run_1"));
		new TopoLaunchShortcut().runTopoCC(run.toString());
		assertTrue(Files.readString(run.resolve("stopo.top")).contains("<name>irc-0</name>"));
		String xml = Files.readString(run.resolve("stopo.xml"));
		assertTrue(xml.contains("<name>botmaster</name>") && xml.contains("<name>control</name>")
				&& xml.contains("<value>sudo /share/seer/v20/seer_bootstrap.py</value>"), xml);
	}
}
