package lorvivik.testbed.fedd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class is used to seperate the key from the certificate. Call
 * splitKey(); the file names are documented there.
 * 
 * The private key is taken from the user's certificate file and the
 * certificate is taken from the generated fedid.pem, each written to its own
 * file.
 */
public class KeyUtil {

  /**
   * Split Key, this function reads the certificate, fedid, find the key from
   * the cert file. After splitting it, write out splitcert and splitkey.
   * 
   * @param cert
   *          [in] the location of the .pem
   * @param fedid
   *          [in] where fedid.pem is located
   * @param splitcert
   *          [out] the certificate taken from fedid
   * @param splitkey
   *          [out] the private key taken from cert
   * @throws FileNotFoundException
   */
  public static void splitKey(String cert, String fedid, String splitcert,
      String splitkey) throws FileNotFoundException {
    PrintWriter keyWriter = new PrintWriter(new File(splitkey));
    PrintWriter certWriter = new PrintWriter(new File(splitcert));
    try {
      BufferedReader fedidReader = new BufferedReader(new FileReader(fedid));
      BufferedReader certReader = new BufferedReader(new FileReader(cert));
      String line = certReader.readLine();
      // go through the cert and find the key
      while (!line.matches("-----BEGIN.*PRIVATE KEY-----")) {
        line = certReader.readLine();
      }
      while (!line.matches("-----END.*PRIVATE KEY-----")) {
        keyWriter.println(line);
        line = certReader.readLine();
      }
      keyWriter.println(line);
      certReader.close();
      keyWriter.close();
      // go through the fedid and find the cert
      line = fedidReader.readLine();
      while (!line.matches("-----BEGIN CERTIFICATE-----"))
        line = fedidReader.readLine();
      while (!line.matches("-----END CERTIFICATE-----")) {
        certWriter.println(line);
        line = fedidReader.readLine();
      }
      certWriter.println(line);
      fedidReader.close();
      certWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public static void main(String[] args) {
    try {
      KeyUtil
          .splitKey(
              "/Users/someuser/Documents/runtime-EclipseApplication/cert.pem",
              "/Users/someuser/Documents/runtime-EclipseApplication/fedid.pem",
              "/Users/someuser/Documents/runtime-EclipseApplication/splitcert.pem",
              "/Users/someuser/Documents/runtime-EclipseApplication/splitkey.pem");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

}
