package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Removes a web server or client and its connections; undo puts both back.
 */
class TrafficElementDeleteCommand extends Command {

	private final TrafficDiagram diagram;
	private final TrafficElement element;
	/** The connections detached by the last execution. */
	private List<TrafficConnection> connections;

	/**
	 * Creates the command.
	 *
	 * @param diagram the diagram holding the element
	 * @param element the element removed
	 */
	TrafficElementDeleteCommand(TrafficDiagram diagram, TrafficElement element) {
		this.diagram = diagram;
		this.element = element;
		setLabel("element deletion");
	}

	/**
	 * Detaches the connections and removes the element.
	 */
	public void execute() {
		connections = new ArrayList<TrafficConnection>(element.getSourceConnections());
		connections.addAll(element.getTargetConnections());
		for (TrafficConnection c : connections) {
			c.disconnect();
		}
		diagram.removeElement(element);
	}

	/**
	 * Adds the element and attaches its connections again.
	 */
	public void undo() {
		diagram.addElement(element);
		for (TrafficConnection c : connections) {
			c.reconnect();
		}
	}
}
