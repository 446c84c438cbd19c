package lorvivik.projects.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import javax.xml.rpc.ServiceException;

import lorvivik.testbed.fedd.FeddFixture;
import lorvivik.testbed.fedd.FeddService;

import org.bouncycastle.openssl.PEMWriter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Activating an experiment from a .top file through the stand-in service.
 */
class ActivationTest {

	/**
	 * Activation creates the experiment, waits until it is active and writes the allocated topology
	 * as run folder/a.top_fedd.top.
	 */
	@Test
	void writesAllocatedTopology() throws Exception {
		Headless.console();
		FeddFixture.keys();
		Path proj = Files.createTempDirectory("proj");
		FeddFixture.topFile(proj.resolve("a.top"));
		Files.createDirectory(proj.resolve("run_1"));
		try {
			Activation.activate(new NullProgressMonitor(), Headless.handle(IFolder.class, proj, "run_1"),
					Headless.handle(IFile.class, proj, "a.top"), "proj_act");
			String out = Files.readString(proj.resolve("run_1/a.top_fedd.top"));
			assertTrue(out.contains("<name>control</name>"));
			assertTrue(out.contains("a.proj_act.Deter"));
			assertTrue(out.contains("10.0.1.2"));
		} finally {
			FeddService.terminate("proj_act", true);
		}
	}

	/**
	 * A reply reporting an error over several lines (an identity whose certificate is not its
	 * key's) fails the activation instead of naming the experiment.
	 */
	@Test
	void multiLineErrorReplyFails() throws Exception {
		Headless.console();
		FeddFixture.keys();
		Path fedid = FeddFixture.workspace().resolve("fedid.pem");
		byte[] good = Files.readAllBytes(fedid);
		Path proj = Files.createTempDirectory("proj");
		FeddFixture.topFile(proj.resolve("a.top"));
		try {
			KeyPair kp = FeddFixture.newKeyPair();
			try (FileWriter w = new FileWriter(fedid.toFile())) {
				PEMWriter pw = new PEMWriter(w);
				pw.writeObject(kp);
				pw.writeObject(FeddFixture.certificate(FeddFixture.newKeyPair(), "CN=other"));
				pw.flush();
			}
			ServiceException e = assertThrows(ServiceException.class, () -> Activation.activate(new NullProgressMonitor(),
					Headless.handle(IFolder.class, proj, "run_1"), Headless.handle(IFile.class, proj, "a.top"), "proj_err"));
			assertTrue(e.getMessage().startsWith("Error reading ABAC identity"));
			assertTrue(e.getMessage().contains("\n"));
			assertFalse(FeddService.getMyActiveExperiments().contains("proj_err"));
		} finally {
			Files.write(fedid, good);
		}
	}
}
