package lorvivik.topology.model;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A cloud: a part of the network drawn as one element, for design only (the testbed refuses
 * experiments with clouds). It keeps string properties like a computer; its shape is always
 * SHAPE_CLOUD.
 */
public class CloudElement extends TopologyElement {

	private static final long serialVersionUID = 1L;

	/** The shape written for every cloud. */
	public static final String SHAPE_CLOUD = "cloud";
	/** Fired by setNodeProperty; the new value is the property key that changed. */
	public static final String NODE_PROPERTY_PROP = "CloudElement.Property";

	private HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Makes a cloud without id (palette); the diagram names it when it is added.
	 */
	public CloudElement() {
		super();
	}

	/**
	 * Makes a cloud with this id.
	 *
	 * @param id the cloud name
	 */
	public CloudElement(String id) {
		super(id);
	}

	/**
	 * Sets one property; a later call with the same key replaces the value.
	 *
	 * @param key an attribute key read from a file
	 * @param value the value, a String in practice
	 */
	public void setNodeProperty(String key, Object value) {
		properties.put(key, value);
		firePropertyChange(NODE_PROPERTY_PROP, null, key);
	}

	/**
	 * Returns one property.
	 *
	 * @param key the property key
	 * @return the value, or null when never set
	 */
	public Object getNodeProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns the figure's shape.
	 *
	 * @return always SHAPE_CLOUD
	 */
	public String getShape() {
		return SHAPE_CLOUD;
	}

	/**
	 * Ids given to unnamed clouds are "cloud1", "cloud2", ...
	 *
	 * @return "cloud"
	 */
	String getIdPrefix() {
		return "cloud";
	}

	/**
	 * Clouds are light grey until coloured.
	 *
	 * @return a new light grey
	 */
	protected Color getDefaultBackgroundColor() {
		return new Color(220, 220, 220);
	}

	/**
	 * Returns the cloud icon.
	 *
	 * @return the palette's cloud16.gif
	 */
	public Image getIcon() {
		return createImage("cloud16.gif");
	}

	/**
	 * Shows the kind and id, e.g. "Cloud c1".
	 *
	 * @return the text
	 */
	public String toString() {
		return "Cloud " + getId();
	}
}
