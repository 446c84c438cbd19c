package lorvivik.topology.model;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A LAN: a substrate that several elements connect to. It keeps string properties (bandwidth,
 * latency, loss rate, and every attribute read from a file).
 */
public class LanElement extends TopologyElement {

	private static final long serialVersionUID = 1L;

	/** Property key of the bandwidth (written as the substrate's capacity rate). */
	public static final String BANDWIDTH_PROP = "bandwidth";
	/** Property key of the latency (written as the substrate's latency time). */
	public static final String LATENCY_PROP = "latency";
	/** Property key of the loss rate; also the attribute key in files. */
	public static final String LOSSRATE_PROP = "lossrate";

	/** Fired by setLanProperty; the new value is the property key that changed. */
	public static final String LAN_PROPERTY_PROP = "LanElement.Property";

	private HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Makes a LAN without id (palette); the diagram names it when it is added.
	 */
	public LanElement() {
		super();
	}

	/**
	 * Makes a LAN with this id.
	 *
	 * @param id the substrate name
	 */
	public LanElement(String id) {
		super(id);
	}

	/**
	 * Sets one property; a later call with the same key replaces the value.
	 *
	 * @param key e.g. BANDWIDTH_PROP, or an attribute key read from a file
	 * @param value the value, a String in practice
	 */
	public void setLanProperty(String key, Object value) {
		properties.put(key, value);
		firePropertyChange(LAN_PROPERTY_PROP, null, key);
	}

	/**
	 * Returns one property.
	 *
	 * @param key e.g. LATENCY_PROP
	 * @return the value, or null when never set
	 */
	public Object getLanProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Ids given to unnamed LANs are "lan1", "lan2", ...
	 *
	 * @return "lan"
	 */
	String getIdPrefix() {
		return "lan";
	}

	/**
	 * LANs are light yellow until coloured.
	 *
	 * @return a new light yellow
	 */
	protected Color getDefaultBackgroundColor() {
		return new Color(255, 240, 170);
	}

	/**
	 * Returns the LAN icon.
	 *
	 * @return the palette's lan16.gif
	 */
	public Image getIcon() {
		return createImage("lan16.gif");
	}

	/**
	 * Shows the kind and id, e.g. "LAN lan1".
	 *
	 * @return the text
	 */
	public String toString() {
		return "LAN " + getId();
	}
}
