/*
 * Holds the settings of one collector element in the monitor diagram: a list of mapped node ids, a
 * size pair, an interval pair and a free-form map of client properties. One icon image is shared
 * across all instances.
 */
package lorvivik.layers.monitor.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

public class Collector extends MonitorElement {

	private static final Image NODE_ICON = createImage("icons/collector.gif");

	private static final long serialVersionUID = 1L;
	private ArrayList<String> mappedNodes = new ArrayList<>();
	/**
	 * Defaults are min 1000 and max 10000; setSize stores both as given, with no ordering check.
	 */
	private int min = 1000;
	private int max = 10000;
	private double low = 0.5, high = 2;
	private HashMap<String, Object> properties = new HashMap<>();

	public Collector() {
		super();
	}

	public Collector(String id) {
		super();
		this.id = id;
	}

	public void setClientProperty(String property, Object value) {
		properties.put(property, value);
	}

	public Object getClientProperty(String property) {
		return properties.get(property);
	}

	/**
	 * Replaces the whole property map by clearing it and copying props in, so passing null leaves
	 * the map empty.
	 */
	public void setClientProperties(HashMap<String, Object> props) {
		properties.clear();
		if (props != null) {
			properties.putAll(props);
		}
	}

	public HashMap<String, Object> getClientProperties() {
		return properties;
	}

	/**
	 * Returns the mappedNodes.
	 * 
	 * @return The topology nodes mapped to this client.
	 */
	public ArrayList<String> getMappedNodes() {
		return mappedNodes;
	}

	public void addMappedNode(String node) {
		mappedNodes.add(node);
	}

	/**
	 * A non-null list is kept as is rather than copied, so later changes through either reference
	 * show in both; null empties the list already held instead.
	 */
	public void setMappedNodes(ArrayList<String> mappedNodes) {
		if (mappedNodes != null) {
			this.mappedNodes = mappedNodes;
		} else {
			this.mappedNodes.clear();
		}
	}

	public void setSize(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getSizeMin() {
		return min;
	}

	public int getSizeMax() {
		return max;
	}

	public void setInterval(double low, double high) {
		this.low = low;
		this.high = high;
	}

	public double getIntervalLow() {
		return low;
	}

	public double getIntervalHigh() {
		return high;
	}

	public void clearMappedNodes() {
		mappedNodes.clear();
	}

	@Override
	public Image getIcon() {
		return NODE_ICON;
	}

	public String toString() {
		return "Collector " + hashCode();
	}
}
