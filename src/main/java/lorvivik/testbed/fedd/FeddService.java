package lorvivik.testbed.fedd;

import edu.calvevio.www.fedd_types.CreateRequestType;
import edu.calvevio.www.fedd_types.CreateResponseType;
import edu.calvevio.www.fedd_types.ExperimentDescriptionType;
import edu.calvevio.www.fedd_types.IDType;
import edu.calvevio.www.fedd_types.InfoRequestType;
import edu.calvevio.www.fedd_types.InfoResponseType;
import edu.calvevio.www.fedd_types.MultiInfoRequestType;
import edu.calvevio.www.fedd_types.MultiInfoResponseType;
import edu.calvevio.www.fedd_types.NewRequestType;
import edu.calvevio.www.fedd_types.NewResponseType;
import edu.calvevio.www.fedd_types.StatusType;
import edu.calvevio.www.fedd_types.TerminateRequestType;
import edu.calvevio.www.fedd_types.TerminateResponseType;
import edu.calvevio.www.fedd_wsdl.FeddPortType;
import edu.calvevio.www.topdl.AttributeType;
import edu.calvevio.www.topdl.ComputerType;
import edu.calvevio.www.topdl.ElementType;
import edu.calvevio.www.topdl.InterfaceType;
import edu.calvevio.www.topdl.TopologyType;

import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import net.solnetix.abac.Credential;
import net.solnetix.abac.Identity;
import net.solnetix.abac.Role;

import org.apache.axis.AxisFault;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * This class provides a wrapper around the fedd server. The user only needs to
 * call methods from this one class, without knowing the details about the
 * responses and requests and how to interpret them.
 * 
 */
public class FeddService extends FeddCommand {
  /**
   * the url of fedd server, from the system property lorvivik.fedd.url; defaults are:
   * "https://users.isi.solnetix.net:23235";
   * "https://www.emulab.net:23235";
   */
  private static String url = System.getProperty("lorvivik.fedd.url", "https://users.isi.solnetix.net:23235");

