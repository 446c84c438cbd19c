package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Edit part of a monitor or collector: a bordered box with the element's icon and id.
 */
public class MonitorElementEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener,
		NodeEditPart {

	/**
	 * Starts listening to the element.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			getElement().addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the element.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getElement().removePropertyChangeListener(this);
		}
	}

	/**
	 * Returns the element shown.
	 *
	 * @return the model
	 */
	private MonitorElement getElement() {
		return (MonitorElement) getModel();
	}

	/**
	 * Makes an opaque bordered label.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		Label label = new Label();
		label.setOpaque(true);
		label.setBorder(new LineBorder(ColorConstants.black));
		label.setBackgroundColor(ColorConstants.white);
		return label;
	}

	/**
	 * No editing policies: nothing edits the monitor layer yet.
	 */
	protected void createEditPolicies() {
	}

	/**
	 * Returns the connections starting here.
	 *
	 * @return the model's source connections
	 */
	protected List getModelSourceConnections() {
		return getElement().getSourceConnections();
	}

	/**
	 * Returns the connections ending here.
	 *
	 * @return the model's target connections
	 */
	protected List getModelTargetConnections() {
		return getElement().getTargetConnections();
	}

	/**
	 * Returns the anchor of a connection starting here.
	 *
	 * @param connection the connection's part
	 * @return a box anchor
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection ending here.
	 *
	 * @param connection the connection's part
	 * @return a box anchor
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection being drawn from here.
	 *
	 * @param request the request
	 * @return a box anchor
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection being drawn to here.
	 *
	 * @param request the request
	 * @return a box anchor
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Updates the figure and its connections after a change of the element.
	 *
	 * @param evt the element's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (MonitorElement.SOURCE_CONNECTIONS_PROP.equals(prop)) {
			refreshSourceConnections();
		} else if (MonitorElement.TARGET_CONNECTIONS_PROP.equals(prop)) {
			refreshTargetConnections();
		} else {
			refreshVisuals();
		}
	}

	/**
	 * Copies icon, id and bounds of the element to the figure.
	 */
	protected void refreshVisuals() {
		MonitorElement e = getElement();
		Label label = (Label) getFigure();
		label.setIcon(e.getIcon());
		label.setText(e.getId());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, label,
				new Rectangle(e.getLocation(), e.getSize()));
	}
}
