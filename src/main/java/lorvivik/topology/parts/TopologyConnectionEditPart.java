package lorvivik.topology.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import lorvivik.topology.commands.ConnectionDeleteCommand;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Edit part of a connection: a line in the connection's colour, solid or dashed, that can be
 * selected and deleted.
 */
public class TopologyConnectionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	/**
	 * Starts listening to the connection.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			getConnection().addPropertyChangeListener(this);
		}
	}

	/**
	 * Stops listening to the connection.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getConnection().removePropertyChangeListener(this);
		}
	}

	/**
	 * Returns the connection shown.
	 *
	 * @return the model
	 */
	private TopologyConnection getConnection() {
		return (TopologyConnection) getModel();
	}

	/**
	 * Makes the line.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		PolylineConnection line = (PolylineConnection) super.createFigure();
		line.setLineWidth(2);
		return line;
	}

	/**
	 * Installs end-point handles and deletion.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy() {
			protected Command getDeleteCommand(GroupRequest request) {
				return new ConnectionDeleteCommand((TopologyDiagram) getViewer().getContents().getModel(),
						getConnection());
			}
		});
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
	 * Copies line style and colour of the connection to the line.
	 */
	protected void refreshVisuals() {
		PolylineConnection line = (PolylineConnection) getFigure();
		line.setLineStyle(getConnection().getLineStyle());
		line.setForegroundColor(getConnection().getColor());
	}
}
