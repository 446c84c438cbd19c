package lorvivik.topology.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import lorvivik.common.model.ModelElement;

/**
 * The contents of a topology editor: computers, LANs and clouds, and the connections between
 * them. The connections are those listed by the elements' ends, so deleting or re-linking
 * elements keeps getConnections up to date. Every element and connection carries an id unique in
 * the diagram (one namespace, since LAN and link ids both become substrate names and the layout
 * keys elements by id); one that arrives without an id or with a taken one gets a fresh id such
 * as "node3", "lan1", "cloud2" or "link4".
 */
public class TopologyDiagram extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Fired when an element is added; the new value is the element. */
	public static final String CHILD_ADDED_PROP = "TopologyDiagram.ChildAdded";
	/** Fired when an element is removed; the new value is the element. */
	public static final String CHILD_REMOVED_PROP = "TopologyDiagram.ChildRemoved";

	/** The computer name every export adds; no drawn element may take it. */
	private static final String CONTROL_ID = "control";
	/** Prefix of the ids given to unnamed connections. */
	private static final String LINK_PREFIX = "link";

	private String id;
	private List<NodeElement> nodes = new ArrayList<NodeElement>();
	private List<LanElement> lans = new ArrayList<LanElement>();
	private List<CloudElement> clouds = new ArrayList<CloudElement>();
	/** Next number tried for a generated id, by prefix; numbers only grow. */
	private HashMap<String, Integer> idCounters = new HashMap<String, Integer>();

	/**
	 * Makes an empty diagram.
	 *
	 * @param id the diagram's name, usually the file name without extension
	 */
	public TopologyDiagram(String id) {
		super();
		this.id = id;
	}

	/**
	 * Returns the diagram's name.
	 *
	 * @return the id given to the constructor
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the computers.
	 *
	 * @return the live list, in the order added
	 */
	public List<NodeElement> getNodes() {
		return nodes;
	}

	/**
	 * Returns the LANs.
	 *
	 * @return the live list, in the order added
	 */
	public List<LanElement> getLans() {
		return lans;
	}

	/**
	 * Returns the clouds.
	 *
	 * @return the live list, in the order added
	 */
	public List<CloudElement> getClouds() {
		return clouds;
	}

	/**
	 * Returns all elements: computers, then LANs, then clouds.
	 *
	 * @return a new list
	 */
	public List<TopologyElement> getElements() {
		ArrayList<TopologyElement> list = new ArrayList<TopologyElement>();
		list.addAll(nodes);
		list.addAll(lans);
		list.addAll(clouds);
		return list;
	}

	/**
	 * Returns every connection that starts or ends at an element of this diagram, each once.
	 *
	 * @return a new list
	 */
	public List<TopologyConnection> getConnections() {
		LinkedHashSet<TopologyConnection> set = new LinkedHashSet<TopologyConnection>();
		for (TopologyElement e : getElements()) {
			set.addAll(e.getSourceConnections());
			set.addAll(e.getTargetConnections());
		}
		return new ArrayList<TopologyConnection>(set);
	}

	/**
	 * Adds a computer, naming it first when its id is null, empty or taken.
	 *
	 * @param node the computer
	 * @return false when it is null or already in the diagram
	 */
	public boolean addNode(NodeElement node) {
		return addElement(node, nodes);
	}

	/**
	 * Adds a LAN, naming it first when its id is null, empty or taken.
	 *
	 * @param lan the LAN
	 * @return false when it is null or already in the diagram
	 */
	public boolean addLan(LanElement lan) {
		return addElement(lan, lans);
	}

	/**
	 * Adds a cloud, naming it first when its id is null, empty or taken.
	 *
	 * @param cloud the cloud
	 * @return false when it is null or already in the diagram
	 */
	public boolean addCloud(CloudElement cloud) {
		return addElement(cloud, clouds);
	}

	/**
	 * Removes a computer. Its connections are left alone: the caller (a delete command)
	 * disconnects them first and reconnects them on undo.
	 *
	 * @param node the computer
	 * @return false when it was not in the diagram
	 */
	public boolean removeNode(NodeElement node) {
		return removeElement(node, nodes);
	}

	/**
	 * Removes a LAN; see removeNode about its connections.
	 *
	 * @param lan the LAN
	 * @return false when it was not in the diagram
	 */
	public boolean removeLan(LanElement lan) {
		return removeElement(lan, lans);
	}

	/**
	 * Removes a cloud; see removeNode about its connections.
	 *
	 * @param cloud the cloud
	 * @return false when it was not in the diagram
	 */
	public boolean removeCloud(CloudElement cloud) {
		return removeElement(cloud, clouds);
	}

	/**
	 * Adds an element of the right kind (computer, LAN or cloud).
	 *
	 * @param element the element
	 * @return false when it is null, of no known kind or already in the diagram
	 */
	public boolean addElement(TopologyElement element) {
		if (element instanceof NodeElement) {
			return addNode((NodeElement) element);
		} else if (element instanceof LanElement) {
			return addLan((LanElement) element);
		} else if (element instanceof CloudElement) {
			return addCloud((CloudElement) element);
		}
		return false;
	}

	/**
	 * Removes an element of the right kind (computer, LAN or cloud); see removeNode.
	 *
	 * @param element the element
	 * @return false when it was not in the diagram
	 */
	public boolean removeElement(TopologyElement element) {
		if (element instanceof NodeElement) {
			return removeNode((NodeElement) element);
		} else if (element instanceof LanElement) {
			return removeLan((LanElement) element);
		} else if (element instanceof CloudElement) {
			return removeCloud((CloudElement) element);
		}
		return false;
	}

	/**
	 * Adds a connection: names it when its id is null, empty or taken, and connects it to its
	 * ends if it is not connected (redo after undo).
	 *
	 * @param conn a connection with two different ends
	 * @return false when it is null or cannot be connected (an end null or both ends the same)
	 */
	public boolean addConnection(TopologyConnection conn) {
		if (conn == null) {
			return false;
		}
		conn.reconnect();
		if (!conn.isConnected()) {
			return false;
		}
		if (!isFreeId(conn.getId(), conn)) {
			conn.setId(generateId(LINK_PREFIX));
		}
		return true;
	}

	/**
	 * Removes a connection by disconnecting it from its ends (it can be added again).
	 *
	 * @param conn the connection
	 * @return false when it is null or was not connected
	 */
	public boolean removeConnection(TopologyConnection conn) {
		if (conn == null || !conn.isConnected()) {
			return false;
		}
		conn.disconnect();
		return true;
	}

	/**
	 * Returns the first computer with this id.
	 *
	 * @param id the computer name
	 * @return the computer, or null
	 */
	public NodeElement getNodeById(String id) {
		for (NodeElement node : nodes) {
			if (node.getId() != null && node.getId().equals(id)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the first LAN with this id.
	 *
	 * @param id the LAN name
	 * @return the LAN, or null
	 */
	public LanElement getLanById(String id) {
		for (LanElement lan : lans) {
			if (lan.getId() != null && lan.getId().equals(id)) {
				return lan;
			}
		}
		return null;
	}

	/**
	 * Renames an element or connection of this diagram, refusing a name another element or
	 * connection has.
	 *
	 * @param element a TopologyElement or TopologyConnection
	 * @param newId the new name
	 * @return false when newId is null, empty or taken, or the element is of another kind
	 */
	public boolean setElementId(ModelElement element, String newId) {
		if (!isFreeId(newId, element)) {
			return false;
		}
		if (element instanceof TopologyElement) {
			((TopologyElement) element).setId(newId);
			return true;
		}
		if (element instanceof TopologyConnection) {
			((TopologyConnection) element).setId(newId);
			return true;
		}
		return false;
	}

	/**
	 * Tells whether the diagram can be written and run as an experiment: every element and
	 * connection has a non-empty id that no other one has, no element is named "control" (any
	 * case; that name is the testbed's control computer, which loading skips), and both ends of
	 * every connection are in the diagram. An empty diagram is valid.
	 *
	 * @return true when all rules hold
	 */
	public boolean validateAsExperiment() {
		List<TopologyElement> elements = getElements();
		ArrayList<String> ids = new ArrayList<String>();
		for (TopologyElement e : elements) {
			String eid = e.getId();
			if (eid == null || eid.isEmpty() || ids.contains(eid) || eid.equalsIgnoreCase(CONTROL_ID)) {
				return false;
			}
			ids.add(eid);
		}
		for (TopologyConnection c : getConnections()) {
			String cid = c.getId();
			if (cid == null || cid.isEmpty() || ids.contains(cid)) {
				return false;
			}
			ids.add(cid);
			if (!elements.contains(c.getSource()) || !elements.contains(c.getTarget())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds every element and connection of another diagram to this one. Elements keep their
	 * graph ids; one whose id is taken here is renamed, and so is a connection.
	 *
	 * @param other the diagram merged in; its elements then belong to this diagram too
	 */
	public void merge(TopologyDiagram other) {
		List<TopologyConnection> conns = other.getConnections();
		for (TopologyElement e : other.getElements()) {
			addElement(e);
		}
		for (TopologyConnection c : conns) {
			addConnection(c);
		}
	}

	/**
	 * Like merge, but an element of the other diagram with the id of an element of the same kind
	 * here is unified with it: its connections are moved to the element here and it is dropped.
	 * A connection that would then join an element to itself, or join two elements already joined,
	 * is dropped.
	 *
	 * @param other the diagram merged in
	 */
	public void mergeByNodeName(TopologyDiagram other) {
		List<TopologyConnection> conns = other.getConnections();
		HashMap<TopologyElement, TopologyElement> same = new HashMap<TopologyElement, TopologyElement>();
		for (TopologyElement e : other.getElements()) {
			TopologyElement mine = getElementById(e.getId());
			if (mine != null && mine.getClass() == e.getClass()) {
				same.put(e, mine);
			} else {
				addElement(e);
			}
		}
		for (TopologyConnection c : conns) {
			TopologyElement source = same.containsKey(c.getSource()) ? same.get(c.getSource()) : c.getSource();
			TopologyElement target = same.containsKey(c.getTarget()) ? same.get(c.getTarget()) : c.getTarget();
			c.disconnect();
			if (source != target && !joined(source, target)) {
				c.reconnect(source, target);
				addConnection(c);
			}
		}
	}

	/**
	 * Tells whether a connection already joins two elements, in either direction.
	 *
	 * @param a one element
	 * @param b the other element
	 * @return true when one of a's connections ends at b
	 */
	private boolean joined(TopologyElement a, TopologyElement b) {
		for (TopologyConnection c : a.getSourceConnections()) {
			if (c.getTarget() == b) {
				return true;
			}
		}
		for (TopologyConnection c : a.getTargetConnections()) {
			if (c.getSource() == b) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first element of any kind with this id.
	 *
	 * @param elementId the name
	 * @return the element, or null
	 */
	private TopologyElement getElementById(String elementId) {
		for (TopologyElement e : getElements()) {
			if (e.getId() != null && e.getId().equals(elementId)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Names an element when needed, adds it to its list and tells the listeners.
	 *
	 * @param element the element
	 * @param list the list of its kind
	 * @return false when it is null or already in the list
	 */
	private <T extends TopologyElement> boolean addElement(T element, List<T> list) {
		if (element == null || list.contains(element)) {
			return false;
		}
		if (!isFreeId(element.getId(), element)) {
			element.setId(generateId(element.getIdPrefix()));
		}
		list.add(element);
		firePropertyChange(CHILD_ADDED_PROP, null, element);
		return true;
	}

	/**
	 * Removes an element from its list and tells the listeners.
	 *
	 * @param element the element
	 * @param list the list of its kind
	 * @return false when it was not in the list
	 */
	private <T extends TopologyElement> boolean removeElement(T element, List<T> list) {
		if (element != null && list.remove(element)) {
			firePropertyChange(CHILD_REMOVED_PROP, null, element);
			return true;
		}
		return false;
	}

	/**
	 * Tells whether an id may be given to an object: it is not null or empty and no other element
	 * or connection of the diagram has it.
	 *
	 * @param candidate the id
	 * @param owner the object that would take it (its own id does not count as taken)
	 * @return true when free
	 */
	private boolean isFreeId(String candidate, Object owner) {
		if (candidate == null || candidate.isEmpty()) {
			return false;
		}
		for (TopologyElement e : getElements()) {
			if (e != owner && candidate.equals(e.getId())) {
				return false;
			}
		}
		for (TopologyConnection c : getConnections()) {
			if (c != owner && candidate.equals(c.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a free id made of a prefix and the next unused number, e.g. "node3".
	 *
	 * @param prefix "node", "lan", "cloud" or "link"
	 * @return the id
	 */
	private String generateId(String prefix) {
		Integer next = idCounters.get(prefix);
		int n = (next == null) ? 1 : next.intValue();
		String candidate = prefix + n;
		while (!isFreeId(candidate, null)) {
			n++;
			candidate = prefix + n;
		}
		idCounters.put(prefix, Integer.valueOf(n + 1));
		return candidate;
	}
}
