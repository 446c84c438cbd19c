// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * One element of a topology; only the computer kind is modelled.
 */
public class ElementType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The computer, or null for another kind of element */
	private ComputerType computer;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public ElementType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param computer the computer, or null for another kind of element
	 */
	public ElementType(ComputerType computer) {
		this.computer = computer;
	}

	/**
	 * Returns the computer, or null for another kind of element.
	 *
	 * @return the computer, or null for another kind of element
	 */
	public ComputerType getComputer() {
		return computer;
	}

	/**
	 * Sets the computer, or null for another kind of element.
	 *
	 * @param computer the computer, or null for another kind of element
	 */
	public void setComputer(ComputerType computer) {
		this.computer = computer;
	}
}
