package lorvivik.topology.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorvivik.common.model.ModelElement;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the elements drawn in a topology: computers (NodeElement), LANs (LanElement) and
 * clouds (CloudElement). It holds the id, graph id, location, size, colours, label visibility and
 * the connections that start or end here, and tells listeners (the edit parts) about every change
 * through the *_PROP property ids below. Equality is identity, because ids change on rename and
 * elements are used as map keys.
 */
public abstract class TopologyElement extends ModelElement {

	private static final long serialVersionUID = 1L;

	/** Fired by setId; old and new value are the ids. */
	public static final String ID_PROP = "TopologyElement.Id";
	/** Fired by setLocation; old and new value are draw2d Points. */
	public static final String LOCATION_PROP = "TopologyElement.Location";
	/** Fired by setSize; old and new value are draw2d Dimensions. */
	public static final String SIZE_PROP = "TopologyElement.Size";
	/** Fired by setBackgroundColor; old and new value are SWT Colors. */
	public static final String BACKGROUND_COLOR_PROP = "TopologyElement.BackgroundColor";
	/** Fired by setForegroundColor; old and new value are SWT Colors. */
	public static final String FOREGROUND_COLOR_PROP = "TopologyElement.ForegroundColor";
	/** Fired by setShowLabel; old and new value are Booleans. */
	public static final String SHOW_LABEL_PROP = "TopologyElement.ShowLabel";
	/** Fired when a connection starts or stops at this element as source; the value is the connection. */
	public static final String SOURCE_CONNECTIONS_PROP = "TopologyElement.SourceConn";
	/** Fired when a connection starts or stops at this element as target; the value is the connection. */
	public static final String TARGET_CONNECTIONS_PROP = "TopologyElement.TargetConn";

	/** Size of a new element, e.g. one dropped from the palette without dragging a size. */
	public static final int DEFAULT_SIZE = 50;

	/** Icons by file name, created once on first use (needs a Display). */
	private static final HashMap<String, Image> ICONS = new HashMap<String, Image>();

	/** The element's name; also the computer or substrate name in the file. */
	protected String id;
	/** The graph a merge put this element in (e.g. "graph1"), or null. */
	private String graphId;
	private Point location = new Point(0, 0);
	private Dimension size = new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	/** SWT colours cannot be serialised; null means the default colour. */
	private transient Color backgroundColor;
	private transient Color foregroundColor;
	private boolean showLabel = true;
	private List<TopologyConnection> sourceConnections = new ArrayList<TopologyConnection>();
	private List<TopologyConnection> targetConnections = new ArrayList<TopologyConnection>();

	/**
	 * Makes an element without id; a TopologyDiagram names it when it is added.
	 */
	public TopologyElement() {
		super();
	}

	/**
	 * Makes an element with this id.
	 *
	 * @param id the element's name, or null to let the diagram name it
	 */
	public TopologyElement(String id) {
		super();
		this.id = id;
	}

	/**
	 * Returns the element's name.
	 *
	 * @return the id, or null before a diagram named it
	 */
	public String getId() {
		return id;
	}

	/**
	 * Renames the element without any uniqueness check (TopologyDiagram.setElementId checks).
	 *
	 * @param id the new name
	 */
	public void setId(String id) {
		String old = this.id;
		this.id = id;
		firePropertyChange(ID_PROP, old, id);
	}

	/**
	 * Returns the graph this element came from in a merge.
	 *
	 * @return e.g. "graph1", or null
	 */
	public String getGraphId() {
		return graphId;
	}

	/**
	 * Sets the graph this element came from in a merge.
	 *
	 * @param graphId e.g. "graph1", or null
	 */
	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	/**
	 * Returns the top-left corner in diagram coordinates.
	 *
	 * @return the location, (0,0) for a new element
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
	 * @return the size, DEFAULT_SIZE square for a new element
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
	 * Returns the fill colour.
	 *
	 * @return the colour set, or the kind's default colour when none was set
	 */
	public Color getBackgroundColor() {
		if (backgroundColor == null) {
			backgroundColor = getDefaultBackgroundColor();
		}
		return backgroundColor;
	}

