package lorvivik.testbed.fedd;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V1CertificateGenerator;

/**
 * This class is used to create fedid.pem from the certificate.
 * 
 */
class MakeFedid {
  /**
   * Make a local id from the keypair. It's a signed certificate.
   * 
   * @param cn
   *          - the common name to put into the cert
   * @param kp
   *          - the keypair holding the key to be listed in the cert
   * @return An X509 certificate self-signed from keypair kp
   * @throws InvalidKeyException
   * @throws CertificateException
   * @throws SignatureException
   * @throws NoSuchProviderException
   * @throws NoSuchAlgorithmException
   * @throws IOException
   */
  private static X509Certificate makeID(String cn, KeyPair kp)
      throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException,
      IOException {
    X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
    // Set the DNs
    gen.setIssuerDN(new X500Principal("CN=" + cn));
    gen.setSubjectDN(new X500Principal("CN=" + cn));
    // set up the dates
    gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
    gen.setNotBefore(new Date(System.currentTimeMillis()));
    gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
    // set up the key
    gen.setPublicKey(kp.getPublic());
    gen.setSignatureAlgorithm("SHA256WithRSAEncryption");

    return gen.generate(kp.getPrivate(), "BC");
  }

  /**
   * Get the keys out of the pem reader
   * 
   * @param r
   *          - the reader to look in
   * @return the first keypair found in the pem
   * @throws InvalidKeyException
   * @throws CertificateException
   * @throws SignatureException
   * @throws NoSuchProviderException
   * @throws NoSuchAlgorithmException
   * @throws IOException
   */
  public static KeyPair getKeys(Reader r) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
      SignatureException, IOException {
    PEMReader pr = new PEMReader(r);
    Object c = null;

    // Look for the keys.
    while ((c = pr.readObject()) != null) {
      if (c instanceof KeyPair) {
        return (KeyPair) c;
      }
    }

    return null;
  }

  /**
   * write out the new ID as a pem file
   * 
   * @param w
   *          - the output
   * @param cert
   *          - the ID to write out
   * @param kp
   *          - the keypair to associate the ID with
   * @throws IOException
   */
  private static void writeID(Writer w, X509Certificate cert, KeyPair kp)
      throws IOException {
    PEMWriter pw = new PEMWriter(w);
    pw.writeObject(kp);
    pw.writeObject(cert);
    pw.flush();
  }

  /**
   * Load the Bouncy Castle provider into the Java security subsystem.
   */
  static void loadBouncyCastle() {
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      @Override
      public Object run() {
        Security.addProvider(new BouncyCastleProvider());

        return null;
      }
    });
  }

  /**
   * Burp a bare id based on the keypair associated with a user's ssl client
   * cert
   * 
   * @param args
   *          - [0] is the user ssl cert pem file. [1] is the id file to create
   *          [2] is the common name to place into the cert
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static void makeFedid(String args[]) throws GeneralSecurityException,
      IOException {
    String inFile = "./test.pem", outFile = "./testout.pem";
    String cn = "dummy";

    // get args
    int i;
    for (i = 0; i < args.length; i++) {
      switch (i) {
      case 0:
        inFile = args[i];
        break;
      case 1:
        outFile = args[i];
        break;
      case 2:
        cn = args[i];
        break;
      default:
        break;
      }
    }

    // read ssl key pair
    loadBouncyCastle();
    KeyPair kp = getKeys(new FileReader(new File(inFile)));
    X509Certificate cert = makeID(cn, kp);
    // write fedid pem

    writeID(new FileWriter(new File(outFile)), cert, kp);

  }

}
