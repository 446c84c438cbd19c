package lorvivik.topology.persistence;

/**
 * One key and value pair of a computer, cloud, interface, substrate or OS, both plain strings.
 */
public class Attribute {
	// attributes
	private String attribute;
	private String value;

	// constructors
	/**
	 * Makes an empty pair (for Castor).
	 */
	public Attribute(){}

	/**
	 * Makes a pair.
	 *
	 * @param attribute the key, e.g. "location.x"
	 * @param value the value, e.g. "120"
	 */
	public Attribute(String attribute, String value){
		this.attribute = attribute;
		this.value = value;
	}

	// methods
	/** @param attribute the key */
	public void setAttribute(String attribute) { this.attribute = attribute; }
	/** @return the key */
	public String getAttribute() { return attribute; }
	/** @param value the value */
	public void setValue(String value) { this.value = value; }
	/** @return the value */
	public String getValue() { return value; }

}
