/*
 * Covers ScenarioRunJob reading a build.xml and failing on a truncated one, and
 * TopologyCreation.create turning an experiment's fragment .top files into run/<id>.top, either
 * from one fragment or merged through a constraint file. Fragments are saved with
 * Persistence.export into the temporary directory, which the tests pass as a project and run
 * folder through Headless handles. Each test installs the console first, since the launch code
 * needs it.
 */
package lorvivik.projects.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lorvivik.projects.builder.Experiment;
import lorvivik.projects.builder.Scenario;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Persistence;

/**
 * A scenario's build file and the experiment topology built from its fragments (needs a display).
 */
class ScenarioBuildTest {

	@TempDir
	Path dir;

	@BeforeEach
	void console() throws Exception {
		Headless.console();
	}

	/** Writes a fragment of two joined nodes. */
	private void fragment(String file, String a, String b) {
		// The file name is also the diagram's name, and the fragment is saved as dir/file with two
		// nodes and one connection.
		TopologyDiagram d = new TopologyDiagram(file);
		NodeElement na = new NodeElement(a), nb = new NodeElement(b);
		d.addNode(na);
		d.addNode(nb);
		d.addConnection(new TopologyConnection(na, nb));
		Persistence.export(d, dir.resolve(file).toString());
	}

	@Test
	void handWrittenBuildFileIsParsed() throws Exception {
		Path build = dir.resolve("build.xml");
		Files.writeString(build, "<scenario>\n <experiment id=\"demo\" traffic=\"web.tfc\" constraint=\"m.mcs\">\n"
				+ "  <fragment>a.top</fragment>\n  <fragment>b.top</fragment>\n </experiment>\n</scenario>\n");
		// A job with null arguments is enough here, because parseBuildFile is given the path
		// directly.
		Scenario s = new ScenarioRunJob(null, null).parseBuildFile(build.toString());
		Experiment e = s.getExperiment();
		assertEquals("demo", e.getId());
		assertEquals("web.tfc", e.getTraffic());
		assertEquals("m.mcs", e.getConstraint());
		// Fragments are expected in document order.
		assertEquals(Arrays.asList("a.top", "b.top"), e.getFragments());
	}

	@Test
	void unfinishedBuildFileFailsTheBuild() throws Exception {
		// The experiment element is never closed, so the XML is truncated.
		Files.writeString(dir.resolve("build.xml"), "<scenario>\n <experiment id=\"demo\">\n");
		// With the project over dir, the bad build file is expected to surface as
		// CanceledException and not as a parser exception.
		assertThrows(CanceledException.class, () -> new ScenarioRunJob(Headless.project(dir), null).internalRun(null));
	}

	@Test
	void oneFragmentBecomesTheExperiment() throws Exception {
		fragment("a.top", "a1", "a2");
		// The run folder must exist first; the unwritable-file test below leaves it out on
		// purpose.
		Files.createDirectories(dir.resolve("run"));
		Experiment e = new Experiment();
		e.setId("one");
		e.addFragment("a.top");
		TopologyCreation.TopoTuple t = TopologyCreation.create(Headless.project(dir),
				Headless.handle(IFolder.class, dir, "run"), e);
		// The output is named after the experiment id, so the id "one" gives run/one.top.
		assertTrue(Files.exists(dir.resolve("run/one.top")));
		assertEquals(2, t.diagram.getNodes().size());
	}

	/** An experiment file that cannot be written (its run folder is gone) fails the build. */
	@Test
	void unwritableExperimentFileFailsTheBuild() throws Exception {
		fragment("a.top", "a1", "a2");
		Experiment e = new Experiment();
		e.setId("one");
		e.addFragment("a.top");
		assertThrows(CanceledException.class, () -> TopologyCreation.create(Headless.project(dir),
				Headless.handle(IFolder.class, dir, "run"), e));
	}

	@Test
	void twoFragmentsMergeOnTheCommonNode() throws Exception {
		fragment("a.top", "a1", "gw");
		fragment("b.top", "b1", "gate");
		// The common node constraint names a.top's gw and b.top's gate as one node.
		Files.writeString(dir.resolve("m.mcs"), "<constraints><common type=\"node\">"
				+ "<element file=\"a.top\" name=\"gw\"/><element file=\"b.top\" name=\"gate\"/></common></constraints>");
		Files.createDirectories(dir.resolve("run"));
		Experiment e = new Experiment();
		e.setId("two");
		e.setConstraint("m.mcs");
		e.addFragment("a.top");
		e.addFragment("b.top");
		TopologyCreation.create(Headless.project(dir), Headless.handle(IFolder.class, dir, "run"), e);
		TopologyDiagram merged = Persistence.experimentToTopologyDiagram(
				Persistence.load(dir.resolve("run/two.top").toString()), null);
		// Two nodes plus two nodes, less the one shared node, gives 3; each fragment's single link
		// survives, giving 2.
		assertEquals(3, merged.getNodes().size());
		assertEquals(2, merged.getConnections().size());
		// The test does not fix which name the merged node keeps, so either id is accepted.
		NodeElement common = merged.getNodeById("gw") != null ? merged.getNodeById("gw") : merged.getNodeById("gate");
		assertNotNull(common);
		// The merged node carries both links, one from each fragment.
		assertEquals(2, common.getSourceConnections().size() + common.getTargetConnections().size());
	}
}
