// Stand-in for an experiment's control node: the SEER messaging service and the agents on the experiment's nodes.
package stubs.control;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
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
 * <p>
 * Usage: {@code java stubs.control.ControlNode [port]} (default 18808).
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

	/**
	 * Opens the listening socket.
	 *
	 * @param port the port, 0 for any free one
	 * @throws IOException if it cannot be opened
	 */
	public ControlNode(int port) throws IOException {
		server = new ServerSocket(port);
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
	 * @param args optional port
	 * @throws Exception if the port cannot be opened
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18808;
		ControlNode node = new ControlNode(port);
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
		/** counters: totals of the last report. */
		long[] reported = new long[2];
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
		/** Packet and byte totals on each node's interface. */
		private final Map<String, long[]> totals = new HashMap<String, long[]>();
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
				agent.reported = total(agent.node).clone();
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
		 * Sends a counters agent's report: the packets and bytes on its node's interface since the
		 * last one.
		 *
		 * @param agent the counters agent
		 * @param dstgroup the group to send to
		 */
		void report(Agent agent, String dstgroup) {
			synchronized (this) {
				long now = System.currentTimeMillis();
				advance(now);
				long[] t = total(agent.node);
				Map<String, Object> record = new LinkedHashMap<String, Object>();
				record.put("timestamp", now / 1000);
				record.put("packetcount", t[0] - agent.reported[0]);
				record.put("bytecount", t[1] - agent.reported[1]);
				agent.reported = t.clone();
				List<Object> records = new ArrayList<Object>();
				records.add(record);
				Map<String, Object> interfaces = new LinkedHashMap<String, Object>();
				interfaces.put(agent.node, records);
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
		 * Returns a node's interface totals, creating them.
		 *
		 * @param node the node
		 * @return packets and bytes
		 */
		long[] total(String node) {
			long[] t = totals.get(node);
			if (t == null) {
				t = new long[2];
				totals.put(node, t);
			}
			return t;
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
		 * running server the connection is refused (SYN and RST).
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
			long[] c = total(client.node);
			if (up.isEmpty()) {
				c[0] += 2;
				c[1] += 60 + 40;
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
			c[0] += upPackets + downPackets;
			c[1] += upBytes + downBytes;
			if (!server.equals(client.node)) {
				long[] s = total(server);
				s[0] += upPackets + downPackets;
				s[1] += upBytes + downBytes;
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
