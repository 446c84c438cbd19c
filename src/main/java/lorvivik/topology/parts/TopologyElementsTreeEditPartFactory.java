package lorvivik.topology.parts;

import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Makes the edit parts of the topology editor's outline tree: the diagram and its elements.
 */
public class TopologyElementsTreeEditPartFactory implements EditPartFactory {

	/**
	 * Makes the tree part for a model object.
	 *
	 * @param context the part asking
	 * @param model a TopologyDiagram or TopologyElement
	 * @return the new part, or null for any other model (connections are not shown)
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof TopologyElement) {
			return new TopologyElementTreeEditPart((TopologyElement) model);
		} else if (model instanceof TopologyDiagram) {
			return new TopologyDiagramTreeEditPart((TopologyDiagram) model);
		}
		return null;
	}
}
