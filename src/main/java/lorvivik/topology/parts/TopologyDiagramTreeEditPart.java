package lorvivik.topology.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import lorvivik.topology.model.TopologyDiagram;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Root of the outline tree: lists the diagram's computers, LANs and clouds.
 */
public class TopologyDiagramTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	/**
	 * Creates the part for a diagram.
	 *
	 * @param diagram the diagram
	 */
	public TopologyDiagramTreeEditPart(TopologyDiagram diagram) {
		super(diagram);
	}

	/**
	 * Starts listening to the diagram.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((TopologyDiagram) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the diagram.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((TopologyDiagram) getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * Installs the root policy: the diagram cannot be deleted.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	/**
	 * Returns the diagram's elements.
	 *
	 * @return the children's models
	 */
	protected List getModelChildren() {
		return ((TopologyDiagram) getModel()).getElements();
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
}
