package lorvivik.layers.web.persistence;

/**
 * One key and value pair of a traffic server or client, both stored as strings.
 */
public class Attribute {

	private String attribute;
	private String value;

	/**
	 * Makes an empty pair (for Castor).
	 */
	public Attribute() {
	}

	/**
	 * Makes a pair from a model property.
	 *
	 * @param attribute the key
	 * @param value the value, stored as its string form (null stays null)
	 */
	public Attribute(String attribute, Object value) {
		this.attribute = attribute;
		this.value = value == null ? null : String.valueOf(value);
	}

	/** @param attribute the key */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/** @return the key */
	public String getAttribute() {
		return attribute;
	}

	/** @param value the value */
	public void setValue(String value) {
		this.value = value;
	}

	/** @return the value */
	public String getValue() {
		return value;
	}
}
