package lorvivik.layers.web.model;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

/**
 * A web server of the traffic layer (an apache agent on its mapped nodes).
 */
public class WebServer extends TrafficElement {

	private static final long serialVersionUID = 1L;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Makes a server without id; a TrafficDiagram names it when it is added.
	 */
	public WebServer() {
		super();
	}

	/**
	 * Makes a server with this id.
	 *
	 * @param id the server's name
	 */
	public WebServer(String id) {
		super();
		this.id = id;
	}

	/**
	 * Sets one free-form property.
	 *
	 * @param property the key
	 * @param value the value
	 */
	public void setServerProperty(String property, Object value) {
		properties.put(property, value);
	}

	/**
	 * Returns the live property map, written to the file as attributes.
	 *
	 * @return the properties
	 */
	public HashMap<String, Object> getServerProperties() {
		return properties;
	}

	/**
	 * Returns the server icon.
	 *
	 * @return the icon
	 */
	@Override
	public Image getIcon() {
		return createImage("server16.gif");
	}

	/**
	 * Returns kind and id, the outline's text.
	 *
	 * @return e.g. "Server Server1"
	 */
	public String toString() {
		return "Server " + id;
	}
}
