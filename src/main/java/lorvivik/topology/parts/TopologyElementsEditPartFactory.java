package lorvivik.topology.parts;

import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Makes the edit parts of the topology editor's canvas: the diagram, its computers, LANs and
 * clouds, and its connections.
 */
public class TopologyElementsEditPartFactory implements EditPartFactory {

	/**
	 * Makes the edit part for a model object and attaches the model to it.
	 *
	 * @param context the part asking
	 * @param model a TopologyDiagram, TopologyElement or TopologyConnection
	 * @return the new part
	 * @throws RuntimeException for any other model
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof TopologyDiagram) {
			part = new TopologyDiagramEditPart();
		} else if (model instanceof TopologyElement) {
			part = new TopologyElementEditPart();
		} else if (model instanceof TopologyConnection) {
			part = new TopologyConnectionEditPart();
		} else {
			throw new RuntimeException("Can't create part for model element: "
					+ (model != null ? model.getClass().getName() : "null"));
		}
		part.setModel(model);
		return part;
	}
}
