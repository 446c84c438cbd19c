package lorvivik.topology.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import lorvivik.topology.model.TopologyElement;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;

/**
 * Outline tree item of a computer, LAN or cloud: its icon and text, and deletion.
 */
public class TopologyElementTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	/**
	 * Creates the part for an element.
	 *
	 * @param element the element
	 */
	public TopologyElementTreeEditPart(TopologyElement element) {
		super(element);
	}

	/**
	 * Starts listening to the element.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((TopologyElement) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the element.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((TopologyElement) getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * Installs deletion.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new TopologyElementComponentEditPolicy());
	}

	/**
	 * Returns the element's icon.
	 *
	 * @return the icon
	 */
	protected Image getImage() {
		return ((TopologyElement) getModel()).getIcon();
	}

	/**
	 * Returns the element's kind and id.
	 *
	 * @return the text
	 */
	protected String getText() {
		return getModel().toString();
	}

	/**
	 * Updates the item after a change of the element.
	 *
	 * @param evt the element's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		refreshVisuals();
	}
}
