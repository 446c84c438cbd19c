package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Edit part of the whole traffic diagram: a free-form layer whose servers and clients are placed
 * by their bounds. Palette drops create elements and drags move or resize them, through undoable
 * commands.
 */
public class TrafficDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	/**
	 * Starts listening to the diagram.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			getDiagram().addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the diagram.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getDiagram().removePropertyChangeListener(this);
		}
	}

	/**
	 * Returns the diagram shown.
	 *
	 * @return the model
	 */
	private TrafficDiagram getDiagram() {
		return (TrafficDiagram) getModel();
	}

	/**
	 * Makes the free-form layer with an XY layout.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setBorder(new MarginBorder(3));
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}

	/**
	 * Installs the root policy (the diagram cannot be deleted) and the XY layout policy.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicy() {

			protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
				if (child instanceof TrafficElementEditPart && constraint instanceof Rectangle) {
					return new TrafficElementSetConstraintCommand((TrafficElement) child.getModel(),
							(Rectangle) constraint);
				}
				return null;
			}

			protected Command getCreateCommand(CreateRequest request) {
				Object element = request.getNewObject();
				if (element instanceof TrafficElement) {
					return new TrafficElementCreateCommand((TrafficElement) element, getDiagram(),
							(Rectangle) getConstraintFor(request));
				}
				return null;
			}
		});
	}

	/**
	 * Returns the servers and clients.
	 *
	 * @return the children's models
	 */
	protected List getModelChildren() {
		return getDiagram().getElements();
	}

	/**
	 * Refreshes the children when an element is added or removed.
	 *
	 * @param evt the diagram's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (TrafficDiagram.CHILD_ADDED_PROP.equals(prop) || TrafficDiagram.CHILD_REMOVED_PROP.equals(prop)) {
			refreshChildren();
		}
	}
}
