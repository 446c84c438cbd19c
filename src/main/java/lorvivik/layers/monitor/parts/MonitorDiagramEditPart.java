package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorDiagram;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Edit part of a whole monitor diagram: a free-form layer showing its monitors and collectors.
 */
public class MonitorDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	/**
	 * Starts listening to the diagram.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((MonitorDiagram) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the diagram.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((MonitorDiagram) getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * Makes the free-form layer.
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
	 * Installs the root policy: the diagram cannot be deleted.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	/**
	 * Returns the monitors and collectors.
	 *
	 * @return the children's models
	 */
	protected List getModelChildren() {
		return ((MonitorDiagram) getModel()).getElements();
	}

	/**
	 * Refreshes the children when an element is added or removed.
	 *
	 * @param evt the diagram's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (MonitorDiagram.CHILD_ADDED_PROP.equals(prop) || MonitorDiagram.CHILD_REMOVED_PROP.equals(prop)) {
			refreshChildren();
		}
	}
}
