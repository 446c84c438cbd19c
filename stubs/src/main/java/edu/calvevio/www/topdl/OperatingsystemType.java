// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * An operating system of a computer.
 */
public class OperatingsystemType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The OS name */
	private String name;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public OperatingsystemType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param name the OS name
	 */
	public OperatingsystemType(String name) {
		this.name = name;
	}

	/**
	 * Returns the OS name.
	 *
	 * @return the OS name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the OS name.
	 *
	 * @param name the OS name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
