package lorvivik.layers.web.persistence;

/**
 * A web client as written to a .tfc file: what a Server holds plus the page size range (min,
 * max) and the interval range (low, high) between fetches.
 */
public class Client extends Server {

	private int min;
	private int max;
	private double low;
	private double high;

	/**
	 * Makes an empty client (for Castor).
	 */
	public Client() {
	}

	/**
	 * Makes a client with this id.
	 *
	 * @param id the client's name
	 */
	public Client(String id) {
		super(id);
	}

	/** @return the smallest page size */
	public int getMin() {
		return min;
	}

	/** @param min the smallest page size */
	public void setMin(int min) {
		this.min = min;
	}

	/** @return the largest page size */
	public int getMax() {
		return max;
	}

	/** @param max the largest page size */
	public void setMax(int max) {
		this.max = max;
	}

	/** @return the shortest interval */
	public double getLow() {
		return low;
	}

	/** @param low the shortest interval */
	public void setLow(double low) {
		this.low = low;
	}

	/** @return the longest interval */
	public double getHigh() {
		return high;
	}

	/** @param high the longest interval */
	public void setHigh(double high) {
		this.high = high;
	}
}
