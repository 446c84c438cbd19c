// Stand-in for the SEER TCP messaging client (net.solnetix.seer.messaging.ClientConnection), written from its callers.
package net.solnetix.seer.messaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A messenger speaking to the control node over TCP (see {@link Transport}). A reader thread
 * queues what arrives; {@link #nextMessage} takes from that queue.
 */
public class ClientConnection implements Messenger {

	/** Longest wait for the service's welcome, in milliseconds. */
	private static final int HELLO_TIMEOUT = 10000;

	/** The connection. */
	private Socket socket;
	/** Frames to the service. */
	private DataOutputStream out;
	/** Received objects not yet taken. */
	private final LinkedList<MessageObject> queue = new LinkedList<MessageObject>();
	/** Set when the connection ended. */
	private volatile boolean closed;

	/**
	 * Connects and introduces the client; fails unless the service answers.
	 *
	 * @param clientName the name the client is known by
	 * @param host the service's host
	 * @param port the service's port
	 * @throws MessagingException if no service answers
	 */
	public void connect(String clientName, String host, int port) throws MessagingException {
		try {
			socket = new Socket(host, port);
			socket.setSoTimeout(HELLO_TIMEOUT);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Map<String, Object> hello = frame("hello");
			hello.put("name", clientName);
			Transport.write(out, hello);
			Map<String, Object> answer = Transport.read(in);
			if (!"welcome".equals(answer.get("type")))
				throw new IOException("Unexpected answer " + answer.get("type"));
			socket.setSoTimeout(0);
			Thread reader = new Thread("messaging-reader-" + clientName) {
				public void run() {
					readLoop(in);
				}
			};
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			disconnect();
			throw new MessagingException("Cannot connect to messaging service at " + host + ":" + port + ": " + e);
		}
	}

	/**
	 * Queues received frames until the connection ends.
	 *
	 * @param in the connection's input
	 */
	private void readLoop(DataInputStream in) {
		try {
			while (true) {
				Map<String, Object> f = Transport.read(in);
				MessageObject obj = null;
				if ("message".equals(f.get("type")))
					obj = SEERMessage.fromMap(f);
				else if ("buildstatus".equals(f.get("type")))
					obj = new BuildStatus((String) f.get("group"));
				else if ("status".equals(f.get("type")))
					obj = new MessageStatus((String) f.get("status"));
				if (obj != null) {
					synchronized (queue) {
						queue.add(obj);
						queue.notifyAll();
					}
				}
			}
		} catch (IOException e) {
			// end of the connection
		} finally {
			synchronized (queue) {
				closed = true;
				queue.notifyAll();
			}
		}
	}

	/**
	 * Makes an empty frame of a type.
	 *
	 * @param type the frame type
	 * @return the frame's map
	 */
	private static Map<String, Object> frame(String type) {
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("type", type);
		return f;
	}

	/**
	 * Sends a frame.
	 *
	 * @param f the frame
	 * @throws MessagingException if the connection is gone
	 */
	private void write(Map<String, Object> f) throws MessagingException {
		if (out == null || closed)
			throw new MessagingException("Not connected");
		try {
			Transport.write(out, f);
		} catch (IOException e) {
			throw new MessagingException("Send failed: " + e);
		}
	}

	@Override
	public void join(String group, String caller) throws MessagingException {
		Map<String, Object> f = frame("join");
		f.put("group", group);
		f.put("caller", caller);
		write(f);
	}

	@Override
	public void build(String group, List<String> nodes) throws MessagingException {
		Map<String, Object> f = frame("build");
		f.put("group", group);
		f.put("nodes", nodes);
		write(f);
	}

	@Override
	public void send(SEERMessage msg, DeliveryRequest[] requests) throws MessagingException {
		write(msg.toMap());
	}

	@Override
	public MessageObject nextMessage(boolean block, int timeoutMs, Class<?> filter) throws MessagingException {
		long until = System.currentTimeMillis() + Math.max(0, timeoutMs);
		synchronized (queue) {
			while (true) {
				for (Iterator<MessageObject> it = queue.iterator(); it.hasNext();) {
					MessageObject obj = it.next();
					if (filter == null || filter.isInstance(obj)) {
						it.remove();
						return obj;
					}
				}
				if (closed)
					throw new MessagingException("Connection to messaging service closed");
				long left = until - System.currentTimeMillis();
				if (!block || left <= 0)
					return null;
				try {
					queue.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	/**
	 * Closes the connection.
	 */
	public void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
