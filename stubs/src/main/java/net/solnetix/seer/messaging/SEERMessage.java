// Stand-in for the SEER message (net.solnetix.seer.messaging.SEERMessage), written from its callers.
package net.solnetix.seer.messaging;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message between the client and the experiment's nodes: destination groups and docks, a content
 * type and the payload.
 */
public class SEERMessage implements Messenger.MessageObject {

	/** Content type of a YAML payload. */
	public static final byte YAML = 5;
	/** Content type of a plain text payload. */
	public static final byte TEXT = 1;

	/** The sending node, or null for a client. */
	private String src;
	/** The sending dock, or null. */
	private String srcDock;
	/** Destination groups. */
	private List<String> groups = new ArrayList<String>();
	/** Destination docks. */
	private List<String> docks = new ArrayList<String>();
	/** Content type of the payload. */
	private byte contentType;
	/** The payload. */
	private byte[] data = new byte[0];

	/**
	 * Adds a destination group.
	 *
	 * @param group the group
	 */
	public void addGroup(String group) {
		groups.add(group);
	}

	/**
	 * Adds a destination dock.
	 *
	 * @param dock the dock
	 */
	public void addDock(String dock) {
		docks.add(dock);
	}

	/**
	 * Sets the payload.
	 *
	 * @param type the content type ({@link #YAML}, {@link #TEXT})
	 * @param payload the payload bytes
	 */
	public void setData(byte type, byte[] payload) {
		this.contentType = type;
		this.data = payload;
	}

	/**
	 * Returns the content type.
	 *
	 * @return the content type
	 */
	public byte getContentType() {
		return contentType;
	}

	/**
	 * Returns the raw payload.
	 *
	 * @return the payload bytes
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Decodes the payload: YAML content gives its data, anything else its text.
	 *
	 * @return the decoded payload
	 */
	public Object getDecodedData() {
		if (contentType == YAML)
			return yaml.load(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Tells whether a dock is among the destinations.
	 *
	 * @param dock the dock
	 * @return true if the message is sent to it
	 */
	public boolean containsDestDock(String dock) {
		return docks.contains(dock);
	}

	/**
	 * Returns the destination groups.
	 *
	 * @return the groups
	 */
	public List<String> getDstGroups() {
		return groups;
	}

	/**
	 * Returns the destination docks.
	 *
	 * @return the docks
	 */
	public List<String> getDstDocks() {
		return docks;
	}

	/**
	 * Returns the sending node.
	 *
	 * @return the node, or null
	 */
	public String getSrc() {
		return src;
	}

	/**
	 * Sets the sender.
	 *
	 * @param node the sending node
	 * @param dock the sending dock
	 */
	public void setSource(String node, String dock) {
		this.src = node;
		this.srcDock = dock;
	}

	/**
	 * Encodes the message for the wire.
	 *
	 * @return the message as a map
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("type", "message");
		m.put("src", src);
		m.put("srcdock", srcDock);
		m.put("groups", groups);
		m.put("docks", docks);
		m.put("contenttype", (int) contentType);
		m.put("data", data);
		return m;
	}

	/**
	 * Decodes a message from the wire.
	 *
	 * @param m the map written by {@link #toMap()}
	 * @return the message
	 */
	@SuppressWarnings("unchecked")
	public static SEERMessage fromMap(Map<String, Object> m) {
		SEERMessage msg = new SEERMessage();
		msg.src = (String) m.get("src");
		msg.srcDock = (String) m.get("srcdock");
		msg.groups = new ArrayList<String>((List<String>) m.get("groups"));
		msg.docks = new ArrayList<String>((List<String>) m.get("docks"));
		msg.contentType = ((Number) m.get("contenttype")).byteValue();
		msg.data = (byte[]) m.get("data");
		return msg;
	}

	/**
	 * Describes the message.
	 *
	 * @return a short text
	 */
	@Override
	public String toString() {
		return "SEERMessage[from " + src + "/" + srcDock + " to " + groups + "/" + docks + "]";
	}
}