  /**
   * This method generates the keys both for the identity and the client
   * 
   * @param certPath
   *          [in] The certificate file
   * @param user
   *          [in] The common name for the new identity
   */
  public static void generateKeys(String certPath, String user) {

    // steal the workspace path for writing fedid.pem
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    String wsRoot = root.getLocation().toString();
    try {
      // Use MakeFedid to generate fedid.pem in the workspace root
      String[] args = { certPath, wsRoot + "/fedid.pem", user };
      MakeFedid.makeFedid(args);

      // Take the private key out of the certificate file and the
      // certificate out of fedid.pem

      KeyUtil.splitKey(certPath, wsRoot + "/fedid.pem", wsRoot
          + "/splitcert.pem", wsRoot + "/splitkey.pem");

      // Generate the der encoded cert and key
      String[][] commands = {
          { "openssl", "pkcs8", "-topk8", "-nocrypt", "-in",
              wsRoot + "/splitkey.pem", "-inform", "PEM", "-out",
              wsRoot + "/key.der", "-outform", "DER" },
          { "openssl", "x509", "-in", wsRoot + "/splitcert.pem",
              "-inform", "PEM", "-out", wsRoot + "/cert.der", "-outform", "DER" } };

      Runtime runtime = Runtime.getRuntime();
      for (int i = 0; i < commands.length; i++) {
        // run the command
        Process proc = runtime.exec(commands[i]);

        // get the outputs and print them in case the user want to check the
        // progress.
        BufferedReader in = new BufferedReader(new InputStreamReader(proc
            .getInputStream()));
        String line;
        while ((line = in.readLine()) != null) {
          System.out.println(line);
        }

        in.close();

        BufferedReader bre = new BufferedReader(new InputStreamReader(proc
            .getErrorStream()));
        while ((line = bre.readLine()) != null) {
          System.out.println(line);
        }
        bre.close();

        proc.waitFor();
      }
      
      // Now import the key into keystore
      String[] importParam = { wsRoot + "/key.der", wsRoot + "/cert.der", "fedd" };
      ImportKey.importKey(importParam);
      
      // The ImportKey output should be moved. The relative dir is from user.home
      String home = System.getProperty("user.home");
      String[] move = {"mv", home + "/keystore.ImportKey", wsRoot + "/keystore"};
      runtime.exec(move).waitFor();
      
      // Clean up some files
      String[] cleanup = {"rm", wsRoot + "/splitcert.pem", wsRoot + "/splitkey.pem",
          wsRoot + "/key.der", wsRoot + "/cert.der"};
      runtime.exec(cleanup);
      
      
      
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

  }

  /**
   * Get the list of active experiments for the user
   * 
   * @return the list of active experiments
   * @throws ServiceException
   * @throws MalformedURLException
   * @throws RemoteException
   */
  public static ArrayList<String> getMyActiveExperiments()
      throws ServiceException, MalformedURLException, RemoteException {
    MultiInfoRequestType req;
    MultiInfoResponseType resp = null;

    if (!keysExist())
      return null;

    FeddPortType port = getPort(url);

    req = new MultiInfoRequestType();
    try {
      resp = port.multiInfo(req);
    } catch (AxisFault fault) {
      // The request failed
      return null;
    }

    ArrayList<String> experiments = new ArrayList<String>();

    if (resp.getInfo() != null) {
      for (InfoResponseType i : resp.getInfo()) {
        ExperimentLabels el = new ExperimentLabels(i.getExperimentID());
        experiments.add(el.getLocalname());
      }
    }
    return experiments;
  }

  
  /**
   * Get the status of all experiments of the user
   * @return one line per experiment with name, fedid and status
   * @throws ServiceException
   * @throws MalformedURLException
   * @throws RemoteException
   */
  public static String getExperimentsStatus()
      throws ServiceException, MalformedURLException, RemoteException {
    MultiInfoRequestType req;
    MultiInfoResponseType resp = null;

    if (!keysExist())
      return "No keys. Generate keys first";

    FeddPortType port = getPort(url);

    req = new MultiInfoRequestType();
    try {
      resp = port.multiInfo(req);
    } catch (AxisFault fault) {
      return "Request failed: ";
    }
    if (resp.getInfo() != null) {
      String out = "";

      for (InfoResponseType i : resp.getInfo()) {
        ExperimentLabels el = new ExperimentLabels(i.getExperimentID());
        out += "\n" + el.getLocalname() + ":" + el.getFedid() + ":" + i.getExperimentStatus().getValue();
      }
      return out;
    }
    else
      return "No experiments";
  }

  /**
   * Create an experiment based on filePath, a file taken from the topology
   * creator, on the name of it, exptName
   * 
   * @param exptName
   *          [in]
   * @param filePath
   *          [in] a topdl file generated from the designer
   * @return the name of the created experiment or an error message
   * @throws ServiceException
   * @throws MalformedURLException
   * @throws RemoteException
   */
  public static String createExperiment(String exptName, String filePath)
      throws ServiceException, MalformedURLException, RemoteException {

    Experiment exp = Persistence.load(filePath);
    if (exp.getClouds().size() > 0) {
      return "Error: cannot create experiment with clouds";
    }
    // get the workspace root
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IPath wsRoot = root.getLocation();
    String fedid = wsRoot + "/fedid.pem";
    if (!keysExist())
      return "Error: Keys do not exist. Generate keys from menu";

    FeddPortType port = getPort(url);

    File topoFile = new File(filePath);
    Identity AbacID = null;
    byte[] nsContents = null;
    TopologyType topo = null;

    try {
      if ((topo = readTopdl(topoFile)) == null)
        nsContents = readNsFile(topoFile);
    } catch (IOException e) {
      return "Error: Cannot load topology file " + e;
    }
    try {
      AbacID = new Identity(new File(fedid));
    } catch (GeneralSecurityException e) {
      return "Error reading ABAC identity " + e + "\n" +
          "Make sure your certificate (in " + fedid + ") is self-signed";
    } catch (IOException e) {
      return "Error: Cannot load ABAC id from " + fedid + ": " + e;
    }

    NewRequestType newReq;
    NewResponseType newResp = null;
    newReq = new NewRequestType(null, new IDType(null, null, null, exptName,
        null), null);
    try {
      newResp = port._new(newReq);
    } catch (AxisFault f) {
      return "Error in New: " + f;
    }
    ExperimentLabels newLabels = new ExperimentLabels(newResp.getExperimentID());

    CreateRequestType createReq = new CreateRequestType(null,
        new ExperimentDescriptionType(nsContents, topo), null, new IDType(null,
            null, null, newLabels.getLocalname(), null), null);
    CreateResponseType createResp = null;

    // Get a fresh port for the create call
    port = getPort(url);
    try {
      Credential c = null;
      byte[][] ca = new byte[2][];
      ca[0] = AbacID.getCertificate().getEncoded();

      c = delegate(AbacID, newLabels.getFedid());

      ca[1] = c.cert().getEncoded();
      createReq.setCredential(ca);
    } catch (GeneralSecurityException e) {
      return "Error: Failed to delegate authority: " + e;
    } catch (IOException e) {
      return "Error: Failed to delegate authority: ?!!" + e;
    }

    try {
      createResp = port.create(createReq);
    } catch (AxisFault f) {
      return "Error in Create: " + f;
    }
    ExperimentLabels createLabels = new ExperimentLabels(
        createResp.getExperimentID());

    return createLabels.getLocalname();
  }

  /**
   * Get the topdl of the experiment
   * 
   * @param expName
   * @return the topology, or null if it is not available
   * @throws RemoteException
   * @throws MalformedURLException
   * @throws ServiceException
   */
  public static TopologyType getExperimentDescription(String expName)
      throws RemoteException, MalformedURLException, ServiceException {
    if (!keysExist())
      return null;

    FeddPortType port = getPort(url);

    InfoRequestType req = new InfoRequestType(
        new IDType(null, null, null, expName, null), true, true);
    InfoResponseType resp = null;

    try {
      resp = port.info(req);
    } catch (AxisFault f) {
      System.err.println("Error getting info: " + f);
      return null;
    }
    // check response ready
    if (!resp.getExperimentStatus().equals(StatusType.active)) {
      System.err.println("Experiment not active");
      return null;
    }
    TopologyType top = resp.getExperimentdescription().getTopdldescription();
    if (top == null) {
      System.err.println("Bad response: no Topdl");
      return null;
    }
    return top;
  }

  /**
   * Get the interface mapping information from the server
   * 
   * @param expName
   *          [in] the name of the experiment
   * @return for each node, the peer node or substrate mapped to its address
   * @throws MalformedURLException
   * @throws ServiceException
   * @throws RemoteException
   */
  public static HashMap<String, HashMap<String, String>> getInterfaces(
      String expName) throws MalformedURLException, ServiceException,
      RemoteException {

    if (!keysExist())
      return null;

    FeddPortType port = getPort(url);
    InfoRequestType req = new InfoRequestType(
        new IDType(null, null, null, expName, null), true, true);

    InfoResponseType resp = null;
    try {
      resp = port.info(req);
    } catch (AxisFault f) {
      System.err.println("Error getting info: " + f);
      return null;
    }

    // check response ready
    if (!resp.getExperimentStatus().equals(StatusType.active)) {
      System.err.println("Experiment not active");
      return null;
    }
    TopologyType top = resp.getExperimentdescription().getTopdldescription();
    if (top == null) {
      System.err.println("Bad response: no Topdl");
      return null;
    }

    // nodeToSubstrates keeps the relation from node to its substrates
    HashMap<String, HashMap<String, String>> nodeToSubstrates = new HashMap<String, HashMap<String, String>>();

    // substrateToNode keeps the relation from substrate to its nodes. Usually
    // it should have only two nodes in array because it connect two nodes.
    HashMap<String, ArrayList<String>> substrateToNodes = new HashMap<String, ArrayList<String>>();
    for (ElementType e : top.getElements()) {
      // only care about the computer element for now
      ComputerType c = e.getComputer();
      if (c != null) {
        String node = c.getName();
        // skip the control node
        if (!node.equalsIgnoreCase("control")) {

          HashMap<String, String> substrates = new HashMap<String, String>();
          if (c.get_interface() != null) {
            for (InterfaceType iface : c.get_interface()) {
              String sub = iface.getSubstrate()[0];
              // find the IP4_ADDRESS
              String address = new String();
              for (AttributeType attr : iface.getAttribute()) {
                if (attr.getAttribute().equals("ip4_address"))
                  address = attr.getValue();
              }
              substrates.put(sub, address);

              ArrayList<String> nodes;
              if (!substrateToNodes.containsKey(sub)) {
                nodes = new ArrayList<String>();
                substrateToNodes.put(sub, nodes);
              } else
                nodes = substrateToNodes.get(sub);
              nodes.add(node);
            }
          }
          nodeToSubstrates.put(node, substrates);
        }
      }
    }

    // Connections keeps the real connections between nodes
    HashMap<String, ArrayList<String>> conns = new HashMap<String, ArrayList<String>>();
    for (String sub : substrateToNodes.keySet()) {
      ArrayList<String> nodes = substrateToNodes.get(sub);
      if (nodes.size() == 2) {
        conns.put(sub, nodes);
      }
    }
    HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
    for (String node : nodeToSubstrates.keySet()) {
      HashMap<String, String> subs = new HashMap<String, String>();
      result.put(node, subs);
      for (String sub : nodeToSubstrates.get(node).keySet()) {
        String address = nodeToSubstrates.get(node).get(sub);
        if (conns.containsKey(sub)) {
          ArrayList<String> nodes = substrateToNodes.get(sub);
          if (nodes.get(0).equals(node))
            subs.put(nodes.get(1), address);
          else
            subs.put(nodes.get(0), address);
        } else
          subs.put(sub, address);
      }
    }
    return result;
  }

  /**
   * Read the whole .ns file into a byte array
   * 
   * @param f
   *          [in] the file for .ns
   * @return the contents of the file
   * @throws IOException
   */
  private static byte[] readNsFile(File f) throws IOException {
    byte[] buf = new byte[4096];
    byte[] rv = new byte[0];
    byte[] tmp;

    int r = 0;
    FileInputStream fs = new FileInputStream(f);

    while ((r = fs.read(buf)) != -1) {
      tmp = new byte[rv.length + r];
      System.arraycopy(rv, 0, tmp, 0, rv.length);
      System.arraycopy(buf, 0, tmp, rv.length, r);
      rv = tmp;
    }
    fs.close();
    return rv;
  }

  /**
   * Parse the file as topdl
   * 
   * @param f
   * @return the topology, or null if the file is not topdl
   * @throws IOException
   */
  private static TopologyType readTopdl(File f) throws IOException {
    try {
      ParseTopdl p = new ParseTopdl(new FileInputStream(f), "experiment");
      return p.getTopology();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Make a credential that lets dest act for id
   * 
   * @param id
   * @param dest
   * @return the signed credential
   * @throws IOException
   * @throws GeneralSecurityException
   */
  private static Credential delegate(Identity id, String dest)
      throws IOException, GeneralSecurityException {
    Credential c = new Credential(new Role(id.getKeyID() + ".acting_for"),
        new Role(dest));

    c.make_cert(id);
    return c;
  }

  /**
   * Terminate the experiment with name exptName. the force is used to decide
   * whether to force it or not.
   * 
   * @param exptName
   * @param force
   * @return a success or error message
   * @throws ServiceException
   * @throws MalformedURLException
   * @throws RemoteException
   */
  public static String terminate(String exptName, boolean force)
      throws ServiceException, MalformedURLException, RemoteException {
    if (!keysExist())
      return "Error: Keys do not exist. Generate keys from menu";

    TerminateRequestType req = new TerminateRequestType(new IDType(null, null,
        null, exptName, null), force);

    TerminateResponseType resp = null;
    FeddPortType port = getPort(url);
    try {
      resp = port.terminate(req);
    } catch (AxisFault f) {
      return "Error in Terminate: " + f;
    }

    return "Terminate success: " + resp.getExperiment().getLocalname();
  }

  /**
   * Check if the keys have been generated. This is necessary for experiment
   * creation.
   * 
   * @return true if both fedid.pem and the keystore exist
   * 
   */
  public static boolean keysExist() {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IPath wsRoot = root.getLocation();
    String fedid = wsRoot + "/fedid.pem";
    String keystore = wsRoot + "/keystore";
    File fedidFile = new File(fedid);
    File keystoreFile = new File(keystore);
    if (fedidFile.exists() && keystoreFile.exists())
      return true;
    return false;
  }

}
