// Stand-in for an experiment's control node: the SEER messaging service and the agents on the experiment's nodes.
package stubs.control;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solnetix.seer.messaging.SEERMessage;
import net.solnetix.seer.messaging.Transport;
import net.solnetix.seer.messaging.yaml;

/**
 * Serves messaging clients over TCP (frames of {@link Transport}). Each client connection is one
 * orchestration session: it builds groups of nodes, loads agents on them and calls their methods.
 * The agents are simulated: web servers ({@code apache}), web clients ({@code http_wget}) that
 * fetch pages of random size at random intervals from the servers, and interface counters
 * ({@code counters}) that stream the packets and bytes those fetches put on each node's interface.
 * When the federation stand-in's state folder has an experiment file naming all the nodes of the
 * session's groups, the fetches are counted on each interface along the path between client and
 * server and reported by interface address; otherwise one total per node, under its name.
 * <p>
 * Usage: {@code java stubs.control.ControlNode [port [state folder]]} (default 18808).
 */
public class ControlNode {

	/** Largest TCP segment payload used to count packets. */
	static final int MSS = 1448;
	/** Header bytes of one TCP/IP packet. */
	static final int HEADER = 52;
	/** Bytes of an HTTP request. */
	static final int REQUEST = 120;
	/** Bytes of an HTTP response header. */
	static final int RESPONSE_HEADER = 200;

	/** The listening socket. */
	private final ServerSocket server;
	/** The federation stand-in's folder of experiment interface files, or null. */
	private final File state;

	/**
	 * Opens the listening socket, without a state folder.
	 *
	 * @param port the port, 0 for any free one
	 * @throws IOException if it cannot be opened
	 */
	public ControlNode(int port) throws IOException {
		this(port, null);
	}

	/**
	 * Opens the listening socket.
	 *
	 * @param port the port, 0 for any free one
	 * @param state the federation stand-in's folder of experiment interface files, or null
	 * @throws IOException if it cannot be opened
	 */
	public ControlNode(int port, File state) throws IOException {
		server = new ServerSocket(port);
		this.state = state;
	}

