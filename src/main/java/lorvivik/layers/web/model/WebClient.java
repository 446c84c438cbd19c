package lorvivik.layers.web.model;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

/**
 * A web client of the traffic layer (an http_wget agent on its mapped nodes) that fetches pages
 * of a size between sizeMin and sizeMax bytes every intervalLow to intervalHigh seconds.
 */
public class WebClient extends TrafficElement {

	private static final long serialVersionUID = 1L;
	private int min = 1000;
	private int max = 10000;
	private double low = 0.5, high = 2;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Makes a client without id; a TrafficDiagram names it when it is added.
	 */
	public WebClient() {
		super();
	}

	/**
	 * Makes a client with this id.
	 *
	 * @param id the client's name
	 */
	public WebClient(String id) {
		super();
		this.id = id;
	}

	/**
	 * Sets one free-form property.
	 *
	 * @param property the key
	 * @param value the value
	 */
	public void setClientProperty(String property, Object value) {
		properties.put(property, value);
	}

	/**
	 * Returns the live property map, written to the file as attributes.
	 *
	 * @return the properties
	 */
	public HashMap<String, Object> getClientProperties() {
		return properties;
	}

	/**
	 * Sets the page size range, stored as given; the defaults are 1000 and 10000.
	 *
	 * @param min smallest size
	 * @param max largest size
	 */
	public void setSize(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/** @return the smallest page size */
	public int getSizeMin() {
		return min;
	}

	/** @return the largest page size */
	public int getSizeMax() {
		return max;
	}

	/**
	 * Sets the interval range between fetches, stored as given; the defaults are 0.5 and 2.
	 *
	 * @param low shortest interval
	 * @param high longest interval
	 */
	public void setInterval(double low, double high) {
		this.low = low;
		this.high = high;
	}

	/** @return the shortest interval */
	public double getIntervalLow() {
		return low;
	}

	/** @return the longest interval */
	public double getIntervalHigh() {
		return high;
	}

	/**
	 * Returns the client icon.
	 *
	 * @return the icon
	 */
	@Override
	public Image getIcon() {
		return createImage("client16.gif");
	}

	/**
	 * Returns kind and id, the outline's text.
	 *
	 * @return e.g. "Client Client1"
	 */
	public String toString() {
		return "Client " + id;
	}
}
