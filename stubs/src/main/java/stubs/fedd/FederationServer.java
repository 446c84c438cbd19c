// Stand-in for the remote federation service (fedd): a local HTTPS SOAP server keeping experiments in memory.
package stubs.fedd;

import edu.calvevio.www.fedd_types.CreateRequestType;
import edu.calvevio.www.fedd_types.CreateResponseType;
import edu.calvevio.www.fedd_types.ExperimentDescriptionType;
import edu.calvevio.www.fedd_types.IDType;
import edu.calvevio.www.fedd_types.InfoRequestType;
import edu.calvevio.www.fedd_types.InfoResponseType;
import edu.calvevio.www.fedd_types.MultiInfoResponseType;
import edu.calvevio.www.fedd_types.NewRequestType;
import edu.calvevio.www.fedd_types.NewResponseType;
import edu.calvevio.www.fedd_types.StatusType;
import edu.calvevio.www.fedd_types.TerminateRequestType;
import edu.calvevio.www.fedd_types.TerminateResponseType;
import edu.calvevio.www.fedd_wsdl.SoapCodec;
import edu.calvevio.www.topdl.AttributeType;
import edu.calvevio.www.topdl.ComputerType;
import edu.calvevio.www.topdl.ElementType;
import edu.calvevio.www.topdl.InterfaceType;
import edu.calvevio.www.topdl.OperatingsystemType;
import edu.calvevio.www.topdl.SubstrateType;
import edu.calvevio.www.topdl.TopologyType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import net.solnetix.abac.Credential;
import net.solnetix.abac.Identity;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509Attribute;
import org.bouncycastle.x509.X509V2AttributeCertificate;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.w3c.dom.Element;

/**
 * A local federation service. It listens over HTTPS on this machine with a self-signed certificate
 * made at its start, asks for (does not require) the caller's certificate, and answers New, Create,
 * Info, MultiInfo and Terminate from experiments it keeps in memory. A caller is known by its
 * certificate's key id (none when it sends no certificate) and sees only its own experiments.
 * Create checks the delegation credential, takes the topdl topology of the request, gives each
 * computer a local name and each interface an address, adds a {@code control} computer and makes
 * the experiment active. With a state folder it keeps there, for each active experiment, a file
 * {@code <experiment>.txt} of its computers' interfaces, one line per computer:
 * {@code <name> [<ip4_address> <substrate>]...}; the control-node stand-in reads it.
 * <p>
 * Start: {@code java stubs.fedd.FederationServer [port [certificate.pem [state folder]]]} (port 0 or
 * none: a free one); it prints its URL and writes its certificate to the PEM file when one is named.
 */
public class FederationServer {
	/** The project the computers' local names are under. */
	private static final String PROJECT = "Deter";
	/** The key store password of the server's key (in memory only). */
	private static final char[] PASSWORD = "fedd".toCharArray();
	private final HttpsServer http;
	private final X509Certificate certificate;
	private final Map<String, Experiment> experiments = new LinkedHashMap<String, Experiment>();
	private final SecureRandom random = new SecureRandom();
	/** The folder of the active experiments' interface files, or null. */
	private final Path state;

	/**
	 * One experiment the service holds.
	 */
	private static class Experiment {
		private final String localname;
		private final byte[] fedid;
		private final String owner;
		private StatusType status = StatusType.empty;
		private TopologyType topology;

		/**
		 * A new, empty experiment.
		 * @param localname its name
		 * @param fedid its fedid
		 * @param owner the key id of the caller who made it
		 */
		Experiment(String localname, byte[] fedid, String owner) {
			this.localname = localname;
			this.fedid = fedid;
			this.owner = owner;
		}

		/** @return its ids: one IDType with the local name and the fedid */
		IDType[] ids() {
			return new IDType[] { new IDType(null, fedid, null, localname, null) };
		}
	}

