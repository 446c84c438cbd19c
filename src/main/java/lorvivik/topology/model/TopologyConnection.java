package lorvivik.topology.model;

import java.util.HashMap;

import lorvivik.common.model.ModelElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * A line between two topology elements: a direct link between computers or clouds, or the
 * attachment of an element to a LAN. It keeps an id, string properties (bandwidth, latency, loss
 * rate, and attributes read from a file), a colour and a line style, and tells listeners about
 * changes through the *_PROP property ids below. A connection is "connected" while both ends list
 * it (see reconnect and disconnect).
 */
public class TopologyConnection extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Line style of a link (the palette's "Link"); the value of SWT.LINE_SOLID. */
	public static final Integer SOLID_CONNECTION = Integer.valueOf(SWT.LINE_SOLID);
	/** Line style of cross traffic (the palette's "Cross Traffic"); the value of SWT.LINE_DASH. */
	public static final Integer DASHED_CONNECTION = Integer.valueOf(SWT.LINE_DASH);

	/** Property key of the bandwidth (written as capacity rate). */
	public static final String BANDWIDTH_PROP = "bandwidth";
	/** Property key of the latency (written as latency time). */
	public static final String LATENCY_PROP = "latency";
	/** Property key of the loss rate; also the attribute key in files. */
	public static final String LOSSRATE_PROP = "lossrate";

	/** Fired by setId; old and new value are the ids. */
	public static final String ID_PROP = "TopologyConnection.Id";
	/** Fired by setColor; old and new value are SWT Colors. */
	public static final String COLOR_PROP = "TopologyConnection.Color";
	/** Fired by setLineStyle; old and new value are Integers (SOLID_CONNECTION, DASHED_CONNECTION). */
	public static final String LINESTYLE_PROP = "TopologyConnection.LineStyle";
	/** Fired by setConnectionProperty and setConnectionProperties; the new value is the key, or null for all. */
	public static final String CONNECTION_PROPERTY_PROP = "TopologyConnection.Property";

	private TopologyElement source;
	private TopologyElement target;
	private boolean isConnected;
	private String id;
	private int lineStyle = SOLID_CONNECTION.intValue();
	/** SWT colours cannot be serialised; null means black. */
	private transient Color color;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Makes an unconnected connection without ends.
	 */
	public TopologyConnection() {
		super();
	}

	/**
	 * Makes a connection and connects it to both ends; a diagram names it when it is added.
	 *
	 * @param source the start
	 * @param target the end (see reconnect(TopologyElement, TopologyElement) for a null or equal end)
	 */
	public TopologyConnection(TopologyElement source, TopologyElement target) {
		super();
		reconnect(source, target);
	}

	/**
	 * Makes a connection with this id and connects it to both ends.
	 *
	 * @param source the start
	 * @param target the end
	 * @param id the connection name, or null to let the diagram name it
	 */
	public TopologyConnection(TopologyElement source, TopologyElement target, String id) {
		this(source, target);
		this.id = id;
	}

	/**
	 * Returns the connection's name; for a direct link also the substrate name in the file.
	 *
	 * @return the id, or null before a diagram named it
	 */
	public String getId() {
		return id;
	}

	/**
	 * Renames the connection without any uniqueness check (TopologyDiagram.setElementId checks).
	 *
	 * @param id the new name
	 */
	public void setId(String id) {
		String old = this.id;
		this.id = id;
		firePropertyChange(ID_PROP, old, id);
	}

	/**
	 * Returns the start element.
	 *
	 * @return the source, or null for a connection made without ends
	 */
	public TopologyElement getSource() {
		return source;
	}

	/**
	 * Returns the end element.
	 *
	 * @return the target, or null for a connection made without ends
	 */
	public TopologyElement getTarget() {
		return target;
	}

	/**
	 * Tells whether both ends list this connection.
	 *
	 * @return true between reconnect and disconnect
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Removes this connection from both ends (delete, undo of create). Does nothing when not
	 * connected, so repeated calls are harmless.
	 */
	public void disconnect() {
		if (isConnected) {
			source.removeConnection(this);
			target.removeConnection(this);
			isConnected = false;
		}
	}

	/**
	 * Adds this connection to both current ends again (undo of delete). Does nothing when already
	 * connected, or when an end is null or both ends are the same element.
	 */
	public void reconnect() {
		if (!isConnected && source != null && target != null && source != target) {
			source.addConnection(this);
			target.addConnection(this);
			isConnected = true;
		}
	}

	/**
	 * Detaches the connection from its old ends and attaches it to new ones. Calling it with the
	 * ends it already has leaves it connected as before. When an end is null or both are the same
	 * element (e.g. a file whose interface names a LAN that loading left out), the connection
	 * keeps those ends but stays unconnected, and TopologyDiagram.addConnection refuses it.
	 *
	 * @param newSource the new start
	 * @param newTarget the new end
	 */
	public void reconnect(TopologyElement newSource, TopologyElement newTarget) {
		disconnect();
		this.source = newSource;
		this.target = newTarget;
		reconnect();
	}

	/**
	 * Returns the line colour.
	 *
	 * @return the colour set, or black when none was set
	 */
	public Color getColor() {
		if (color == null) {
			color = new Color(0, 0, 0);
		}
		return color;
	}

	/**
	 * Sets the line colour.
	 *
	 * @param color the new colour; null goes back to black
	 */
	public void setColor(Color color) {
		Color old = this.color;
		this.color = color;
		firePropertyChange(COLOR_PROP, old, color);
	}

	/**
	 * Returns the line style.
	 *
	 * @return SOLID_CONNECTION's or DASHED_CONNECTION's value (an SWT.LINE_* style)
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * Sets the line style.
	 *
	 * @param lineStyle SOLID_CONNECTION or DASHED_CONNECTION (an SWT.LINE_* style)
	 */
	public void setLineStyle(int lineStyle) {
		int old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange(LINESTYLE_PROP, Integer.valueOf(old), Integer.valueOf(lineStyle));
	}

	/**
	 * Sets one property; a later call with the same key replaces the value.
	 *
	 * @param key e.g. BANDWIDTH_PROP
	 * @param value the value, a String in practice
	 */
	public void setConnectionProperty(String key, Object value) {
		properties.put(key, value);
		firePropertyChange(CONNECTION_PROPERTY_PROP, null, key);
	}

	/**
	 * Replaces all properties with a copy of these.
	 *
	 * @param props the new properties; null leaves none
	 */
	public void setConnectionProperties(HashMap<String, Object> props) {
		properties.clear();
		if (props != null) {
			properties.putAll(props);
		}
		firePropertyChange(CONNECTION_PROPERTY_PROP, null, null);
	}

	/**
	 * Returns one property.
	 *
	 * @param key e.g. LATENCY_PROP
	 * @return the value, or null when never set
	 */
	public Object getConnectionProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns all properties.
	 *
	 * @return the live map
	 */
	public HashMap<String, Object> getConnectionProperties() {
		return properties;
	}

	/**
	 * Shows the id and ends, e.g. "Connection l1 (a -> b)".
	 *
	 * @return the text
	 */
	public String toString() {
		return "Connection " + id + " (" + (source == null ? null : source.getId()) + " -> "
				+ (target == null ? null : target.getId()) + ")";
	}
}
