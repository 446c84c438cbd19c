package lorvivik.layers.monitor.parts;

import lorvivik.layers.monitor.model.MonitorConnection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/**
 * Edit part of a monitor connection: a solid line between its two ends.
 */
public class MonitorConnectionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	/**
	 * Starts listening to the connection.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((MonitorConnection) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the connection.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((MonitorConnection) getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * No editing policies: nothing edits the monitor layer yet.
	 */
	protected void createEditPolicies() {
	}

	/**
	 * Redraws the line after a change of the connection.
	 *
	 * @param evt the connection's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		refreshVisuals();
	}

	/**
	 * Copies the connection's line style (1, Graphics.LINE_SOLID) to the line.
	 */
	protected void refreshVisuals() {
		((PolylineConnection) getFigure()).setLineStyle(((MonitorConnection) getModel()).getLineStyle());
	}
}
