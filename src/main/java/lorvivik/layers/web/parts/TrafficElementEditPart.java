package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;
import lorvivik.layers.web.model.WebServer;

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
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit part of a web server or client on the canvas: a box with the element's icon and id. It
 * can be deleted, and connections are drawn from and to it with the palette's connection tool.
 * The Properties view edits the element it selects.
 */
public class TrafficElementEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener,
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
	private TrafficElement getElement() {
		return (TrafficElement) getModel();
	}

	/**
	 * Makes an opaque bordered label, green for servers and blue for clients.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		Label label = new Label();
		label.setOpaque(true);
		label.setBorder(new LineBorder(ColorConstants.black));
		label.setBackgroundColor(getElement() instanceof WebServer ? ColorConstants.lightGreen
				: ColorConstants.lightBlue);
		return label;
	}

	/**
	 * Installs deletion and connection creation.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy() {
			protected Command createDeleteCommand(GroupRequest request) {
				return new TrafficElementDeleteCommand((TrafficDiagram) getHost().getParent().getModel(),
						getElement());
			}
		});
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeEditPolicy() {

			protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
				TrafficConnectionCreateCommand cmd = new TrafficConnectionCreateCommand(getElement());
				request.setStartCommand(cmd);
				return cmd;
			}

			protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
				TrafficConnectionCreateCommand cmd = (TrafficConnectionCreateCommand) request.getStartCommand();
				cmd.setTarget(getElement());
				return cmd;
			}

			protected Command getReconnectSourceCommand(ReconnectRequest request) {
				return null;
			}

			protected Command getReconnectTargetCommand(ReconnectRequest request) {
				return null;
			}
		});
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
	 * @param request the connection request
	 * @return a box anchor
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection being drawn to here.
	 *
	 * @param request the connection request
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
		if (TrafficElement.SOURCE_CONNECTIONS_PROP.equals(prop)) {
			refreshSourceConnections();
		} else if (TrafficElement.TARGET_CONNECTIONS_PROP.equals(prop)) {
			refreshTargetConnections();
		} else {
			refreshVisuals();
		}
	}

	/**
	 * Copies icon, id and bounds of the element to the figure.
	 */
	protected void refreshVisuals() {
		TrafficElement e = getElement();
		Label label = (Label) getFigure();
		label.setIcon(e.getIcon());
		label.setText(e.getId());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, label,
				new Rectangle(e.getLocation(), e.getSize()));
	}
}
