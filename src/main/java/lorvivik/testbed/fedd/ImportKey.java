package lorvivik.testbed.fedd;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Puts a private key and its certificate, both DER files, into a new JKS key store
 * {@code ~/keystore.ImportKey}, the store and the key protected by the password of the system property
 * lorvivik.keystore.password, default {@code importkey} (what FeddCommand gives the SSL key manager).
 */
public class ImportKey {

	/** The store and key password, from the system property lorvivik.keystore.password. */
	static final String PASSWORD = System.getProperty("lorvivik.keystore.password", "importkey");

	/**
	 * Writes the key store.
	 * 
	 * @param args
	 *          [0] the private key (PKCS#8, DER), [1] the certificate (X.509, DER), [2] the alias
	 *          of the entry (default "importkey")
	 * @throws GeneralSecurityException
	 *           when the key or the certificate cannot be decoded
	 * @throws IOException
	 *           when a file cannot be read or the store written
	 */
	public static void importKey(String[] args) throws GeneralSecurityException, IOException {
		String alias = args.length > 2 ? args[2] : "importkey";
		byte[] keyBytes = Files.readAllBytes(Paths.get(args[0]));
		Certificate cert;
		try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
			cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		PrivateKey key = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
				.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));

		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setKeyEntry(alias, key, PASSWORD.toCharArray(), new Certificate[] { cert });
		try (OutputStream out = new FileOutputStream(System.getProperty("user.home") + "/keystore.ImportKey")) {
			ks.store(out, PASSWORD.toCharArray());
		}
	}
}
