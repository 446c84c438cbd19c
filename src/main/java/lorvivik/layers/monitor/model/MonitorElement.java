package lorvivik.layers.monitor.model;

import lorvivik.common.model.ModelElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the monitor layer's elements (Monitor and Collector): id, location, size and the
 * connections that start or end here. Listeners (the edit parts) hear about every change through
 * the *_PROP property ids below.
 */
public abstract class MonitorElement extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Fired by setId; old and new value are the ids. */
	public static final String ID_PROP = "MonitorElement.Id";
	/** Fired by setLocation; old and new value are draw2d Points. */
	public static final String LOCATION_PROP = "MonitorElement.Location";
	/** Fired by setSize; old and new value are draw2d Dimensions. */
	public static final String SIZE_PROP = "MonitorElement.Size";
	/** Fired when a connection starts or stops here; the value is the connection. */
	public static final String SOURCE_CONNECTIONS_PROP = "MonitorElement.SourceConn";
	/** Fired when a connection ends or stops ending here; the value is the connection. */
	public static final String TARGET_CONNECTIONS_PROP = "MonitorElement.TargetConn";

	/** The element's name; a MonitorDiagram gives one when it is null. */
	protected String id;
	private Point location = new Point(0, 0);
	private Dimension size = new Dimension(60, 40);
	private List<MonitorConnection> sourceConnections = new ArrayList<MonitorConnection>();
	private List<MonitorConnection> targetConnections = new ArrayList<MonitorConnection>();

	/**
	 * Loads an icon that sits next to this class, e.g. "icons/monitor.gif" in
	 * lorvivik/layers/monitor/model. Needs a Display.
	 *
	 * @param path the path relative to this package
	 * @return the image (the "missing image" square when the file is absent)
	 */
	protected static Image createImage(String path) {
		return ImageDescriptor.createFromFile(MonitorElement.class, path).createImage();
	}

	/**
	 * Returns the small icon of this kind.
	 *
	 * @return the icon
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
	 * Renames the element; MonitorDiagram.setElementId checks uniqueness.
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
	 * Returns the connections that start here.
	 *
	 * @return a copy of the list
	 */
	public List<MonitorConnection> getSourceConnections() {
		return new ArrayList<MonitorConnection>(sourceConnections);
	}

	/**
	 * Returns the connections that end here.
	 *
	 * @return a copy of the list
	 */
	public List<MonitorConnection> getTargetConnections() {
		return new ArrayList<MonitorConnection>(targetConnections);
	}

	/**
	 * Records a connection at this element, as source or target by its ends. Called by
	 * MonitorConnection.reconnect.
	 *
	 * @param conn a connection whose source or target is this element
	 */
	void addConnection(MonitorConnection conn) {
		if (conn.getSource() == this) {
			sourceConnections.add(conn);
			firePropertyChange(SOURCE_CONNECTIONS_PROP, null, conn);
		} else if (conn.getTarget() == this) {
			targetConnections.add(conn);
			firePropertyChange(TARGET_CONNECTIONS_PROP, null, conn);
		}
	}

	/**
	 * Forgets a connection at this element. Called by MonitorConnection.disconnect.
	 *
	 * @param conn a connection recorded by addConnection
	 */
	void removeConnection(MonitorConnection conn) {
		if (sourceConnections.remove(conn)) {
			firePropertyChange(SOURCE_CONNECTIONS_PROP, conn, null);
		} else if (targetConnections.remove(conn)) {
			firePropertyChange(TARGET_CONNECTIONS_PROP, conn, null);
		}
	}
}
