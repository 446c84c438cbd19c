// Stand-in for the attribute-based credential library's Credential (net.solnetix.abac); no registry serves it.
package net.solnetix.abac;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Date;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.x509.AttributeCertificateHolder;
import org.bouncycastle.x509.AttributeCertificateIssuer;
import org.bouncycastle.x509.X509Attribute;
import org.bouncycastle.x509.X509AttributeCertificate;
import org.bouncycastle.x509.X509V2AttributeCertificateGenerator;

/**
 * A credential "head &lt;- tail": the issuer says that tail holds the role head. It is carried as
 * an X.509 attribute certificate signed by the issuer, holding the text "head&lt;-tail" in the
 * attribute {@link #OID}.
 */
public class Credential {
	/** The attribute holding the credential's text (id-at-role). */
	public static final String OID = "2.5.4.72";
	/** The validity of a credential: one year. */
	private static final long VALIDITY = 365L * 24 * 60 * 60 * 1000;
	private final Role head;
	private final Role tail;
	private X509AttributeCertificate cert;

	/**
	 * A credential not yet signed.
	 * @param head the role given
	 * @param tail who gets it
	 */
	public Credential(Role head, Role tail) {
		this.head = head;
		this.tail = tail;
	}

	/**
	 * Signs the credential as the issuer.
	 * @param issuer the identity issuing it (its certificate names holder and issuer)
	 * @throws IOException when the issuer's name cannot be encoded
	 * @throws GeneralSecurityException when signing fails
	 */
	public void make_cert(Identity issuer) throws IOException, GeneralSecurityException {
		X509V2AttributeCertificateGenerator gen = new X509V2AttributeCertificateGenerator();
		gen.setHolder(new AttributeCertificateHolder(issuer.getCertificate().getSubjectX500Principal()));
		gen.setIssuer(new AttributeCertificateIssuer(issuer.getCertificate().getSubjectX500Principal()));
		long now = System.currentTimeMillis();
		gen.setSerialNumber(BigInteger.valueOf(now));
		gen.setNotBefore(new Date(now));
		gen.setNotAfter(new Date(now + VALIDITY));
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		gen.addAttribute(new X509Attribute(OID, new DERUTF8String(head + "<-" + tail)));
		cert = gen.generate(issuer.getKeyPair().getPrivate(), "BC");
	}

	/** @return the signed attribute certificate, or null before {@link #make_cert(Identity)} */
	public X509AttributeCertificate cert() {
		return cert;
	}
}
