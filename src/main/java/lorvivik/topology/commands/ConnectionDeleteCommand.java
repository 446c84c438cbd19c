package lorvivik.topology.commands;

import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;

import org.eclipse.gef.commands.Command;

/**
 * Removes a connection from a diagram; undo adds it back.
 */
public class ConnectionDeleteCommand extends Command {

	/**
	 * The diagram holding the connection.
	 */
	private final TopologyDiagram diagram;

	/**
	 * The connection removed.
	 */
	private final TopologyConnection connection;

	/**
	 * Creates the command.
	 *
	 * @param diagram the diagram holding the connection
	 * @param connection the connection to remove
	 */
	public ConnectionDeleteCommand(TopologyDiagram diagram, TopologyConnection connection) {
		this.diagram = diagram;
		this.connection = connection;
		setLabel("connection deletion");
	}

	/**
	 * Removes the connection.
	 */
	public void execute() {
		diagram.removeConnection(connection);
	}

	/**
	 * Adds the connection back.
	 */
	public void undo() {
		diagram.addConnection(connection);
	}
}
