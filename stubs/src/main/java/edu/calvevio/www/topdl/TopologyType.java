// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A whole topology: its elements (computers) and the substrates joining them.
 */
public class TopologyType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The substrates (LANs and links) */
	private SubstrateType[] substrates = new SubstrateType[0];
	/** The elements */
	private ElementType[] elements = new ElementType[0];

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public TopologyType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param substrates the substrates (LANs and links)
	 * @param elements the elements
	 */
	public TopologyType(SubstrateType[] substrates, ElementType[] elements) {
		this.substrates = substrates;
		this.elements = elements;
	}

	/**
	 * Returns the substrates (LANs and links).
	 *
	 * @return the substrates (LANs and links)
	 */
	public SubstrateType[] getSubstrates() {
		return substrates;
	}

	/**
	 * Sets the substrates (LANs and links).
	 *
	 * @param substrates the substrates (LANs and links)
	 */
	public void setSubstrates(SubstrateType[] substrates) {
		this.substrates = substrates;
	}

	/**
	 * Returns one of the substrates (LANs and links).
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public SubstrateType getSubstrates(int i) {
		return this.substrates[i];
	}

	/**
	 * Replaces one of the substrates (LANs and links).
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setSubstrates(int i, SubstrateType value) {
		this.substrates[i] = value;
	}

	/**
	 * Returns the elements.
	 *
	 * @return the elements
	 */
	public ElementType[] getElements() {
		return elements;
	}

	/**
	 * Sets the elements.
	 *
	 * @param elements the elements
	 */
	public void setElements(ElementType[] elements) {
		this.elements = elements;
	}

	/**
	 * Returns one of the elements.
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public ElementType getElements(int i) {
		return this.elements[i];
	}

	/**
	 * Replaces one of the elements.
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setElements(int i, ElementType value) {
		this.elements[i] = value;
	}
}
