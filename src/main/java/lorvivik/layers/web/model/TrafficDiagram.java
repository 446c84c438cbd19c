package lorvivik.layers.web.model;

import lorvivik.common.model.ModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic layer's drawing: web servers, web clients and (held by them) their connections.
 * Ids are unique across servers and clients, because the event script and the file refer to
 * elements by id.
 */
public class TrafficDiagram extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Fired when a server or client is added; the new value is the element. */
	public static final String CHILD_ADDED_PROP = "TrafficDiagram.ChildAdded";
	/** Fired when a server or client is removed; the new value is the element. */
	public static final String CHILD_REMOVED_PROP = "TrafficDiagram.ChildRemoved";

	private List<WebServer> servers = new ArrayList<WebServer>();
	private List<WebClient> clients = new ArrayList<WebClient>();
	private int serverIdCounter = 1;
	private int clientIdCounter = 1;

	/**
	 * Adds a server; it is renamed when its id is null or taken.
	 *
	 * @param server the server
	 * @return false for null
	 */
	public boolean addServer(WebServer server) {
		if (server == null) {
			return false;
		}
		if (server.getId() == null || isTaken(server.getId())) {
			server.setId(generateNextId(WebServer.class));
		}
		servers.add(server);
		firePropertyChange(CHILD_ADDED_PROP, null, server);
		return true;
	}

	/**
	 * Removes a server.
	 *
	 * @param server the server
	 * @return false when it is not in the diagram
	 */
	public boolean removeServer(WebServer server) {
		if (servers.remove(server)) {
			firePropertyChange(CHILD_REMOVED_PROP, null, server);
			return true;
		}
		return false;
	}

	/** @return the live list of servers */
	public List<WebServer> getServers() {
		return servers;
	}

	/**
	 * Adds a client; it is renamed when its id is null or taken.
	 *
	 * @param client the client
	 * @return false for null
	 */
	public boolean addClient(WebClient client) {
		if (client == null) {
			return false;
		}
		if (client.getId() == null || isTaken(client.getId())) {
			client.setId(generateNextId(WebClient.class));
		}
		clients.add(client);
		firePropertyChange(CHILD_ADDED_PROP, null, client);
		return true;
	}

	/**
	 * Removes a client.
	 *
	 * @param client the client
	 * @return false when it is not in the diagram
	 */
	public boolean removeClient(WebClient client) {
		if (clients.remove(client)) {
			firePropertyChange(CHILD_REMOVED_PROP, null, client);
			return true;
		}
		return false;
	}

	/** @return the live list of clients */
	public List<WebClient> getClients() {
		return clients;
	}

	/**
	 * Adds a server or a client.
	 *
	 * @param element a WebServer or WebClient
	 * @return false for anything else
	 */
	public boolean addElement(TrafficElement element) {
		if (element instanceof WebServer) {
			return addServer((WebServer) element);
		}
		if (element instanceof WebClient) {
			return addClient((WebClient) element);
		}
		return false;
	}

	/**
	 * Removes a server or a client.
	 *
	 * @param element a WebServer or WebClient
	 * @return false when it is not in the diagram
	 */
	public boolean removeElement(TrafficElement element) {
		if (element instanceof WebServer) {
			return removeServer((WebServer) element);
		}
		if (element instanceof WebClient) {
			return removeClient((WebClient) element);
		}
		return false;
	}

	/**
	 * Returns servers, then clients.
	 *
	 * @return a new list
	 */
	public List<TrafficElement> getElements() {
		ArrayList<TrafficElement> list = new ArrayList<TrafficElement>();
		list.addAll(servers);
		list.addAll(clients);
		return list;
	}

	/**
	 * Renames a server or client unless another element already has the name.
	 *
	 * @param element a WebServer or WebClient of this diagram
	 * @param newId the new name
	 * @return false when the name is taken or the element is of another kind
	 */
	public boolean setElementId(ModelElement element, String newId) {
		if (!(element instanceof TrafficElement) || isTaken(newId)) {
			return false;
		}
		((TrafficElement) element).setId(newId);
		return true;
	}

	/**
	 * Tells whether a server or client has this id.
	 *
	 * @param id the id
	 * @return true when taken
	 */
	private boolean isTaken(String id) {
		for (TrafficElement e : getElements()) {
			if (id.equals(e.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the next free id "Server&lt;n&gt;" or "Client&lt;n&gt;"; counters only move up.
	 *
	 * @param clas WebServer.class or WebClient.class
	 * @return the id, or null for any other class
	 */
	public String generateNextId(Object clas) {
		String id = null;
		if (clas == WebServer.class) {
			id = "Server" + serverIdCounter;
			while (isTaken(id)) {
				serverIdCounter++;
				id = "Server" + serverIdCounter;
			}
		}
		if (clas == WebClient.class) {
			id = "Client" + clientIdCounter;
			while (isTaken(id)) {
				clientIdCounter++;
				id = "Client" + clientIdCounter;
			}
		}
		return id;
	}
}
