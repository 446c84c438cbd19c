/*
 * Chooses the GEF edit part class for each model object of the monitor diagram and hands the
 * object to that part as its model.
 */
package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorConnection;
import lorvivik.layers.monitor.model.MonitorDiagram;
import lorvivik.layers.monitor.model.MonitorElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class MonitorElementsEditPartFactory implements EditPartFactory {

	public MonitorElementsEditPartFactory() {
		super();
	}

	@Override
	public EditPart createEditPart(EditPart context, Object modelElement) {
		// get EditPart for model element
		EditPart part = getPartForElement(modelElement);
		// store model element in EditPart
		part.setModel(modelElement);
		// return the created EditPart
		return part;
	}

	/**
	 * Tests for a diagram, then an element, then a connection; anything else, including null
	 * because instanceof is false for null, raises a RuntimeException naming the class or "null".
	 */
	private EditPart getPartForElement(Object modelElement) {
		if (modelElement instanceof MonitorDiagram) {
			return new MonitorDiagramEditPart();
		}
		if (modelElement instanceof MonitorElement) {
			return new MonitorElementEditPart();
		}
		if (modelElement instanceof MonitorConnection) {
			return new MonitorConnectionEditPart();
		}		
		throw new RuntimeException("Can't create part for model element: "
				+ ((modelElement != null) ? modelElement.getClass().getName()
						: "null"));
	}

}
