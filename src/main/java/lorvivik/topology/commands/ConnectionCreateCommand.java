package lorvivik.topology.commands;

import java.util.HashMap;

import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;

/**
 * Connects two elements of a diagram with a new connection of a given line style, colour,
 * properties and (optionally) id; undo removes the connection again. The target is given after
 * construction through setTarget, as the connection tool learns it only at the second click.
 */
public class ConnectionCreateCommand extends Command {

	/**
	 * Start of the connection.
	 */
	private final TopologyElement source;

	/**
	 * End of the connection, set by setTarget.
	 */
	private TopologyElement target;

	/**
	 * The diagram the connection is added to.
	 */
	private final TopologyDiagram diagram;

	/**
	 * Line style: TopologyConnection.SOLID_CONNECTION or DASHED_CONNECTION.
	 */
	private final Integer style;

	/**
	 * Line colour, or null for the connection's default.
	 */
	private final Color color;

	/**
	 * Properties given to the connection.
	 */
	private final HashMap<String, Object> properties;

	/**
	 * Id of the connection, or null to let the diagram name it.
	 */
	private final String id;

	/**
	 * The connection made by the first execution.
	 */
	private TopologyConnection connection;

	/**
	 * Creates the command for a connection the diagram names.
	 *
	 * @param source start of the connection
	 * @param diagram the diagram it is added to
	 * @param style TopologyConnection.SOLID_CONNECTION or DASHED_CONNECTION
	 * @param color line colour, or null for the default
	 * @param properties properties of the connection
	 */
	public ConnectionCreateCommand(TopologyElement source, TopologyDiagram diagram, Integer style,
			Color color, HashMap<String, Object> properties) {
		this(source, diagram, style, color, properties, null);
	}

	/**
	 * Creates the command for a connection with a given id.
	 *
	 * @param source start of the connection
	 * @param diagram the diagram it is added to
	 * @param style TopologyConnection.SOLID_CONNECTION or DASHED_CONNECTION
	 * @param color line colour, or null for the default
	 * @param properties properties of the connection
	 * @param id the connection's id, or null to let the diagram name it
	 */
	public ConnectionCreateCommand(TopologyElement source, TopologyDiagram diagram, Integer style,
			Color color, HashMap<String, Object> properties, String id) {
		this.source = source;
		this.diagram = diagram;
		this.style = style;
		this.color = color;
		this.properties = properties;
		this.id = id;
		setLabel("connection creation");
	}

	/**
	 * Sets the end of the connection.
	 *
	 * @param target the end element
	 */
	public void setTarget(TopologyElement target) {
		this.target = target;
	}

	/**
	 * The connection can be made between two different, given elements.
	 *
	 * @return true when both ends are set and differ
	 */
	public boolean canExecute() {
		return source != null && target != null && source != target;
	}

	/**
	 * Makes the connection and adds it to the diagram.
	 */
	public void execute() {
		connection = new TopologyConnection(source, target, id);
		connection.setLineStyle(style.intValue());
		if (color != null) {
			connection.setColor(color);
		}
		connection.setConnectionProperties(properties);
		diagram.addConnection(connection);
	}

	/**
	 * Adds the connection made before to the diagram again.
	 */
	public void redo() {
		diagram.addConnection(connection);
	}

	/**
	 * Removes the connection from the diagram.
	 */
	public void undo() {
		diagram.removeConnection(connection);
	}
}
