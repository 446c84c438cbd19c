/*
 * Models one monitor element of the diagram, shaped like a collector: a list of mapped node ids
 * and a map of server properties, plus an icon image shared by every instance.
 */
package lorvivik.layers.monitor.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

public class Monitor extends MonitorElement {

	private static final long serialVersionUID = 1L;
	private static final Image NODE_ICON = createImage("icons/monitor.gif");
	private ArrayList<String> mappedNodes = new ArrayList<>();
	private HashMap<String, Object> properties = new HashMap<>();

	public Monitor() {
		super();
	}

	public Monitor(String id) {
		super();
		this.id = id;
	}

	public void setServerProperty(String property, Object value) {
		properties.put(property, value);
	}

	public Object getServerProperty(String property) {
		return properties.get(property);
	}

	/**
	 * Clears the map and then copies props in, so null leaves it empty.
	 */
	public void setServerProperties(HashMap<String, Object> props) {
		properties.clear();
		if (props != null) {
			properties.putAll(props);
		}
	}

	/**
	 * Returns the live map, so changes made by the caller change this monitor.
	 */
	public HashMap<String, Object> getServerProperties() {
		return properties;
	}

	public ArrayList<String> getMappedNodes() {
		return mappedNodes;
	}

	/**
	 * Adds a new monitored node to this monitor node.
	 * 
	 * @param node The node to be monitored.
	 */
	public void addMappedNode(String node) {
		mappedNodes.add(node);
	}

	/**
	 * Keeps the given list object itself; null clears the one already held instead.
	 */
	public void setMappedNodes(ArrayList<String> mappedNodes) {
		if (mappedNodes != null) {
			this.mappedNodes = mappedNodes;
		} else {
			this.mappedNodes.clear();
		}
	}

	public void clearMappedNodes() {
		mappedNodes.clear();
	}

	@Override
	public Image getIcon() {
		return NODE_ICON;
	}

	public String toString() {
		return "Monitor " + hashCode();
	}
}
