package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorDiagram;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

/**
 * Root of a monitor outline tree: lists the diagram's monitors and collectors.
 */
public class MonitorDiagramTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	/**
	 * Creates the part for a diagram.
	 *
	 * @param diagram the diagram
	 */
	public MonitorDiagramTreeEditPart(MonitorDiagram diagram) {
		super(diagram);
	}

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
	 * Returns the diagram's elements.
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
