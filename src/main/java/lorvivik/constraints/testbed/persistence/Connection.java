package lorvivik.constraints.testbed.persistence;

/**
 * A connection constraint; the editor shows type as Capacity, max as Partition and fanOut as
 * Packing.
 */
public class Connection {
	private int type;
	private int max;
	private int fanOut;

	/**
	 * No-argument constructor for Castor.
	 */
	public Connection() {
	}

	/**
	 * Creates a connection constraint.
	 */
	public Connection(int type, int max, int fanOut) {
		this.type = type;
		this.max = max;
		this.fanOut = fanOut;
	}

	/**
	 * Returns the capacity value.
	 */
	public int getType() { return type; }

	/**
	 * Sets the capacity value.
	 */
	public void setType(int type) { this.type = type; }

	/**
	 * Returns the partition value.
	 */
	public int getMax() { return max; }

	/**
	 * Sets the partition value.
	 */
	public void setMax(int max) { this.max = max; }

	/**
	 * Returns the packing value.
	 */
	public int getFanOut() { return fanOut; }

	/**
	 * Sets the packing value.
	 */
	public void setFanOut(int fanOut) { this.fanOut = fanOut; }
}
