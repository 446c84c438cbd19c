/*
 * Turns a traffic description into a sequence of testbed events on an AALFile. Servers are
 * processed first so that each client can look up the node groups of the servers it is connected
 * to; then a counters agent on every topology node streams data across a delay, and finally every
 * client and then every server is stopped.
 */
package lorvivik.layers.web;

import lorvivik.layers.EventsCreator;
import lorvivik.layers.web.persistence.Client;
import lorvivik.layers.web.persistence.Connection;
import lorvivik.layers.web.persistence.Server;
import lorvivik.layers.web.persistence.Traffic;
import lorvivik.projects.launch.AALFile;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeerWebTraffic implements EventsCreator
{
	/**
	 * Ids of every node in the topology, taken once at construction; they form the counters group
	 * whether or not the traffic uses those nodes.
	 */
	List<String> allnodes;
	Traffic traffic;
	
	public SeerWebTraffic(TopologyDiagram diagram, Traffic traffic)
	{
		this.traffic = traffic;
		allnodes = new ArrayList<String>();
		for (NodeElement ne : diagram.getNodes())
		{
			allnodes.add(ne.getId());
		}
	}
	
	@Override
	public void create(AALFile eventsFile)
	{
		List<String> serverIds = new ArrayList<String>();
		
		// --------------------------------------------------------
		// Iterate traffic servers and create agents
		// --------------------------------------------------------
		for (Server server : traffic.getServers())
		{
			ArrayList<String> nodes = new ArrayList<String>();
			
			for (String node : server.getMappedNodes())
			{
				// Mapped nodes carry an experiment prefix and only the field after the first colon
				// is kept, so "exp:n1" gives "n1"; duplicates are dropped, so a server mapped
				// twice onto n1 lists it once in its group.
				node = node.split(":")[1]; // Node has experiment prefix
				if (!nodes.contains(node))
				{
					nodes.add(node);
				}
			}
			
			String name = server.getId();
			String dock = server.getId() + "-dock";
			String group = server.getId() + "-group";
			
			// Define group with all the nodes used by this server
			eventsFile.setGroup(group, nodes);
			
			// Create apache server agent
			eventsFile.setAgent(name, "apache", group, dock, new Object[0], null, null);
			eventsFile.addEvent(name, "startServer", null);
			
			// Connections are matched by id, and "-group" is appended when the group is read.
			serverIds.add(server.getId());
		}

		
		// --------------------------------------------------------
		// Iterate traffic clients and create agents
		// --------------------------------------------------------
		for (Client client : traffic.getClients())
		{
			ArrayList<String> nodes = new ArrayList<String>();
			
			for (String node : client.getMappedNodes())
			{
				node = node.split(":")[1]; // Node has experiment prefix
				if (!nodes.contains(node))
				{
					nodes.add(node);
				}
			}
			
			ArrayList<String> servers = new ArrayList<String>();
			for (Connection conn : traffic.getConnections())
			{
				String src = conn.getSource();
				String tar = conn.getTarget();
				
				String s = null;
				// A connection may name the client at either end and counts only if the other end
				// is a known server; example: source c1, target s1 with s1 in serverIds gives s =
				// s1.
				if (client.getId().equals(src) && serverIds.contains(tar))
				{
					s = tar;
				}
				else if (client.getId().equals(tar) && serverIds.contains(src))
				{
					s = src;
				}
				
				if (s != null)
				{
					// The client's server list holds node names read from that server's group, not
					// server ids.
					servers.addAll(eventsFile.getGroup(s+"-group"));
				}
			}
			
			// Add new create client event
			HashMap<String, Object> clientArgs = new HashMap<String, Object>();
			// Example: min 100 and max 500 give "minmax(100, 500)"; interval is built the same way
			// from low and high.
			clientArgs.put("sizes", "minmax("+client.getMin()+", "+client.getMax()+")");
			clientArgs.put("interval", "minmax("+client.getLow()+", "+client.getHigh()+")");
			clientArgs.put("servers", servers);
			
			String name = client.getId();
			String dock = client.getId() + "-dock";
			String group = client.getId() + "-group";
			
			// Define group with all the nodes used by this client
			eventsFile.setGroup(group, nodes);
			// Create HTTP wget client agent
			eventsFile.setAgent(name, "http_wget", group, dock, new Object[0], null, null);
			eventsFile.addEvent(name, "setConfiguration", clientArgs);
			eventsFile.addEvent(name, "startClient", null);
		}
		
		
		// --------------------------------------------------------
		// Create a counters agent on all nodes
		// --------------------------------------------------------
		eventsFile.setGroup("cgroup", allnodes);
		eventsFile.setAgent("allcounters", "counters", "cgroup", "cdock", new Object[0], null, null);
		HashMap<String, Object> streamArgs = new HashMap<String, Object>();
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("defaults", "defaults");
		streamArgs.put("filters", filters);
		streamArgs.put("dstgroups", "data");
		streamArgs.put("period", 5);
		eventsFile.addEvent("allcounters", "stream", streamArgs);
		
		
		// The counters stream keeps running across this delay before stopstream is issued.
		eventsFile.addDelay(20000);
		
		streamArgs = new HashMap<String, Object>();
		// stopstream names the filters by key, so here it gets the list ["defaults"].
		streamArgs.put("filters", new ArrayList<String>(filters.keySet()));
		eventsFile.addEvent("allcounters", "stopstream", streamArgs);
		
		
		// --------------------------------------------------------
		// Stop all clients and servers
		// --------------------------------------------------------
		for (Client client : traffic.getClients())
		{
			eventsFile.addEvent(client.getId(), "stopClient", null);
		}
		for (Server server : traffic.getServers())
		{
			eventsFile.addEvent(server.getId(), "stopServer", null);
		}
	}	
}
