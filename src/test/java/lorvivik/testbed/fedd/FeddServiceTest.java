package lorvivik.testbed.fedd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calvevio.www.fedd_types.MultiInfoRequestType;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;

import stubs.fedd.FederationServer;

/**
 * Key generation and the federation service calls, against the stand-in.
 */
class FeddServiceTest {

	/**
	 * Generate Keys writes fedid.pem (a one-year identity for the typed user) and the key store
	 * FeddCommand uses (alias fedd, password from lorvivik.keystore.password), and removes the
	 * intermediate files.
	 */
	@Test
	void generatesKeysIntoWorkspace() throws Exception {
		FeddFixture.generateKeys("alice");
		Path ws = FeddFixture.workspace();
		assertTrue(FeddService.keysExist());
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(ws.resolve("keystore").toFile())) {
			ks.load(in, ImportKey.PASSWORD.toCharArray());
		}
		assertTrue(ks.isKeyEntry("fedd"));
		X509Certificate cert = (X509Certificate) ks.getCertificate("fedd");
		assertEquals("CN=alice", cert.getSubjectX500Principal().getName());
		long days = (cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / 86400000L;
		assertEquals(365, days);
		assertTrue(Files.readString(ws.resolve("fedid.pem")).contains("BEGIN CERTIFICATE"));
		Thread.sleep(500);
		assertFalse(Files.exists(ws.resolve("key.der")));
	}

	/**
	 * Create from a .top, list it, describe its interfaces, show its status, terminate it; a second
	 * terminate is answered with a fault.
	 */
	@Test
	void createsListsDescribesAndTerminates() throws Exception {
		FeddFixture.keys();
		Path top = FeddFixture.topFile(Files.createTempFile("net", ".top"));
		String name = FeddService.createExperiment("proj_1", top.toString());
		assertEquals("proj_1", name);
		assertTrue(FeddService.getMyActiveExperiments().contains(name));

		HashMap<String, HashMap<String, String>> itf = FeddService.getInterfaces(name);
		assertEquals("10.0.1.1", itf.get("a").get("b"));
		assertEquals("10.0.1.2", itf.get("b").get("a"));
		assertFalse(itf.containsKey("control"));
		assertTrue(FeddService.getExperimentsStatus().contains("\n" + name + ":"));
		assertTrue(FeddService.getExperimentsStatus().contains(":active"));

		assertEquals("Terminate success: " + name, FeddService.terminate(name, true));
		assertFalse(FeddService.getMyActiveExperiments().contains(name));
		assertTrue(FeddService.terminate(name, true).startsWith("Error in Terminate: No such experiment"));
	}

	/**
	 * A service whose certificate the trust store does not hold is refused.
	 */
	@Test
	void refusesServiceWithUntrustedCertificate() throws Exception {
		FeddFixture.keys();
		FederationServer other = new FederationServer("127.0.0.1", 0);
		try {
			RemoteException e = assertThrows(RemoteException.class,
					() -> FeddCommand.getPort(other.getURL()).multiInfo(new MultiInfoRequestType()));
			assertTrue(e.getCause() instanceof SSLHandshakeException);
		} finally {
			other.stop();
		}
	}
}
