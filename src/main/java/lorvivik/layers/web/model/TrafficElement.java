package lorvivik.layers.web.model;

import lorvivik.common.model.ModelElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the traffic layer's elements (WebServer and WebClient), the twin of the monitor layer's
 * MonitorElement: id, location, size, the topology nodes it is mapped to and the connections that
 * start or end here. Listeners (the edit parts) hear about every change through the *_PROP ids.
 */
public abstract class TrafficElement extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Fired by setId; old and new value are the ids. */
	public static final String ID_PROP = "TrafficElement.Id";
	/** Fired by setLocation; old and new value are draw2d Points. */
	public static final String LOCATION_PROP = "TrafficElement.Location";
	/** Fired by setSize; old and new value are draw2d Dimensions. */
	public static final String SIZE_PROP = "TrafficElement.Size";
	/** Fired when a connection starts or stops here; the value is the connection. */
	public static final String SOURCE_CONNECTIONS_PROP = "TrafficElement.SourceConn";
	/** Fired when a connection ends or stops ending here; the value is the connection. */
	public static final String TARGET_CONNECTIONS_PROP = "TrafficElement.TargetConn";

	/** Icons by file name, created on first use (needs a Display). */
	private static final HashMap<String, Image> ICONS = new HashMap<String, Image>();

	/** The element's name; a TrafficDiagram gives one when it is null or taken. */
	protected String id;
	private Point location = new Point(0, 0);
	private Dimension size = new Dimension(80, 40);
	/** Topology nodes this element runs on, as "file.top:nodeId". */
	private ArrayList<String> mappedNodes = new ArrayList<String>();
	private List<TrafficConnection> sourceConnections = new ArrayList<TrafficConnection>();
	private List<TrafficConnection> targetConnections = new ArrayList<TrafficConnection>();

	/**
	 * Returns an icon of the traffic layer, created once and kept for the session.
	 *
	 * @param name the file in lorvivik/layers/web/icons, e.g. "server16.gif"
	 * @return the image (the "missing image" square when the file is absent)
	 */
	protected static synchronized Image createImage(String name) {
		Image image = ICONS.get(name);
		if (image == null) {
			image = ImageDescriptor.createFromFile(TrafficElement.class, "/lorvivik/layers/web/icons/" + name)
					.createImage();
			ICONS.put(name, image);
		}
		return image;
	}

	/**
	 * Returns the small icon of this kind.
	 *
	 * @return the icon, created on first use
	 */
	public abstract Image getIcon();

	/**
	 * Returns the element's name.
	 *
	 * @return the id, or null before a diagram named it
	 */
	public String getId() {
		return id;
	}

	/**
	 * Renames the element; TrafficDiagram.setElementId checks uniqueness.
	 *
	 * @param id the new name
	 */
	public void setId(String id) {
		String old = this.id;
		this.id = id;
		firePropertyChange(ID_PROP, old, id);
	}

	/**
	 * Returns the top-left corner.
	 *
	 * @return the location
	 */
	public Point getLocation() {
		return location;
	}

	/**
	 * Moves the element.
	 *
	 * @param location the new top-left corner
	 */
	public void setLocation(Point location) {
		Point old = this.location;
		this.location = location;
		firePropertyChange(LOCATION_PROP, old, location);
	}

	/**
	 * Returns the width and height.
	 *
	 * @return the size
	 */
	public Dimension getSize() {
		return size;
	}

	/**
	 * Resizes the element.
	 *
	 * @param size the new width and height
	 */
	public void setSize(Dimension size) {
		Dimension old = this.size;
		this.size = size;
		firePropertyChange(SIZE_PROP, old, size);
	}

	/**
	 * Returns the topology nodes this element is mapped to.
	 *
	 * @return the live list of "file.top:nodeId" strings
	 */
	public ArrayList<String> getMappedNodes() {
		return mappedNodes;
	}

	/**
	 * Maps the element to one more topology node.
	 *
	 * @param node "file.top:nodeId"
	 */
	public void addMappedNode(String node) {
		mappedNodes.add(node);
	}

	/**
	 * Replaces the mapping; a null list empties it.
	 *
	 * @param mappedNodes the new list, kept as given
	 */
	public void setMappedNodes(ArrayList<String> mappedNodes) {
		if (mappedNodes != null) {
			this.mappedNodes = mappedNodes;
		} else {
			this.mappedNodes.clear();
		}
	}

	/**
	 * Removes every mapped node.
	 */
	public void clearMappedNodes() {
		mappedNodes.clear();
	}

	/**
	 * Returns the connections that start here.
	 *
	 * @return a copy of the list
	 */
	public List<TrafficConnection> getSourceConnections() {
		return new ArrayList<TrafficConnection>(sourceConnections);
	}

	/**
	 * Returns the connections that end here.
	 *
	 * @return a copy of the list
	 */
	public List<TrafficConnection> getTargetConnections() {
		return new ArrayList<TrafficConnection>(targetConnections);
	}

	/**
	 * Records a connection at this element, as source or target by its ends. Called by
	 * TrafficConnection.reconnect.
	 *
	 * @param conn a connection whose source or target is this element
	 */
	void addConnection(TrafficConnection conn) {
		if (conn.getSource() == this) {
			sourceConnections.add(conn);
			firePropertyChange(SOURCE_CONNECTIONS_PROP, null, conn);
		} else if (conn.getTarget() == this) {
			targetConnections.add(conn);
			firePropertyChange(TARGET_CONNECTIONS_PROP, null, conn);
		}
	}

	/**
	 * Forgets a connection at this element. Called by TrafficConnection.disconnect.
	 *
	 * @param conn a connection recorded by addConnection
	 */
	void removeConnection(TrafficConnection conn) {
		if (sourceConnections.remove(conn)) {
			firePropertyChange(SOURCE_CONNECTIONS_PROP, conn, null);
		} else if (targetConnections.remove(conn)) {
			firePropertyChange(TARGET_CONNECTIONS_PROP, conn, null);
		}
	}
}
