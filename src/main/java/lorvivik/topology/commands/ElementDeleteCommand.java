package lorvivik.topology.commands;

import java.util.ArrayList;
import java.util.List;

import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.commands.Command;

/**
 * Removes an element from a diagram together with its connections; undo restores both.
 */
public class ElementDeleteCommand extends Command {

	/**
	 * The diagram the element is removed from.
	 */
	private final TopologyDiagram diagram;

	/**
	 * The element removed.
	 */
	private final TopologyElement element;

	/**
	 * The element's connections at the time it was removed.
	 */
	private List<TopologyConnection> connections;

	/**
	 * Whether the element was in the diagram when removed.
	 */
	private boolean removed;

	/**
	 * Creates the command.
	 *
	 * @param diagram the diagram holding the element
	 * @param element the element to remove
	 */
	public ElementDeleteCommand(TopologyDiagram diagram, TopologyElement element) {
		this.diagram = diagram;
		this.element = element;
		setLabel("element deletion");
	}

	/**
	 * The command can run when it has a diagram and an element.
	 *
	 * @return true when both are given
	 */
	public boolean canExecute() {
		return diagram != null && element != null;
	}

	/**
	 * Remembers the element's connections, then removes them and the element.
	 */
	public void execute() {
		connections = new ArrayList<TopologyConnection>(element.getSourceConnections());
		connections.addAll(element.getTargetConnections());
		redo();
	}

	/**
	 * Removes the remembered connections and the element.
	 */
	public void redo() {
		for (TopologyConnection c : connections) {
			diagram.removeConnection(c);
		}
		removed = diagram.removeElement(element);
	}

	/**
	 * Adds the element and its connections back.
	 */
	public void undo() {
		if (removed) {
			diagram.addElement(element);
		}
		for (TopologyConnection c : connections) {
			diagram.addConnection(c);
		}
	}
}