	/**
	 * A request the service refuses; it answers with a fault.
	 */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * A refusal.
		 * @param message the fault string
		 */
		Refusal(String message) {
			super(message);
		}
	}

	/**
	 * Makes the certificate and starts listening, without a state folder.
	 * @param host the address to listen on (a loopback address)
	 * @param port the port, or 0 for a free one
	 * @throws Exception when the certificate or the listener cannot be made
	 */
	public FederationServer(String host, int port) throws Exception {
		this(host, port, null);
	}

	/**
	 * Makes the certificate and starts listening.
	 * @param host the address to listen on (a loopback IP address; the certificate names it)
	 * @param port the port, or 0 for a free one
	 * @param state the folder for the active experiments' interface files (made when missing), or null
	 * @throws Exception when the certificate or the listener cannot be made
	 */
	public FederationServer(String host, int port, Path state) throws Exception {
		this.state = state;
		if (state != null) {
			Files.createDirectories(state);
		}
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setIssuerDN(new X500Principal("CN=" + host));
		gen.setSubjectDN(new X500Principal("CN=" + host));
		// HTTPS clients match an address only against the certificate's subjectAltName.
		gen.addExtension(X509Extensions.SubjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.iPAddress, host)));
		long now = System.currentTimeMillis();
		gen.setNotBefore(new Date(now - 24L * 60 * 60 * 1000));
		gen.setNotAfter(new Date(now + 365L * 24 * 60 * 60 * 1000));
		gen.setSerialNumber(BigInteger.valueOf(now));
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		certificate = gen.generate(kp.getPrivate(), "BC");

		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setKeyEntry("fedd", kp.getPrivate(), PASSWORD, new Certificate[] { certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), new TrustManager[] { new AnyClient() }, null);

		http = HttpsServer.create(new InetSocketAddress(host, port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sp = getSSLContext().getDefaultSSLParameters();
				sp.setWantClientAuth(true);
				params.setSSLParameters(sp);
			}
		});
		http.createContext("/", this::handle);
		http.start();
	}

	/** @return the service's URL, e.g. https://127.0.0.1:23235 */
	public String getURL() {
		return "https://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
	}

	/** @return the server's self-signed certificate */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/** Stops listening. */
	public void stop() {
		http.stop(0);
	}

	/**
	 * Answers one SOAP call.
	 * @param ex the exchange
	 * @throws java.io.IOException when the answer cannot be sent
	 */
	private void handle(HttpExchange ex) throws java.io.IOException {
		String answer;
		int status = 200;
		try {
			Element req = SoapCodec.readBody(ex.getRequestBody());
			String caller = caller(ex);
			String op = req.getLocalName();
			Object resp;
			synchronized (experiments) {
				if ("New".equalsIgnoreCase(op)) {
					resp = newExperiment(SoapCodec.decode(req, NewRequestType.class), caller);
				} else if ("Create".equalsIgnoreCase(op)) {
					resp = create(SoapCodec.decode(req, CreateRequestType.class), caller);
				} else if ("Info".equalsIgnoreCase(op)) {
					resp = info(SoapCodec.decode(req, InfoRequestType.class), caller);
				} else if ("MultiInfo".equalsIgnoreCase(op)) {
					resp = multiInfo(caller);
				} else if ("Terminate".equalsIgnoreCase(op)) {
					resp = terminate(SoapCodec.decode(req, TerminateRequestType.class), caller);
				} else {
					throw new Refusal("Unknown operation " + op);
				}
			}
			answer = SoapCodec.envelope(op + "Response", resp);
		} catch (Refusal e) {
			status = 500;
			answer = SoapCodec.fault("Client", e.getMessage());
		} catch (Exception e) {
			status = 500;
			answer = SoapCodec.fault("Server", e.toString());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Who calls: the key id of the certificate the caller sent.
	 * @param ex the exchange
	 * @return the key id, or "" when the caller sent no certificate
	 */
	private static String caller(HttpExchange ex) {
		try {
			Certificate[] chain = ((HttpsExchange) ex).getSSLSession().getPeerCertificates();
			return Identity.keyID((X509Certificate) chain[0]);
		} catch (SSLPeerUnverifiedException e) {
			return "";
		}
	}

	/**
	 * New: an empty experiment with the requested name (made unique) and a fresh fedid.
	 * @param req the request
	 * @param caller the caller's key id
	 * @return the experiment's ids
	 * @throws Exception when no fedid can be made
	 */
	private NewResponseType newExperiment(NewRequestType req, String caller) throws Exception {
		String wanted = req.getExperimentID() != null && req.getExperimentID().getLocalname() != null
				? req.getExperimentID().getLocalname() : "experiment";
		String name = wanted;
		for (int i = 1; experiments.containsKey(name); i++) {
			name = wanted + "-" + i;
		}
		byte[] seed = new byte[32];
		random.nextBytes(seed);
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(name.getBytes(StandardCharsets.UTF_8));
		Experiment e = new Experiment(name, sha.digest(seed), caller);
		experiments.put(name, e);
		return new NewResponseType(e.ids(), e.status);
	}

	/**
	 * Create: checks the credentials, allocates the topology and makes the experiment active.
	 * @param req the request
	 * @param caller the caller's key id
	 * @return the experiment's ids
	 * @throws Exception when the request is refused
	 */
	private CreateResponseType create(CreateRequestType req, String caller) throws Exception {
		Experiment e = find(req.getExperimentID(), caller);
		if (!e.status.equals(StatusType.empty)) {
			throw new Refusal("Experiment " + e.localname + " is already " + e.status.getValue());
		}
		checkDelegation(req.getCredential(), e, caller);
		TopologyType topology = req.getExperimentdescription() == null ? null
				: req.getExperimentdescription().getTopdldescription();
		if (topology == null) {
			throw new Refusal("Only topdl experiment descriptions are supported");
		}
		e.topology = allocate(topology, e.localname);
		e.status = StatusType.active;
		writeInterfaces(e);
		return new CreateResponseType(e.ids(), e.status);
	}

	/**
	 * Checks that the credentials let the experiment act for the caller: the first is the
	 * caller's self-signed certificate, the second an attribute certificate it signed saying
	 * "&lt;caller&gt;.acting_for&lt;-&lt;experiment fedid&gt;".
	 * @param credentials the DER credentials
	 * @param e the experiment
	 * @param caller the caller's key id ("" when it sent no certificate)
	 * @throws Exception when they do not
	 */
	private static void checkDelegation(byte[][] credentials, Experiment e, String caller) throws Exception {
		if (credentials == null || credentials.length < 2) {
			throw new Refusal("Create needs the caller's certificate and a delegation credential");
		}
		X509Certificate user = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(credentials[0]));
		user.verify(user.getPublicKey());
		String userID = Identity.keyID(user);
		if (!caller.isEmpty() && !caller.equals(userID)) {
			throw new Refusal("The credential's certificate is not the caller's");
		}
		X509V2AttributeCertificate delegation = new X509V2AttributeCertificate(credentials[1]);
		delegation.verify(user.getPublicKey(), "BC");
		delegation.checkValidity();
		X509Attribute[] attributes = delegation.getAttributes(Credential.OID);
		String said = attributes == null || attributes.length == 0 ? ""
				: ((DERString) attributes[0].getValues()[0]).getString();
		if (!said.equals(userID + ".acting_for<-" + hex(e.fedid))) {
			throw new Refusal("The credential does not let experiment " + e.localname + " act for the caller");
		}
	}

	/**
	 * Allocates a topology: each computer gets a local name and an operating system when it names
	 * none, each interface an ip4_address (one subnet 10.x.y.0/24 per substrate), and a control
	 * computer is added.
	 * @param topology the requested topology (changed in place)
	 * @param exp the experiment's local name
	 * @return the allocated topology
	 * @throws Refusal when an interface names no substrate of the topology
	 */
	private static TopologyType allocate(TopologyType topology, String exp) throws Refusal {
		Map<String, Integer> subnets = new HashMap<String, Integer>();
		Map<String, Integer> hosts = new HashMap<String, Integer>();
		for (SubstrateType s : topology.getSubstrates()) {
			subnets.put(s.getName(), subnets.size() + 1);
		}
		List<ElementType> elements = new ArrayList<ElementType>(Arrays.asList(topology.getElements()));
		boolean control = false;
		for (ElementType el : elements) {
			ComputerType c = el.getComputer();
			if (c == null) {
				continue;
			}
			control |= "control".equalsIgnoreCase(c.getName());
			place(c, exp);
			InterfaceType[] interfaces = c.get_interface();
			for (int i = 0; i < interfaces.length; i++) {
				InterfaceType itf = interfaces[i];
				String sub = itf.getSubstrate().length > 0 ? itf.getSubstrate()[0] : null;
				Integer subnet = subnets.get(sub);
				if (subnet == null) {
					throw new Refusal("Interface " + i + " of " + c.getName() + " names no substrate of the topology");
				}
				int host = hosts.merge(sub, 1, Integer::sum);
				if (itf.getName() == null) {
					itf.setName("inf" + i);
				}
				List<AttributeType> attrs = new ArrayList<AttributeType>();
				for (AttributeType a : itf.getAttribute()) {
					if (!"ip4_address".equals(a.getAttribute())) {
						attrs.add(a);
					}
				}
				attrs.add(attribute("ip4_address", "10." + (subnet >> 8) + "." + (subnet & 255) + "." + host));
				itf.setAttribute(attrs.toArray(new AttributeType[0]));
			}
		}
		if (!control) {
			ComputerType c = new ComputerType();
			c.setName("control");
			c.setAttribute(new AttributeType[0]);
			c.set_interface(new InterfaceType[0]);
			place(c, exp);
			ElementType el = new ElementType();
			el.setComputer(c);
			elements.add(el);
		}
		topology.setElements(elements.toArray(new ElementType[0]));
		return topology;
	}

	/**
	 * Gives a computer its local name ({@code <name>.<experiment>.Deter}) and an operating system
	 * when it names none.
	 * @param c the computer
	 * @param exp the experiment's local name
	 */
	private static void place(ComputerType c, String exp) {
		c.setLocalname(new String[] { c.getName() + "." + exp + "." + PROJECT });
		if (c.getOs() == null || c.getOs().length == 0 || c.getOs()[0].getName() == null) {
			c.setOs(new OperatingsystemType[] { new OperatingsystemType("Linux") });
		}
	}

	/**
	 * Writes an active experiment's interface file to the state folder, when there is one: a line
	 * per computer, its name followed by each interface's ip4_address and substrate.
	 * @param e the experiment
	 * @throws IOException when the file cannot be written
	 */
	private void writeInterfaces(Experiment e) throws IOException {
		if (state == null) {
			return;
		}
		List<String> lines = new ArrayList<String>();
		for (ElementType el : e.topology.getElements()) {
			ComputerType c = el.getComputer();
			if (c == null) {
				continue;
			}
			StringBuilder line = new StringBuilder(c.getName());
			for (InterfaceType itf : c.get_interface()) {
				for (AttributeType a : itf.getAttribute()) {
					if ("ip4_address".equals(a.getAttribute())) {
						line.append(' ').append(a.getValue()).append(' ').append(itf.getSubstrate()[0]);
					}
				}
			}
			lines.add(line.toString());
		}
		Files.write(state.resolve(e.localname + ".txt"), lines, StandardCharsets.UTF_8);
	}

	/**
	 * A topdl attribute.
	 * @param key its name
	 * @param value its value
	 * @return the attribute
	 */
	private static AttributeType attribute(String key, String value) {
		AttributeType a = new AttributeType();
		a.setAttribute(key);
		a.setValue(value);
		return a;
	}

	/**
	 * Info: the state of one experiment, with its topology when asked and allocated.
	 * @param req the request
	 * @param caller the caller's key id
	 * @return the state
	 * @throws Refusal when the caller has no such experiment
	 */
	private InfoResponseType info(InfoRequestType req, String caller) throws Refusal {
		Experiment e = find(req.getExperiment(), caller);
		ExperimentDescriptionType description = req.isWithDescription() && e.topology != null
				? new ExperimentDescriptionType(null, e.topology) : null;
		return new InfoResponseType(e.ids(), e.status, description);
	}

	/**
	 * MultiInfo: the state of each of the caller's experiments.
	 * @param caller the caller's key id
	 * @return the states
	 */
	private MultiInfoResponseType multiInfo(String caller) {
		List<InfoResponseType> l = new ArrayList<InfoResponseType>();
		for (Experiment e : experiments.values()) {
			if (e.owner.equals(caller)) {
				l.add(new InfoResponseType(e.ids(), e.status, null));
			}
		}
		return new MultiInfoResponseType(l.toArray(new InfoResponseType[0]));
	}

	/**
	 * Terminate: releases and forgets an experiment, and removes its interface file.
	 * @param req the request
	 * @param caller the caller's key id
	 * @return the experiment's id
	 * @throws Refusal when the caller has no such experiment
	 * @throws IOException when its interface file cannot be removed
	 */
	private TerminateResponseType terminate(TerminateRequestType req, String caller) throws Refusal, IOException {
		Experiment e = find(req.getExperiment(), caller);
		experiments.remove(e.localname);
		if (state != null) {
			Files.deleteIfExists(state.resolve(e.localname + ".txt"));
		}
		return new TerminateResponseType(e.ids()[0]);
	}

	/**
	 * The caller's experiment the id names (by local name).
	 * @param id the id
	 * @param caller the caller's key id
	 * @return the experiment
	 * @throws Refusal when the caller has no such experiment
	 */
	private Experiment find(IDType id, String caller) throws Refusal {
		String name = id == null ? null : id.getLocalname();
		Experiment e = experiments.get(name);
		if (e == null || !e.owner.equals(caller)) {
			throw new Refusal("No such experiment: " + name);
		}
		return e;
	}

	/**
	 * Bytes in lower-case hex.
	 * @param bytes the bytes
	 * @return the hex text
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * A trust manager accepting any client certificate (the service only reads its key).
	 */
	private static class AnyClient implements X509TrustManager {
		/** Accepts. @param chain ignored @param authType ignored */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		/** Accepts. @param chain ignored @param authType ignored */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		/** @return no issuers: the client may send any certificate */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * Starts the service on 127.0.0.1.
	 * @param args [0] the port (default 0: a free one), [1] a file to write the certificate to (PEM),
	 *        [2] the state folder for the active experiments' interface files
	 * @throws Exception when it cannot start
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		FederationServer server = new FederationServer("127.0.0.1", port, args.length > 2 ? Paths.get(args[2]) : null);
		if (args.length > 1) {
			try (FileWriter w = new FileWriter(args[1])) {
				PEMWriter pw = new PEMWriter(w);
				pw.writeObject(server.getCertificate());
				pw.flush();
			}
		}
		System.out.println("Federation service stand-in listening on " + server.getURL());
	}
}
