package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficElement;

import org.eclipse.gef.commands.Command;

/**
 * Connects two traffic elements; the target is set when the connection tool reaches it. Undo
 * detaches the connection again.
 */
class TrafficConnectionCreateCommand extends Command {

	private final TrafficElement source;
	private TrafficElement target;
	private TrafficConnection connection;

	/**
	 * Creates the command.
	 *
	 * @param source start of the connection
	 */
	TrafficConnectionCreateCommand(TrafficElement source) {
		this.source = source;
		setLabel("connection creation");
	}

	/**
	 * Sets the end of the connection.
	 *
	 * @param target the end element
	 */
	void setTarget(TrafficElement target) {
		this.target = target;
	}

	/**
	 * The connection can be made between two different elements not yet connected.
	 *
	 * @return true when it can be made
	 */
	public boolean canExecute() {
		if (source == null || target == null || source == target) {
			return false;
		}
		for (TrafficConnection c : source.getSourceConnections()) {
			if (c.getTarget() == target) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes the connection.
	 */
	public void execute() {
		connection = new TrafficConnection(source, target);
	}

	/**
	 * Attaches the connection again.
	 */
	public void redo() {
		connection.reconnect();
	}

	/**
	 * Detaches the connection.
	 */
	public void undo() {
		connection.disconnect();
	}
}
