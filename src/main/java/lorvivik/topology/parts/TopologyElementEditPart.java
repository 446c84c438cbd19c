package lorvivik.topology.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import lorvivik.topology.commands.ConnectionCreateCommand;
import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit part of a computer, LAN or cloud on the canvas. It draws the element as its model says
 * (shape, colours, label, bounds), lets it be deleted, and starts and ends connections drawn with
 * the palette's Link and Cross Traffic tools.
 */
public class TopologyElementEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener,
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
	private TopologyElement getElement() {
		return (TopologyElement) getModel();
	}

	/**
	 * Makes the element's figure.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		return new TopologyElementFigure();
	}

	/**
	 * Installs deletion and connection creation.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new TopologyElementComponentEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeEditPolicy() {

			protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
				// The palette's factories make no object; their object type is the line style.
				ConnectionCreateCommand cmd = new ConnectionCreateCommand(getElement(),
						(TopologyDiagram) getParent().getModel(), (Integer) request.getNewObjectType(), null,
						new HashMap<String, Object>());
				request.setStartCommand(cmd);
				return cmd;
			}

			protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
				ConnectionCreateCommand cmd = (ConnectionCreateCommand) request.getStartCommand();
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
	 * Returns the anchor for the figure's outline: round for circles and clouds, rectangular
	 * otherwise.
	 *
	 * @return the anchor
	 */
	private ConnectionAnchor getAnchor() {
		String kind = ((TopologyElementFigure) getFigure()).getKind();
		if (TopologyElementFigure.CIRCLE.equals(kind) || TopologyElementFigure.CLOUD.equals(kind)) {
			return new EllipseAnchor(getFigure());
		}
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection starting here.
	 *
	 * @param connection the connection's part
	 * @return the anchor
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return getAnchor();
	}

	/**
	 * Returns the anchor of a connection ending here.
	 *
	 * @param connection the connection's part
	 * @return the anchor
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getAnchor();
	}

	/**
	 * Returns the anchor of a connection being drawn from here.
	 *
	 * @param request the connection request
	 * @return the anchor
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getAnchor();
	}

	/**
	 * Returns the anchor of a connection being drawn to here.
	 *
	 * @param request the connection request
	 * @return the anchor
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getAnchor();
	}

	/**
	 * Updates the figure and its connections after a change of the element.
	 *
	 * @param evt the element's event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (TopologyElement.SOURCE_CONNECTIONS_PROP.equals(prop)) {
			refreshSourceConnections();
		} else if (TopologyElement.TARGET_CONNECTIONS_PROP.equals(prop)) {
			refreshTargetConnections();
		} else {
			refreshVisuals();
		}
	}

	/**
	 * Copies shape, label, colours and bounds of the element to the figure.
	 */
	protected void refreshVisuals() {
		TopologyElement e = getElement();
		TopologyElementFigure figure = (TopologyElementFigure) getFigure();
		if (e instanceof NodeElement) {
			figure.setKind(NodeElement.SHAPE_CIRCLE.equals(((NodeElement) e).getShape())
					? TopologyElementFigure.CIRCLE : TopologyElementFigure.SQUARE);
		} else if (e instanceof LanElement) {
			figure.setKind(TopologyElementFigure.LAN);
		} else if (e instanceof CloudElement) {
			figure.setKind(TopologyElementFigure.CLOUD);
		}
		figure.setLabel(e.getId(), e.getShowLabel());
		figure.setBackgroundColor(e.getBackgroundColor());
		figure.setForegroundColor(e.getForegroundColor());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure,
				new Rectangle(e.getLocation(), e.getSize()));
	}
}
