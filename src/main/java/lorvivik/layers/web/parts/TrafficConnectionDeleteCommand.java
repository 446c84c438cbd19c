package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficConnection;

import org.eclipse.gef.commands.Command;

/**
 * Detaches a connection from its ends; undo attaches it again.
 */
class TrafficConnectionDeleteCommand extends Command {

	private final TrafficConnection connection;

	/**
	 * Creates the command.
	 *
	 * @param connection the connection removed
	 */
	TrafficConnectionDeleteCommand(TrafficConnection connection) {
		this.connection = connection;
		setLabel("connection deletion");
	}

	/**
	 * Detaches the connection.
	 */
	public void execute() {
		connection.disconnect();
	}

	/**
	 * Attaches the connection again.
	 */
	public void undo() {
		connection.reconnect();
	}
}
