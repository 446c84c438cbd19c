package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;

/**
 * Outline tree item of a monitor or collector: its icon and id.
 */
public class MonitorElementTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	/**
	 * Creates the part for an element.
	 *
	 * @param element the element
	 */
	public MonitorElementTreeEditPart(MonitorElement element) {
		super(element);
	}

	/**
	 * Starts listening to the element.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((MonitorElement) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the element.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((MonitorElement) getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * Returns the element's icon.
	 *
	 * @return the icon
	 */
	protected Image getImage() {
		return ((MonitorElement) getModel()).getIcon();
	}

	/**
	 * Returns the element's id.
	 *
	 * @return the text
	 */
	protected String getText() {
		return ((MonitorElement) getModel()).getId();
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
