/*
 * Holds the servers, clients and connections that Persistence fills on export and Castor fills on
 * load, each as a list that starts empty.
 */
package lorvivik.layers.web.persistence;

import java.util.ArrayList;
import java.util.List;

public class Traffic {
	
	private List<Server> servers;

	private List<Client> clients;
	
	private List<Connection> connections;
	
	public Traffic() {
		servers = new ArrayList<Server>();
		clients = new ArrayList<Client>();
		connections = new ArrayList<Connection>();
	}
	
	/**
	 * Stores the given list itself, so later changes to it show through getServers.
	 */
	public void setServers(ArrayList<Server> s) {
		servers = s;
	}
	
	public void addServer(Server s) {
		servers.add(s);
	}
	
	public List<Server> getServers() {
		return servers;
	}
	
	/**
	 * Linear search returning the first server whose id equals id, or null; a stored server with a
	 * null id throws NullPointerException.
	 */
	public Server getServer(String id) {
		for (Server s:servers) {
			if (s.getId().equals(id)) {
				return s;
			}
		}
		return null;
	}
	
	public void setClients(ArrayList<Client> c) {
		clients = c;
	}
	
	public void addClient(Client c) {
		clients.add(c);
	}
	
	public List<Client> getClients() {
		return clients;
	}
	
	public void setConnections(ArrayList<Connection> c) {
		connections = c;
	}
	
	public void addConnection(Connection c) {
		connections.add(c);
	}
	
	public List<Connection> getConnections() {
		return connections;
	}
	
}
