// Stand-in for the SEER wire format: frames between ClientConnection and the control-node stand-in.
package net.solnetix.seer.messaging;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Frames on the messaging connection: a 4-byte length, then a YAML map whose "type" names the
 * request or answer (hello, welcome, join, build, buildstatus, message, status).
 */
public class Transport {

	/** Largest accepted frame. */
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	/**
	 * Writes one frame.
	 *
	 * @param out the stream
	 * @param frame the frame's map
	 * @throws IOException on a write failure
	 */
	public static void write(DataOutputStream out, Map<String, Object> frame) throws IOException {
		byte[] body = yaml.dump(frame);
		synchronized (out) {
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}
	}

	/**
	 * Reads one frame.
	 *
	 * @param in the stream
	 * @return the frame's map
	 * @throws IOException on end of stream or a bad frame
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> read(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > MAX_FRAME)
			throw new IOException("Bad frame length " + length);
		byte[] body = new byte[length];
		in.readFully(body);
		Object frame = yaml.load(body);
		if (!(frame instanceof Map))
			throw new IOException("Frame is not a map");
		return (Map<String, Object>) frame;
	}
}
