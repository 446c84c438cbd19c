package lorvivik.topology.parts;

import lorvivik.topology.commands.ElementDeleteCommand;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Lets an element be deleted (Delete action, canvas or outline) through ElementDeleteCommand.
 */
class TopologyElementComponentEditPolicy extends ComponentEditPolicy {

	/**
	 * Returns the command removing the host's element from the diagram of its parent part.
	 *
	 * @param request the delete request
	 * @return the delete command
	 */
	protected Command createDeleteCommand(GroupRequest request) {
		return new ElementDeleteCommand((TopologyDiagram) getHost().getParent().getModel(),
				(TopologyElement) getHost().getModel());
	}
}
