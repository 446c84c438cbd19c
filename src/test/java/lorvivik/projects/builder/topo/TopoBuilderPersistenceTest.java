package lorvivik.projects.builder.topo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A scenario project's topo-build.xml, read as the topology launch's build file.
 */
class TopoBuilderPersistenceTest {
	@TempDir
	Path dir;

	/**
	 * The experiment name and constraint file of a small build file are read.
	 */
	@Test
	void parsesBuildFile() throws IOException {
		Path file = dir.resolve("topo-build.xml");
		Files.writeString(file, "<topo>\n\t<experiment>stopo</experiment>\n\t<constraint>testbed.tcs</constraint>\n</topo>\n");
		Topo topo = TopoBuilderPersistence.parseBuildFile(file.toString());
		assertEquals("stopo testbed.tcs", topo.getExperiment() + " " + topo.getConstraint());
	}
}
