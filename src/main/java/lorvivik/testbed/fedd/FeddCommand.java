package lorvivik.testbed.fedd;

import edu.calvevio.www.fedd_types.IDType;
import edu.calvevio.www.fedd_wsdl.FeddPortType;
import edu.calvevio.www.fedd_wsdl.FeddServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.xml.rpc.ServiceException;

import net.solnetix.isi.Fedid;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * This class interprets the return from fedd.
 */
public class FeddCommand {
  static {
    setUpSecurity();
  }

  /**
   * an internal helper class, used for experiment related stuff
   */
  static class ExperimentLabels {
    /**
     * The fed id
     */
    protected String fedid = null;

    /**
     * The local name
     */
    protected String localname = null;

    public ExperimentLabels(IDType[] experimentID) {
      for (IDType id : experimentID) {
        if (id.getLocalname() != null)
          localname = id.getLocalname();
        if (id.getFedid() != null) {
          byte[] rawFedid = id.getFedid();
          if (rawFedid != null) {
            Fedid f = new Fedid(rawFedid);
            if (f != null)
              fedid = f.toString().substring(6);
          }
        }
      }
    }

    String getFedid() {
      return fedid;
    }

    String getLocalname() {
      return localname;
    }
  }

  /**
   * Point the SSL system properties at the keystore file. The server's
   * certificate is checked by the default trust managers against the trust
   * store of the JVM (javax.net.ssl.trustStore).
   */
  public static void setUpSecurity() {
    // Steal the workspace path for keystore file
    String keyStore = ResourcesPlugin.getWorkspace().getRoot().getLocation()
        + "/keystore";
    String keyStorePassword = System.getProperty("lorvivik.keystore.password",
        "importkey");
    System.setProperty("javax.net.ssl.keyStore", keyStore);
    // Key store password.
    System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
  }

  /**
   * Invalidate all cached client SSL sessions of the default context
   */
  public static void clearSSLSessionCache() {
    try {
      // Use default context
      SSLContext sctxt = SSLContext.getDefault();
      SSLSessionContext ssctxt = sctxt.getClientSessionContext();
      Enumeration<byte[]> e = ssctxt.getIds();
      while (e.hasMoreElements()) {
        SSLSession s = ssctxt.getSession(e.nextElement());
        s.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Get the Fedd portType from the requested server
   * 
   * @param url
   *          [in] the url to talk to
   * @return the port of the fedd service
   * @throws ServiceException
   * @throws MalformedURLException
   */
  public static FeddPortType getPort(String url) throws ServiceException,
      MalformedURLException {

    clearSSLSessionCache();
    // Get a locator to the service
    FeddServiceLocator service = new FeddServiceLocator();
    FeddPortType port = service.getfeddPort(new URL(url));
    return port;
  }
}
