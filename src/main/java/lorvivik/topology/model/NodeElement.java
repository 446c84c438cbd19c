package lorvivik.topology.model;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A computer of the topology. Besides the common element state it keeps a map of string
 * properties (OS, hardware, packages, testbed, startup, and every attribute read from a file),
 * a shape ("square" or "circle") and the testbed PC it was mapped to.
 */
public class NodeElement extends TopologyElement {

	private static final long serialVersionUID = 1L;

	/** Property key of the OS id (written to files as the OS's osid attribute). */
	public static final String OS_PROP = "os";
	/** Property key of the hardware type; also the attribute key in files. */
	public static final String HARDWARE_PROP = "hardware";
	/** Property key of the RPM files to install; also the attribute key in files. */
	public static final String RPMFILES_PROP = "rpms";
	/** Property key of the tar files to install; also the attribute key in files. */
	public static final String TARFILES_PROP = "tarfiles";
	/** Property key of the testbed the computer runs on; also the attribute key in files. */
	public static final String TESTBED_PROP = "testbed";
	/** Property key of the command run when the computer starts; also the attribute key in files. */
	public static final String STARTUP_PROP = "startup";
	/** Testbed written on the control computer every export adds. */
	public static final String TESTBED_STRING = "benito";
	/** Startup command written on the control computer every export adds. */
	public static final String STARTUP_STRING = "sudo /share/seer/v20/seer_bootstrap.py";

	/** Shape value of a square figure, the default. */
	public static final String SHAPE_SQUARE = "square";
	/** Shape value of a round figure. */
	public static final String SHAPE_CIRCLE = "circle";

	/** Fired by setShape; old and new value are the shape strings. */
	public static final String SHAPE_PROP = "NodeElement.Shape";
	/** Fired by setNodeProperty; the new value is the property key that changed. */
	public static final String NODE_PROPERTY_PROP = "NodeElement.Property";

	private HashMap<String, Object> properties = new HashMap<String, Object>();
	private String shape = SHAPE_SQUARE;
	private String mappedPC;

	/**
	 * Makes a computer without id (palette); the diagram names it when it is added.
	 */
	public NodeElement() {
		super();
	}

	/**
	 * Makes a computer with this id.
	 *
	 * @param id the computer name
	 */
	public NodeElement(String id) {
		super(id);
	}

	/**
	 * Sets one property; a later call with the same key replaces the value.
	 *
	 * @param key e.g. HARDWARE_PROP, or an attribute key read from a file
	 * @param value the value, a String in practice
	 */
	public void setNodeProperty(String key, Object value) {
		properties.put(key, value);
		firePropertyChange(NODE_PROPERTY_PROP, null, key);
	}

	/**
	 * Returns one property.
	 *
	 * @param key e.g. OS_PROP
	 * @return the value, or null when never set
	 */
	public Object getNodeProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns the figure's shape.
	 *
	 * @return SHAPE_SQUARE (default) or SHAPE_CIRCLE
	 */
	public String getShape() {
		return shape;
	}

	/**
	 * Sets the figure's shape.
	 *
	 * @param shape SHAPE_SQUARE or SHAPE_CIRCLE
	 */
	public void setShape(String shape) {
		String old = this.shape;
		this.shape = shape;
		firePropertyChange(SHAPE_PROP, old, shape);
	}

	/**
	 * Returns the testbed PC this computer was mapped to.
	 *
	 * @return the PC name, or null
	 */
	public String getMappedPC() {
		return mappedPC;
	}

	/**
	 * Sets the testbed PC this computer was mapped to.
	 *
	 * @param mappedPC the PC name, or null
	 */
	public void setMappedPC(String mappedPC) {
		this.mappedPC = mappedPC;
	}

	/**
	 * Ids given to unnamed computers are "node1", "node2", ...
	 *
	 * @return "node"
	 */
	String getIdPrefix() {
		return "node";
	}

	/**
	 * Computers are light blue until coloured.
	 *
	 * @return a new light blue
	 */
	protected Color getDefaultBackgroundColor() {
		return new Color(170, 200, 255);
	}

	/**
	 * Returns the computer icon.
	 *
	 * @return the palette's node16.gif
	 */
	public Image getIcon() {
		return createImage("node16.gif");
	}

	/**
	 * Shows the kind and id, e.g. "Node a1".
	 *
	 * @return the text
	 */
	public String toString() {
		return "Node " + getId();
	}
}
