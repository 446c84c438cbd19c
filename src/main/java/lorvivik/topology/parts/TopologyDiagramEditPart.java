package lorvivik.topology.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import lorvivik.common.model.ModelElement;
import lorvivik.topology.commands.ElementCreateCommand;
import lorvivik.topology.commands.ElementSetConstraintCommand;
import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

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
 * Edit part of the whole diagram: a free-form layer whose children (computers, LANs, clouds) are
 * placed by their bounds. Palette drops create elements and drags move or resize them, both
 * through undoable commands.
 */
public class TopologyDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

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
	private TopologyDiagram getDiagram() {
		return (TopologyDiagram) getModel();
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
	 * Installs the root policy (the diagram cannot be deleted) and the XY layout policy that
	 * creates, moves and resizes elements.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicy() {

			protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
				if (child instanceof TopologyElementEditPart && constraint instanceof Rectangle) {
					return new ElementSetConstraintCommand((TopologyElement) child.getModel(),
							(Rectangle) constraint);
				}
				return null;
			}

			protected Command getCreateCommand(CreateRequest request) {
				Object type = request.getNewObjectType();
				if (type == NodeElement.class || type == LanElement.class || type == CloudElement.class) {
					return new ElementCreateCommand((TopologyElement) request.getNewObject(), getDiagram(),
							(Rectangle) getConstraintFor(request));
				}
				return null;
			}
		});
	}

	/**
	 * Returns the computers, LANs and clouds of the diagram.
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
		if (TopologyDiagram.CHILD_ADDED_PROP.equals(prop) || TopologyDiagram.CHILD_REMOVED_PROP.equals(prop)) {
			refreshChildren();
		}
	}

	/**
	 * Selects the edit part of an element in this part's viewer.
	 *
	 * @param element a model element shown in the viewer
	 */
	public void selectElement(ModelElement element) {
		EditPart part = (EditPart) getViewer().getEditPartRegistry().get(element);
		if (part != null) {
			getViewer().select(part);
		}
	}
}
