package lorvivik.constraints.testbed.persistence;

/**
 * A cloud constraint: the nodes named with prefix, placed at location, scaled by factor.
 */
public class Cloud {
	private String prefix;
	private String location;
	private int factor;

	/**
	 * No-argument constructor for Castor.
	 */
	public Cloud() {
	}

	/**
	 * Creates a cloud constraint.
	 */
	public Cloud(String prefix, String location, int factor) {
		this.prefix = prefix;
		this.location = location;
		this.factor = factor;
	}

	/**
	 * Returns the name prefix.
	 */
	public String getPrefix() { return prefix; }

	/**
	 * Sets the name prefix.
	 */
	public void setPrefix(String prefix) { this.prefix = prefix; }

	/**
	 * Returns the location.
	 */
	public String getLocation() { return location; }

	/**
	 * Sets the location.
	 */
	public void setLocation(String location) { this.location = location; }

	/**
	 * Returns the factor.
	 */
	public int getFactor() { return factor; }

	/**
	 * Sets the factor.
	 */
	public void setFactor(int factor) { this.factor = factor; }
}
