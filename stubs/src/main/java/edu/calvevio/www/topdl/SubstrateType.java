// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A substrate: a LAN or link that interfaces name.
 */
public class SubstrateType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The substrate name */
	private String name;
	/** The capacity, or null */
	private CapacityType capacity;
	/** The latency, or null */
	private LatencyType latency;
	/** The attributes */
	private AttributeType[] attribute = new AttributeType[0];

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public SubstrateType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param name the substrate name
	 * @param capacity the capacity, or null
	 * @param latency the latency, or null
	 * @param attribute the attributes
	 */
	public SubstrateType(String name, CapacityType capacity, LatencyType latency, AttributeType[] attribute) {
		this.name = name;
		this.capacity = capacity;
		this.latency = latency;
		this.attribute = attribute;
	}

	/**
	 * Returns the substrate name.
	 *
	 * @return the substrate name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the substrate name.
	 *
	 * @param name the substrate name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the capacity, or null.
	 *
	 * @return the capacity, or null
	 */
	public CapacityType getCapacity() {
		return capacity;
	}

	/**
	 * Sets the capacity, or null.
	 *
	 * @param capacity the capacity, or null
	 */
	public void setCapacity(CapacityType capacity) {
		this.capacity = capacity;
	}

	/**
	 * Returns the latency, or null.
	 *
	 * @return the latency, or null
	 */
	public LatencyType getLatency() {
		return latency;
	}

	/**
	 * Sets the latency, or null.
	 *
	 * @param latency the latency, or null
	 */
	public void setLatency(LatencyType latency) {
		this.latency = latency;
	}

	/**
	 * Returns the attributes.
	 *
	 * @return the attributes
	 */
	public AttributeType[] getAttribute() {
		return attribute;
	}

	/**
	 * Sets the attributes.
	 *
	 * @param attribute the attributes
	 */
	public void setAttribute(AttributeType[] attribute) {
		this.attribute = attribute;
	}

	/**
	 * Returns one of the attributes.
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public AttributeType getAttribute(int i) {
		return this.attribute[i];
	}

	/**
	 * Replaces one of the attributes.
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setAttribute(int i, AttributeType value) {
		this.attribute[i] = value;
	}
}
