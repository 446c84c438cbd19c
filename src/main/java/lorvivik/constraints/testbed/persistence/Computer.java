package lorvivik.constraints.testbed.persistence;

/**
 * The limit for one hardware type: at most max nodes whose hardware property equals type, with
 * the given connectivity (fan-out) and realization.
 */
public class Computer {
	private String type;
	private int max;
	private String fanOut;
	private String realize;

	/**
	 * No-argument constructor for Castor.
	 */
	public Computer() {
	}

	/**
	 * Creates a limit for the hardware type.
	 */
	public Computer(String type, int max, String fanOut, String realize) {
		this.type = type;
		this.max = max;
		this.fanOut = fanOut;
		this.realize = realize;
	}

	/**
	 * Returns the hardware type.
	 */
	public String getType() { return type; }

	/**
	 * Sets the hardware type.
	 */
	public void setType(String type) { this.type = type; }

	/**
	 * Returns the maximum number of nodes of this type.
	 */
	public int getMax() { return max; }

	/**
	 * Sets the maximum number of nodes of this type.
	 */
	public void setMax(int max) { this.max = max; }

	/**
	 * Returns the connectivity (fan-out).
	 */
	public String getFanOut() { return fanOut; }

	/**
	 * Sets the connectivity (fan-out).
	 */
	public void setFanOut(String fanOut) { this.fanOut = fanOut; }

	/**
	 * Returns the realization.
	 */
	public String getRealize() { return realize; }

	/**
	 * Sets the realization.
	 */
	public void setRealize(String realize) { this.realize = realize; }
}
