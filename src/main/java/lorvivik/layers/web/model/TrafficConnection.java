package lorvivik.layers.web.model;

import lorvivik.common.model.ModelElement;

/**
 * A connection between a web client and a web server (or any two traffic elements). A client
 * fetches from the servers it is connected to, whichever end it is at.
 */
public class TrafficConnection extends ModelElement {

	private static final long serialVersionUID = 1L;

	private TrafficElement source;
	private TrafficElement target;
	private boolean isConnected;

	/**
	 * Connects two elements.
	 *
	 * @param source the start
	 * @param target the end
	 * @throws IllegalArgumentException when an end is null or both ends are the same
	 */
	public TrafficConnection(TrafficElement source, TrafficElement target) {
		reconnect(source, target);
	}

	/** @return the start of the connection */
	public TrafficElement getSource() {
		return source;
	}

	/** @return the end of the connection */
	public TrafficElement getTarget() {
		return target;
	}

	/**
	 * Detaches the connection from both ends; does nothing when already detached.
	 */
	public void disconnect() {
		if (isConnected) {
			source.removeConnection(this);
			target.removeConnection(this);
			isConnected = false;
		}
	}

	/**
	 * Attaches the connection to both ends again (undo of a delete); does nothing when attached.
	 */
	public void reconnect() {
		if (!isConnected) {
			source.addConnection(this);
			target.addConnection(this);
			isConnected = true;
		}
	}

	/**
	 * Moves the connection to new ends.
	 *
	 * @param newSource the new start
	 * @param newTarget the new end
	 * @throws IllegalArgumentException when an end is null or both ends are the same
	 */
	public void reconnect(TrafficElement newSource, TrafficElement newTarget) {
		if (newSource == null || newTarget == null || newSource == newTarget) {
			throw new IllegalArgumentException();
		}
		disconnect();
		source = newSource;
		target = newTarget;
		reconnect();
	}
}
