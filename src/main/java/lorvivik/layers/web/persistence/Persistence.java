/*
 * Converts a TrafficDiagram into a Traffic tree of Server, Client, Connection and Attribute
 * records and writes it as XML with Castor; load reads such XML back into a Traffic. Both
 * directions load the Castor mapping resource named by MAP through getMappingURL on every call, so
 * the XML layout comes from that mapping. Caught failures are printed and reported as false or
 * null.
 */
package lorvivik.layers.web.persistence;

import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.WebClient;
import lorvivik.layers.web.model.WebServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class Persistence {
	/**
	 * Class-loader resource path, so it has no leading slash and is looked up from the class path
	 * root.
	 */
	public static final String MAP = "lorvivik/layers/web/persistence/mapping.xml"; 
	
	/**
	 * Copies the diagram into a Traffic object and writes it to the file. Checked exceptions are
	 * printed and make it return false.
	 *
	 * @return true when the file was written
	 */
	public static boolean export(TrafficDiagram doc, String file) {
    	// The whole Traffic is built in memory before the output file is touched.
    	Traffic traffic = new Traffic();
    	
    	for (WebServer s:doc.getServers()) {
    		Server server = new Server(s.getId());
    		server.setSizeX(s.getSize().width);
    		server.setSizeY(s.getSize().height);
    		server.setLocationX(s.getLocation().x);
    		server.setLocationY(s.getLocation().y);
    		server.setMappedNodes(s.getMappedNodes());
    		
    		HashMap<String,Object> props = s.getServerProperties();
    		
    		// One Attribute per property key; the order follows HashMap iteration, so attribute
    		// order in the output is not fixed.
    		for (String key:props.keySet()) {
    			server.addAttribute(new Attribute(key, props.get(key)));
    		}
    		
    		traffic.addServer(server);
    		
    		// Connections are taken from each node's outgoing side and stored only as a pair of
    		// source and target ids.
    		for (TrafficConnection c:s.getSourceConnections()) {
    			Connection conn = new Connection(c.getSource().getId(), c.getTarget().getId());
    			traffic.addConnection(conn);
    		}
    	}
    	
    	for (WebClient c:doc.getClients()) {
    		Client client = new Client(c.getId());
    		client.setSizeX(c.getSize().width);
    		client.setSizeY(c.getSize().height);
    		client.setLocationX(c.getLocation().x);
    		client.setLocationY(c.getLocation().y);
    		
    		client.setMin(c.getSizeMin());
    		client.setMax(c.getSizeMax());
    		client.setLow(c.getIntervalLow());
    		client.setHigh(c.getIntervalHigh());
     		client.setMappedNodes(c.getMappedNodes());
    		
    		HashMap<String,Object> props = c.getClientProperties();
    		
    		for (String key:props.keySet()) {
    			client.addAttribute(new Attribute(key, props.get(key)));
    		}
    		
    		traffic.addClient(client);
    		
    		for (TrafficConnection tc:c.getSourceConnections()) {
    			Connection conn = new Connection(tc.getSource().getId(), tc.getTarget().getId());
    			traffic.addConnection(conn);
    		}
    	}
    	
        // FileWriter creates or truncates the file before the mapping loads, so a later failure
        // leaves it empty or partly written.
        File outFile = new File(file);
        try (Writer writer = new FileWriter(outFile)) {
	        Mapping mapping = new Mapping();
	        // A RuntimeException from getMappingURL is not among the catches below and escapes
	        // export.
	        mapping.loadMapping(getMappingURL(MAP));
	        
	        Marshaller marshaller = new Marshaller(writer);
	        marshaller.setMapping(mapping);
			marshaller.marshal(traffic);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * Returns null after printing the error when the file cannot be read or does not match the
	 * mapping, so callers must check for null.
	 */
	public static Traffic load(String file) {
		try (FileReader reader = new FileReader(file)) {
			Mapping mapping = new Mapping();
	    	mapping.loadMapping(getMappingURL(MAP));

	    	Unmarshaller un = new Unmarshaller();
	    	un.setMapping(mapping);
			return (Traffic)un.unmarshal(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * FileLocator.resolve turns the class loader's bundle URL into a native-protocol URL that the
	 * Castor mapping loader can open; an IOException is rethrown unchecked.
	 */
	protected static URL getMappingURL(String name) {
		try {
			return FileLocator.resolve(Persistence.class.getClassLoader().getResource(name));
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}
}
