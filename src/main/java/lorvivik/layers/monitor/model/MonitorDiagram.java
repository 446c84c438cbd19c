/*
 * Keeps the monitors and collectors of one diagram with a parallel list of ids per kind, and
 * assigns fresh ids so that an added element does not reuse an id held by either kind. Adding or
 * removing an element fires a child-added or child-removed change event with the element as the
 * new value. setServers and setClients swap in a whole list and rebuild the ids without events.
 * generateNextId keeps its counters between calls, so the numbering only moves forward.
 */
package lorvivik.layers.monitor.model;

import lorvivik.common.model.ModelElement;

import java.util.ArrayList;
import java.util.List;

public class MonitorDiagram extends ModelElement {
    // IDs
    public static final String CHILD_ADDED_PROP = "TorDiagram.ChildAdded";
    public static final String CHILD_REMOVED_PROP = "TorDiagram.ChildRemoved";
    private static final long serialVersionUID = 1L;

    // ================== Constructor =====================
    public MonitorDiagram() {
        super();
    }
    
    // ================== Servers =====================
	private List<Monitor> servers = new ArrayList<>();
	private List<Collector> clients = new ArrayList<>();
	/**
	 * Ids currently held by servers and by clients; both lists are checked whenever a new id is
	 * chosen.
	 */
	private ArrayList<String> serverIds = new ArrayList<>();
	private ArrayList<String> clientIds = new ArrayList<>();
	private int serverIdCounter = 1;
	private int clientIdCounter = 1;

	public boolean addServer(Monitor server) {
		boolean retVal = false;
		if ((server != null) && servers.add(server)) {
			retVal = true;
			// An element with no id, or with one already used by any server or client, gets a
			// generated id before the event fires and before the id is recorded.
			if (server.getId() == null || serverIds.contains(server.getId()) || clientIds.contains(server.getId())) {
				server.setId(generateNextId(Monitor.class));
			}
			firePropertyChange(CHILD_ADDED_PROP, null, server);
			serverIds.add(server.getId());
		}
		return retVal;
	}

	/**
	 * Adopts the given list itself and rebuilds serverIds from its ids, without firing events or
	 * checking for duplicates.
	 */
	public void setServers(List<Monitor> servers) {
		this.servers = servers;
		this.serverIds.clear();
		for (Monitor server : servers) {
			this.serverIds.add(server.getId());
		}
	}

	public List<Monitor> getServers() {
		return servers;
	}
    
    public boolean removeServer(Monitor server){
        boolean retVal = false;
        if (server != null) {
            if (servers.remove(server)){
                retVal = true;
                firePropertyChange(CHILD_REMOVED_PROP, null, server);
                serverIds.remove(server.getId());
            }
        }
        
        return retVal;
    }
    
    public boolean addClient(Collector client) {
		boolean retVal = false;
		if ((client != null) && clients.add(client)) {
			retVal = true;
			if (client.getId() == null || serverIds.contains(client.getId()) || clientIds.contains(client.getId())) {
				client.setId(generateNextId(Collector.class));
			}
			firePropertyChange(CHILD_ADDED_PROP, null, client);
			clientIds.add(client.getId());
		}
		return retVal;
	}

	public void setClients(List<Collector> clients) {
		this.clients = clients;
		this.clientIds.clear();
		for (Collector client : clients) {
			this.clientIds.add(client.getId());
		}
	}

	public List<Collector> getClients() {
		return clients;
	}
    
    public boolean removeClient(Collector client){
        boolean retVal = false;
        if (client != null) {
            if (clients.remove(client)){
                retVal = true;
                firePropertyChange(CHILD_REMOVED_PROP, null, client);
                clientIds.remove(client.getId());
            }
        }
        
        return retVal;
    }
    
    public List<MonitorElement> getElements() {
        ArrayList<MonitorElement> list = new ArrayList<>();
        list.addAll(servers);
        list.addAll(clients);
        return list;
    }
    
    /**
     * Refuses newId, returning false, only when an element of the same kind already holds it;
     * element types other than these two also return false.
     */
    public boolean setElementId(ModelElement element, String newId) {
        if (element instanceof Monitor) {
            if (serverIds.contains(newId)) {
                return false;
            }
            Monitor server = (Monitor)element;
            serverIds.remove(server.getId());
            server.setId(newId);
            serverIds.add(newId);
            return true;
        }
        if (element instanceof Collector) {
            if (clientIds.contains(newId)) {
                return false;
            }
            Collector client = (Collector) element;
            clientIds.remove(client.getId());
            client.setId(newId);
            clientIds.add(newId);
            return true;
        }        
        return false;    	
    }
    
    /**
     * Tries the current counter and increments it until the name is free in both id lists; for
     * example, with Server1 and Server2 taken and the counter at 1, it tries Server1, then
     * Server2, then returns Server3 and leaves the counter at 3. Any other class argument yields
     * null.
     */
    public String generateNextId(Object clas) {
        String id = null;
        if (clas == Monitor.class) {
            id = "Server" + serverIdCounter;
            while (serverIds.contains(id) || clientIds.contains(id)) {
                serverIdCounter++;
                id = "Server" + serverIdCounter;
            }
        }
        if (clas == Collector.class) {
            id = "Client" + clientIdCounter;
            while (serverIds.contains(id) || clientIds.contains(id)) {
                clientIdCounter++;
                id = "Client" + clientIdCounter;
            }
        }
        return id;
    }
}
