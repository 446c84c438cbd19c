package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Makes the edit parts of the traffic editor's canvas: the diagram, its servers and clients, and
 * their connections.
 */
public class TrafficElementsEditPartFactory implements EditPartFactory {

	/**
	 * Makes the edit part for a model object and attaches the model to it.
	 *
	 * @param context the part asking
	 * @param model a TrafficDiagram, TrafficElement or TrafficConnection
	 * @return the new part
	 * @throws RuntimeException for any other model
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof TrafficDiagram) {
			part = new TrafficDiagramEditPart();
		} else if (model instanceof TrafficElement) {
			part = new TrafficElementEditPart();
		} else if (model instanceof TrafficConnection) {
			part = new TrafficConnectionEditPart();
		} else {
			throw new RuntimeException("Can't create part for model element: "
					+ (model != null ? model.getClass().getName() : "null"));
		}
		part.setModel(model);
		return part;
	}
}