	/**
	 * Sets the fill colour.
	 *
	 * @param color the new colour; null goes back to the default
	 */
	public void setBackgroundColor(Color color) {
		Color old = this.backgroundColor;
		this.backgroundColor = color;
		firePropertyChange(BACKGROUND_COLOR_PROP, old, color);
	}

	/**
	 * Returns the outline and text colour.
	 *
	 * @return the colour set, or black when none was set
	 */
	public Color getForegroundColor() {
		if (foregroundColor == null) {
			foregroundColor = new Color(0, 0, 0);
		}
		return foregroundColor;
	}

	/**
	 * Sets the outline and text colour (ValidateAction marks over-limit nodes red).
	 *
	 * @param color the new colour; null goes back to black
	 */
	public void setForegroundColor(Color color) {
		Color old = this.foregroundColor;
		this.foregroundColor = color;
		firePropertyChange(FOREGROUND_COLOR_PROP, old, color);
	}

	/**
	 * Tells whether the figure shows the id as a label.
	 *
	 * @return true for a new element
	 */
	public boolean getShowLabel() {
		return showLabel;
	}

	/**
	 * Shows or hides the id label of the figure.
	 *
	 * @param showLabel true to show it
	 */
	public void setShowLabel(boolean showLabel) {
		boolean old = this.showLabel;
		this.showLabel = showLabel;
		firePropertyChange(SHOW_LABEL_PROP, Boolean.valueOf(old), Boolean.valueOf(showLabel));
	}

	/**
	 * Returns the connections that start here.
	 *
	 * @return a copy of the list, in the order they were connected
	 */
	public List<TopologyConnection> getSourceConnections() {
		return new ArrayList<TopologyConnection>(sourceConnections);
	}

	/**
	 * Returns the connections that end here.
	 *
	 * @return a copy of the list, in the order they were connected
	 */
	public List<TopologyConnection> getTargetConnections() {
		return new ArrayList<TopologyConnection>(targetConnections);
	}

	/**
	 * Records a connection at this element, as source or target by its ends. Called by
	 * TopologyConnection.reconnect; a connection already recorded is not added twice.
	 *
	 * @param conn a connection whose source or target is this element
	 */
	public void addConnection(TopologyConnection conn) {
		if (conn.getSource() == this && !sourceConnections.contains(conn)) {
			sourceConnections.add(conn);
			firePropertyChange(SOURCE_CONNECTIONS_PROP, null, conn);
		}
		if (conn.getTarget() == this && !targetConnections.contains(conn)) {
			targetConnections.add(conn);
			firePropertyChange(TARGET_CONNECTIONS_PROP, null, conn);
		}
	}

	/**
	 * Forgets a connection at this element. Called by TopologyConnection.disconnect.
	 *
	 * @param conn a connection recorded by addConnection
	 */
	public void removeConnection(TopologyConnection conn) {
		if (sourceConnections.remove(conn)) {
			firePropertyChange(SOURCE_CONNECTIONS_PROP, conn, null);
		}
		if (targetConnections.remove(conn)) {
			firePropertyChange(TARGET_CONNECTIONS_PROP, conn, null);
		}
	}

	/**
	 * Returns the prefix of the ids a diagram gives to unnamed elements of this kind.
	 *
	 * @return e.g. "node" for "node1", "node2", ...
	 */
	abstract String getIdPrefix();

	/**
	 * Returns the fill colour used until one is set.
	 *
	 * @return a new colour of this kind
	 */
	protected abstract Color getDefaultBackgroundColor();

	/**
	 * Returns the small icon of this kind, for the outline tree.
	 *
	 * @return the icon, created on first use (a Display must exist)
	 */
	public abstract Image getIcon();

	/**
	 * Returns a palette icon of the topology editor, created once and kept for the session.
	 *
	 * @param name the icon file in lorvivik/topology/icons, e.g. "node16.gif"
	 * @return the image (the "missing image" square when the file is absent)
	 */
	protected static synchronized Image createImage(String name) {
		Image image = ICONS.get(name);
		if (image == null) {
			image = ImageDescriptor.createFromFile(TopologyElement.class, "/lorvivik/topology/icons/" + name)
					.createImage();
			ICONS.put(name, image);
		}
		return image;
	}
}
