package lorvivik.testbed.fedd;

import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleContext;

import stubs.fedd.FederationServer;

/**
 * Test plumbing for the testbed code outside a workbench: one workspace root (a temporary
 * directory, when no test made one), the federation stand-in on a free loopback port (named by
 * lorvivik.fedd.url before FeddService is loaded) and keys generated from a PEM made here.
 */
public final class FeddFixture {
	private static FederationServer server;

	/** Not made. */
	private FeddFixture() {
	}

	/**
	 * The workspace root, made a temporary directory when ResourcesPlugin has no workspace.
	 * @return its location
	 * @throws Exception when the plumbing fails
	 */
	public static synchronized Path workspace() throws Exception {
		try {
			return Path.of(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		} catch (IllegalStateException closed) {
			Path dir = Files.createTempDirectory("ws-fedd").toRealPath();
			org.eclipse.core.runtime.Path location = new org.eclipse.core.runtime.Path(dir.toString());
			Object root = Proxy.newProxyInstance(FeddFixture.class.getClassLoader(), new Class<?>[] { IWorkspaceRoot.class },
					(p, m, a) -> m.getName().equals("getLocation") ? location : m.getName().equals("hashCode") ? 0 : null);
			// Workspace's class initialiser asks the platform for the OS: answer through a bundle
			// context for that moment only.
			Object platform = InternalPlatform.getDefault();
			set(InternalPlatform.class, platform, "context", Proxy.newProxyInstance(FeddFixture.class.getClassLoader(),
					new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
			Class<?> workspace = Class.forName("org.eclipse.core.internal.resources.Workspace");
			set(InternalPlatform.class, platform, "context", null);
			Object ws = allocate(workspace);
			set(ws.getClass(), ws, "defaultRoot", root);
			Object customizer = allocate(Class.forName("org.eclipse.core.resources.ResourcesPlugin$WorkspaceInitCustomizer"));
			set(customizer.getClass(), customizer, "workspace", ws);
			Object plugin = allocate(ResourcesPlugin.class);
			set(ResourcesPlugin.class, plugin, "workspaceInitCustomizer", customizer);
			set(ResourcesPlugin.class, null, "plugin", plugin);
			return dir;
		}
	}

	/**
	 * Starts the stand-in (once), points lorvivik.fedd.url at it and makes the JVM trust its
	 * certificate through a trust store file in javax.net.ssl.trustStore, as run.sh does.
	 * @throws Exception when it cannot start
	 */
	public static synchronized void server() throws Exception {
		workspace();
		if (server == null) {
			server = new FederationServer("127.0.0.1", 0);
			System.setProperty("lorvivik.fedd.url", server.getURL());
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("fedd", server.getCertificate());
			Path store = Files.createTempFile("trust", ".p12");
			try (OutputStream out = Files.newOutputStream(store)) {
				trust.store(out, "standins".toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", store.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "standins");
		}
	}

	/**
	 * Generates keys through FeddService from a new PEM (RSA key and certificate), with user.home
	 * pointing at the workspace while ImportKey writes there, and waits for the moved key store.
	 * @param user the common name of the identity
	 * @throws Exception when generation fails
	 */
	public static synchronized void generateKeys(String user) throws Exception {
		server();
		Path ws = workspace();
		Files.deleteIfExists(ws.resolve("keystore"));
		Path pem = ws.resolve("user.pem");
		KeyPair kp = newKeyPair();
		try (FileWriter w = new FileWriter(pem.toFile())) {
			PEMWriter pw = new PEMWriter(w);
			pw.writeObject(certificate(kp, "CN=" + user + " client"));
			pw.writeObject(kp);
			pw.flush();
		}
		String home = System.getProperty("user.home");
		System.setProperty("user.home", ws.toString());
		try {
			FeddService.generateKeys(pem.toString(), user);
			for (int i = 0; i < 100 && !Files.exists(ws.resolve("keystore")); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setProperty("user.home", home);
		}
	}

	/**
	 * Keys for the service calls: generated unless the workspace has them.
	 * @throws Exception when generation fails
	 */
	public static void keys() throws Exception {
		server();
		if (!FeddService.keysExist()) {
			generateKeys("tester");
		}
	}

	/**
	 * Writes a .top file (as the designer saves it): computers a and b joined by link0.
	 * @param file where
	 * @return the file
	 * @throws Exception when it cannot be written
	 */
	public static Path topFile(Path file) throws Exception {
		String computer = "<elements><computer><name>%s</name><os><attribute><attribute>osid</attribute>"
				+ "<value>FC6-STD</value></attribute></os><interface><substrate>link0</substrate><name>inf000</name>"
				+ "</interface></computer></elements>";
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><experiment><substrates><name>link0</name>"
				+ "<capacity><rate>100</rate><kind>Max</kind></capacity></substrates>" + String.format(computer, "a")
				+ String.format(computer, "b") + "</experiment>");
		return file;
	}

	/**
	 * @return a new RSA key pair
	 * @throws Exception never with RSA
	 */
	public static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * A self-signed certificate.
	 * @param kp the key pair
	 * @param dn the subject
	 * @return the certificate
	 * @throws Exception when signing fails
	 */
	public static java.security.cert.X509Certificate certificate(KeyPair kp, String dn) throws Exception {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
		gen.setIssuerDN(new X500Principal(dn));
		gen.setSubjectDN(new X500Principal(dn));
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setSerialNumber(BigInteger.ONE);
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		return gen.generate(kp.getPrivate(), "BC");
	}

	/**
	 * An instance made without a constructor.
	 * @param type the class
	 * @return the instance
	 * @throws Exception when the JDK refuses
	 */
	private static Object allocate(Class<?> type) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		Method m = unsafe.getClass().getMethod("allocateInstance", Class.class);
		return m.invoke(unsafe, type);
	}

	/**
	 * Sets a field.
	 * @param type the declaring class
	 * @param target the object, null for a static field
	 * @param name the field
	 * @param value the value
	 * @throws Exception when there is no such field
	 */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
