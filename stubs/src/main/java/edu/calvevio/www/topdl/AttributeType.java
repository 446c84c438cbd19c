// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A key and value pair.
 */
public class AttributeType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The key */
	private String attribute;
	/** The value */
	private String value;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public AttributeType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param attribute the key
	 * @param value the value
	 */
	public AttributeType(String attribute, String value) {
		this.attribute = attribute;
		this.value = value;
	}

	/**
	 * Returns the key.
	 *
	 * @return the key
	 */
	public String getAttribute() {
		return attribute;
	}

	/**
	 * Sets the key.
	 *
	 * @param attribute the key
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * Returns the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the value
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
