// Stand-in for the attribute-based credential library's Identity (net.solnetix.abac); no registry serves it.
package net.solnetix.abac;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

/**
 * A principal: a self-signed certificate and its key pair, read from one PEM file. Its key id (the
 * principal's name in credentials) is the SHA-1 of the certificate's public key, in hex.
 */
public class Identity {
	private final X509Certificate certificate;
	private final KeyPair keyPair;

	/**
	 * Reads the key pair and the certificate from a PEM file.
	 * @param pem the file holding a private key block and a certificate block
	 * @throws IOException when the file cannot be read or lacks the key or the certificate
	 * @throws GeneralSecurityException when the certificate is not self-signed by that key
	 */
	public Identity(File pem) throws GeneralSecurityException, IOException {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		X509Certificate cert = null;
		KeyPair kp = null;
		try (Reader r = new FileReader(pem)) {
			PEMReader pr = new PEMReader(r);
			Object o;
			while ((o = pr.readObject()) != null) {
				if (o instanceof X509Certificate && cert == null) {
					cert = (X509Certificate) o;
				} else if (o instanceof KeyPair && kp == null) {
					kp = (KeyPair) o;
				}
			}
		}
		if (cert == null || kp == null) {
			throw new IOException(pem + " does not hold both a certificate and a private key");
		}
		if (!cert.getPublicKey().equals(kp.getPublic())) {
			throw new GeneralSecurityException("The certificate is not for the private key");
		}
		// Self-signed: its own key verifies it.
		cert.verify(cert.getPublicKey());
		this.certificate = cert;
		this.keyPair = kp;
	}

	/** @return the certificate */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/** @return the principal's key id: SHA-1 of the public key, lower-case hex */
	public String getKeyID() {
		return keyID(certificate);
	}

	/** @return the key pair, to sign credentials with */
	KeyPair getKeyPair() {
		return keyPair;
	}

	/**
	 * The key id of a certificate's holder.
	 * @param cert the certificate
	 * @return SHA-1 of its public key, lower-case hex
	 */
	public static String keyID(X509Certificate cert) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getPublicKey().getEncoded())) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
