/*
 * Builds outline tree parts for monitor elements and diagrams, passing the model to the part's
 * constructor; any other model, including connections and null, gets null.
 */
package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorDiagram;
import lorvivik.layers.monitor.model.MonitorElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class MonitorElementsTreeEditPartFactory implements EditPartFactory {

    public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof MonitorElement) {
			return new MonitorElementTreeEditPart((MonitorElement)model);
		} else if (model instanceof MonitorDiagram) {
			return new MonitorDiagramTreeEditPart((MonitorDiagram)model);
		}
		return null;
	}
}
