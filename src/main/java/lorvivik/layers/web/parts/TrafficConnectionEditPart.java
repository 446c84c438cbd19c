package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficConnection;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Edit part of a traffic connection: an arrow from source to target that can be selected and
 * deleted.
 */
public class TrafficConnectionEditPart extends AbstractConnectionEditPart {

	/**
	 * Makes the line with an arrow head at the target.
	 *
	 * @return the figure
	 */
	protected IFigure createFigure() {
		PolylineConnection line = (PolylineConnection) super.createFigure();
		line.setLineWidth(2);
		line.setTargetDecoration(new PolygonDecoration());
		return line;
	}

	/**
	 * Installs end-point handles and deletion.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy() {
			protected Command getDeleteCommand(GroupRequest request) {
				return new TrafficConnectionDeleteCommand((TrafficConnection) getModel());
			}
		});
	}
}