	/**
	 * Returns the port listened on.
	 *
	 * @return the port
	 */
	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Accepts clients on a background thread, one session thread each.
	 *
	 * @return the accepting thread
	 */
	public Thread start() {
		Thread acceptor = new Thread("control-accept") {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						Thread t = new Thread(new Session(s), "control-session");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return acceptor;
	}

	/**
	 * Stops accepting clients.
	 */
	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Runs the control node until killed.
	 *
	 * @param args optional port and state folder
	 * @throws Exception if the port cannot be opened
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18808;
		ControlNode node = new ControlNode(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("Control node stand-in listening on port " + node.getPort());
		node.start().join();
	}

	/**
	 * A simulated agent loaded on one node.
	 */
	static class Agent {
		/** Agent name. */
		String name;
		/** Agent code: apache, http_wget, counters or other. */
		String code;
		/** The node it runs on. */
		String node;
		/** Dock it listens on. */
		String dock;
		/** apache: serving; http_wget: fetching. */
		boolean running;
		/** http_wget: page size range in bytes. */
		double sizeMin, sizeMax;
		/** http_wget: interval range between fetches in seconds. */
		double intervalLow, intervalHigh;
		/** http_wget: server nodes. */
		List<String> servers = new ArrayList<String>();
		/** http_wget: time of the next fetch in ms. */
		long nextFetch;
		/** counters: the running stream. */
		ScheduledFuture<?> stream;
		/** counters: totals of the last report per counter name. */
		Map<String, long[]> reported = new HashMap<String, long[]>();
	}

	/**
	 * One client connection with its groups, agents and traffic.
	 */
	class Session implements Runnable {
		/** The client socket. */
		private final Socket socket;
		/** Frames to the client. */
		private DataOutputStream out;
		/** Groups and docks the client joined. */
		private final Set<String> joined = new LinkedHashSet<String>();
		/** Built groups. */
		private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		/** Agents per node and dock. */
		private final Map<String, Map<String, Agent>> agents = new TreeMap<String, Map<String, Agent>>();
		/** Packet and byte totals per counter name: interface address, or node name. */
		private final Map<String, long[]> totals = new HashMap<String, long[]>();
		/** Interface addresses with their substrates per node of the groups, or null when unknown. */
		private Map<String, Map<String, String>> topology;
		/** Runs the counter streams. */
		private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
		/** Random sizes and intervals. */
		private final Random random = new Random();

		/**
		 * Creates the session.
		 *
		 * @param socket the client socket
		 */
		Session(Socket socket) {
			this.socket = socket;
		}

		/**
		 * Reads and handles the client's frames until it disconnects.
		 */
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				while (true)
					handle(Transport.read(in));
			} catch (IOException e) {
				// client gone
			} finally {
				timer.shutdownNow();
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		/**
		 * Handles one frame.
		 *
		 * @param f the frame
		 * @throws IOException if an answer cannot be sent
		 */
		@SuppressWarnings("unchecked")
		synchronized void handle(Map<String, Object> f) throws IOException {
			String type = (String) f.get("type");
			if ("hello".equals(type)) {
				reply("welcome", null, null);
			} else if ("join".equals(type)) {
				joined.add((String) f.get("group"));
			} else if ("build".equals(type)) {
				String group = (String) f.get("group");
				groups.put(group, new ArrayList<String>((List<String>) f.get("nodes")));
				Set<String> nodes = new LinkedHashSet<String>();
				for (List<String> members : groups.values())
					nodes.addAll(members);
				topology = topology(nodes);
				reply("buildstatus", "group", group);
			} else if ("message".equals(type)) {
				deliver(SEERMessage.fromMap(f));
			}
		}

		/**
		 * Sends a frame with at most one field.
		 *
		 * @param type the frame type
		 * @param key the field, or null
		 * @param value its value
		 * @throws IOException on a write failure
		 */
		void reply(String type, String key, Object value) throws IOException {
			Map<String, Object> f = new HashMap<String, Object>();
			f.put("type", type);
			if (key != null)
				f.put(key, value);
			Transport.write(out, f);
		}

		/**
		 * Sends a message from a node to the client if it listens on one of its groups or docks.
		 *
		 * @param node the sending node
		 * @param dock the sending dock
		 * @param group the destination group
		 * @param dstDock the destination dock
		 * @param data the YAML payload
		 * @throws IOException on a write failure
		 */
		void emit(String node, String dock, String group, String dstDock, Object data) throws IOException {
			if (!joined.contains(group) && !joined.contains(dstDock))
				return;
			SEERMessage msg = new SEERMessage();
			msg.setSource(node, dock);
			msg.addGroup(group);
			msg.addDock(dstDock);
			msg.setData(SEERMessage.YAML, yaml.dump(data));
			Transport.write(out, msg.toMap());
		}

		/**
		 * Delivers a client's message to the agents of its destination nodes and docks.
		 *
		 * @param msg the message
		 * @throws IOException if an answer cannot be sent
		 */
		@SuppressWarnings("unchecked")
		void deliver(SEERMessage msg) throws IOException {
			Set<String> nodes = new LinkedHashSet<String>();
			for (String g : msg.getDstGroups()) {
				if ("__ALL__".equals(g)) {
					for (List<String> members : groups.values())
						nodes.addAll(members);
				} else if (groups.containsKey(g)) {
					nodes.addAll(groups.get(g));
				}
			}
			Object decoded = msg.getDecodedData();
			if (!(decoded instanceof Map)) {
				reply("status", "status", "not a method call: " + msg);
				return;
			}
			Map<String, Object> call = (Map<String, Object>) decoded;
			String method = (String) call.get("method");
			Map<String, Object> args = call.get("args") instanceof Map ? (Map<String, Object>) call.get("args")
					: new HashMap<String, Object>();
			for (String dock : msg.getDstDocks()) {
				for (String node : nodes) {
					if ("daemon".equals(dock)) {
						daemon(node, method, args);
					} else {
						Map<String, Agent> docks = agents.get(node);
						Agent agent = docks == null ? null : docks.get(dock);
						if (agent == null)
							reply("status", "status", "no agent on " + node + "/" + dock);
						else
							call(agent, method, args);
					}
				}
			}
		}

		/**
		 * Runs a method of a node's daemon.
		 *
		 * @param node the node
		 * @param method the method
		 * @param args its arguments
		 * @throws IOException if an answer cannot be sent
		 */
		void daemon(String node, String method, Map<String, Object> args) throws IOException {
			if (!"loadAgent".equals(method)) {
				reply("status", "status", "daemon on " + node + ": unknown method " + method);
				return;
			}
			Agent agent = new Agent();
			agent.name = (String) args.get("name");
			agent.code = (String) args.get("code");
			agent.dock = (String) args.get("dock");
			agent.node = node;
			Map<String, Agent> docks = agents.get(node);
			if (docks == null) {
				docks = new HashMap<String, Agent>();
				agents.put(node, docks);
			}
			docks.put(agent.dock, agent);
			Map<String, Object> trigger = new LinkedHashMap<String, Object>();
			trigger.put("event", "LoadComplete");
			trigger.put("name", agent.name);
			List<String> loaded = new ArrayList<String>();
			loaded.add(node);
			trigger.put("nodes", loaded);
			emit(node, "daemon", "trigger", "trigger", trigger);
		}

		/**
		 * Runs an agent method.
		 *
		 * @param agent the agent
		 * @param method the method
		 * @param args its arguments
		 * @throws IOException if an answer cannot be sent
		 */
		@SuppressWarnings("unchecked")
		void call(final Agent agent, String method, Map<String, Object> args) throws IOException {
			long now = System.currentTimeMillis();
			advance(now);
			if ("apache".equals(agent.code) && ("startServer".equals(method) || "stopServer".equals(method))) {
				agent.running = "startServer".equals(method);
			} else if ("http_wget".equals(agent.code) && "setConfiguration".equals(method)) {
				double[] sizes = range(args.get("sizes"));
				double[] interval = range(args.get("interval"));
				agent.sizeMin = sizes[0];
				agent.sizeMax = sizes[1];
				agent.intervalLow = interval[0];
				agent.intervalHigh = interval[1];
				agent.servers = new ArrayList<String>((List<String>) args.get("servers"));
			} else if ("http_wget".equals(agent.code) && ("startClient".equals(method) || "stopClient".equals(method))) {
				agent.running = "startClient".equals(method);
				agent.nextFetch = now + interval(agent);
			} else if ("counters".equals(agent.code) && "stream".equals(method)) {
				final String dstgroup = String.valueOf(args.get("dstgroups"));
				long period = args.get("period") instanceof Number ? ((Number) args.get("period")).longValue() : 5;
				if (agent.stream != null)
					agent.stream.cancel(false);
				agent.reported.clear();
				for (String name : names(agent.node))
					agent.reported.put(name, total(name).clone());
				agent.stream = timer.scheduleAtFixedRate(new Runnable() {
					public void run() {
						report(agent, dstgroup);
					}
				}, period, period, TimeUnit.SECONDS);
			} else if ("counters".equals(agent.code) && "stopstream".equals(method)) {
				if (agent.stream != null)
					agent.stream.cancel(false);
				agent.stream = null;
			} else {
				reply("status", "status", agent.name + " on " + agent.node + ": unknown method " + method);
			}
		}

		/**
		 * Sends a counters agent's report: the packets and bytes on each of its node's interfaces
		 * since the last one.
		 *
		 * @param agent the counters agent
		 * @param dstgroup the group to send to
		 */
		void report(Agent agent, String dstgroup) {
			synchronized (this) {
				long now = System.currentTimeMillis();
				advance(now);
				Map<String, Object> interfaces = new LinkedHashMap<String, Object>();
				for (String name : names(agent.node)) {
					long[] t = total(name);
					long[] last = agent.reported.getOrDefault(name, new long[2]);
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("timestamp", now / 1000);
					record.put("packetcount", t[0] - last[0]);
					record.put("bytecount", t[1] - last[1]);
					agent.reported.put(name, t.clone());
					List<Object> records = new ArrayList<Object>();
					records.add(record);
					interfaces.put(name, records);
				}
				Map<String, Object> types = new LinkedHashMap<String, Object>();
				types.put("counters", interfaces);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put(agent.node, types);
				try {
					emit(agent.node, agent.dock, dstgroup, "data", data);
				} catch (IOException e) {
					timer.shutdownNow();
				}
			}
		}

		/**
		 * Returns the totals of a counter, creating them.
		 *
		 * @param name the counter name: an interface address, or a node name
		 * @return packets and bytes
		 */
		long[] total(String name) {
			long[] t = totals.get(name);
			if (t == null) {
				t = new long[2];
				totals.put(name, t);
			}
			return t;
		}

		/**
		 * Returns the counter names of a node: its interface addresses when the topology is known,
		 * otherwise its name.
		 *
		 * @param node the node
		 * @return the names
		 */
		Set<String> names(String node) {
			return topology != null ? topology.get(node).keySet() : Collections.singleton(node);
		}

		/**
		 * Returns the counters a packet between two nodes passes: the interfaces along the shortest
		 * path over the substrates when the topology is known (none when there is no path),
		 * otherwise the two nodes.
		 *
		 * @param from the sending node
		 * @param to the receiving node
		 * @return the counter names
		 */
		List<String> path(String from, String to) {
			List<String> names = new ArrayList<String>();
			if (topology == null) {
				names.add(from);
				if (!to.equals(from))
					names.add(to);
				return names;
			}
			// breadth-first: each node reached keeps the node and substrate it was reached from
			Map<String, String[]> via = new HashMap<String, String[]>();
			via.put(from, null);
			Deque<String> queue = new ArrayDeque<String>();
			queue.add(from);
			while (!queue.isEmpty() && !via.containsKey(to)) {
				String node = queue.poll();
				for (String substrate : topology.getOrDefault(node, new HashMap<String, String>()).values()) {
					for (Map.Entry<String, Map<String, String>> next : topology.entrySet()) {
						if (!via.containsKey(next.getKey()) && next.getValue().containsValue(substrate)) {
							via.put(next.getKey(), new String[] { node, substrate });
							queue.add(next.getKey());
						}
					}
				}
			}
			if (!via.containsKey(to))
				return names;
			for (String node = to; via.get(node) != null; node = via.get(node)[0]) {
				String[] hop = via.get(node);
				names.add(address(node, hop[1]));
				names.add(address(hop[0], hop[1]));
			}
			return names;
		}

		/**
		 * Returns the address of a node's interface on a substrate.
		 *
		 * @param node the node
		 * @param substrate the substrate
		 * @return the address, or null
		 */
		String address(String node, String substrate) {
			for (Map.Entry<String, String> itf : topology.get(node).entrySet()) {
				if (itf.getValue().equals(substrate))
					return itf.getKey();
			}
			return null;
		}

		/**
		 * Plays every running client's fetches due up to a time.
		 *
		 * @param now the time in ms
		 */
		void advance(long now) {
			for (Map<String, Agent> docks : agents.values()) {
				for (Agent client : docks.values()) {
					if (!"http_wget".equals(client.code) || !client.running)
						continue;
					while (client.nextFetch <= now) {
						fetch(client);
						client.nextFetch += interval(client);
					}
				}
			}
		}

		/**
		 * Counts one page fetch of a client from a random running server of its list: the TCP
		 * handshake, request, response segments with their acknowledgements, and close. Without a
		 * running server the connection is refused (SYN and RST). Each counter along the path
		 * between client and server counts it.
		 *
		 * @param client the client agent
		 */
		void fetch(Agent client) {
			List<String> up = new ArrayList<String>();
			for (String s : client.servers) {
				for (Agent a : agents.getOrDefault(s, new HashMap<String, Agent>()).values()) {
					if ("apache".equals(a.code) && a.running)
						up.add(s);
				}
			}
			if (up.isEmpty()) {
				List<String> refused = client.servers.isEmpty() ? Collections.singletonList(client.node)
						: path(client.node, client.servers.get(random.nextInt(client.servers.size())));
				for (String name : refused) {
					long[] c = total(name);
					c[0] += 2;
					c[1] += 60 + 40;
				}
				return;
			}
			String server = up.get(random.nextInt(up.size()));
			long size = Math.round(client.sizeMin + random.nextDouble() * (client.sizeMax - client.sizeMin));
			long body = size + RESPONSE_HEADER;
			long segments = Math.max(1, (body + MSS - 1) / MSS);
			long acks = (segments + 1) / 2;
			long upPackets = 4 + acks;
			long upBytes = 60 + HEADER + (HEADER + REQUEST) + acks * HEADER + HEADER;
			long downPackets = 2 + segments;
			long downBytes = 60 + segments * HEADER + body + HEADER;
			for (String name : path(client.node, server)) {
				long[] c = total(name);
				c[0] += upPackets + downPackets;
				c[1] += upBytes + downBytes;
			}
		}

		/**
		 * Draws a client's next interval.
		 *
		 * @param client the client agent
		 * @return the interval in ms, at least 100
		 */
		long interval(Agent client) {
			double s = client.intervalLow + random.nextDouble() * (client.intervalHigh - client.intervalLow);
			return Math.max(100, Math.round(s * 1000));
		}
	}

	/**
	 * Reads the interfaces of some nodes from the newest experiment file of the state folder that
	 * names them all (lines {@code <node> [<address> <substrate>]...}).
	 *
	 * @param nodes the node names
	 * @return interface addresses with their substrates per node, or null when no file names them all
	 */
	Map<String, Map<String, String>> topology(Set<String> nodes) {
		File[] files = state == null ? null : state.listFiles();
		if (files == null)
			return null;
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		for (File file : files) {
			Map<String, Map<String, String>> topology = new HashMap<String, Map<String, String>>();
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					String[] cols = line.trim().split(" ");
					Map<String, String> interfaces = new LinkedHashMap<String, String>();
					for (int i = 1; i + 1 < cols.length; i += 2)
						interfaces.put(cols[i], cols[i + 1]);
					topology.put(cols[0], interfaces);
				}
			} catch (IOException e) {
				continue; // removed meanwhile
			}
			if (topology.keySet().containsAll(nodes))
				return topology;
		}
		return null;
	}

	/** Numbers in a range text such as "minmax(1000, 5000)". */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * Reads a range "minmax(low, high)"; a single number gives a fixed value.
	 *
	 * @param value the range text
	 * @return low and high
	 */
	static double[] range(Object value) {
		Matcher m = NUMBER.matcher(String.valueOf(value));
		List<Double> numbers = new ArrayList<Double>();
		while (m.find())
			numbers.add(Double.parseDouble(m.group()));
		if (numbers.isEmpty())
			return new double[] { 0, 0 };
		double low = numbers.get(0);
		double high = numbers.size() > 1 ? numbers.get(1) : low;
		return new double[] { Math.min(low, high), Math.max(low, high) };
	}
}
