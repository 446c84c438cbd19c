// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * An interface of a computer onto one or more substrates.
 */
public class InterfaceType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The names of the substrates the interface is on */
	private String[] substrate = new String[0];
	/** The interface name, e.g. inf000 */
	private String name;
	/** The capacity, or null */
	private CapacityType capacity;
	/** The latency, or null */
	private LatencyType latency;
	/** The attributes (e.g. ip4_address) */
	private AttributeType[] attribute = new AttributeType[0];

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public InterfaceType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param substrate the names of the substrates the interface is on
	 * @param name the interface name, e.g. inf000
	 * @param capacity the capacity, or null
	 * @param latency the latency, or null
	 * @param attribute the attributes (e.g. ip4_address)
	 */
	public InterfaceType(String[] substrate, String name, CapacityType capacity, LatencyType latency, AttributeType[] attribute) {
		this.substrate = substrate;
		this.name = name;
		this.capacity = capacity;
		this.latency = latency;
		this.attribute = attribute;
	}

	/**
	 * Returns the names of the substrates the interface is on.
	 *
	 * @return the names of the substrates the interface is on
	 */
	public String[] getSubstrate() {
		return substrate;
	}

	/**
	 * Sets the names of the substrates the interface is on.
	 *
	 * @param substrate the names of the substrates the interface is on
	 */
	public void setSubstrate(String[] substrate) {
		this.substrate = substrate;
	}

	/**
	 * Returns one of the names of the substrates the interface is on.
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public String getSubstrate(int i) {
		return this.substrate[i];
	}

	/**
	 * Replaces one of the names of the substrates the interface is on.
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setSubstrate(int i, String value) {
		this.substrate[i] = value;
	}

	/**
	 * Returns the interface name, e.g. inf000.
	 *
	 * @return the interface name, e.g. inf000
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the interface name, e.g. inf000.
	 *
	 * @param name the interface name, e.g. inf000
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
	 * Returns the attributes (e.g. ip4_address).
	 *
	 * @return the attributes (e.g. ip4_address)
	 */
	public AttributeType[] getAttribute() {
		return attribute;
	}

	/**
	 * Sets the attributes (e.g. ip4_address).
	 *
	 * @param attribute the attributes (e.g. ip4_address)
	 */
	public void setAttribute(AttributeType[] attribute) {
		this.attribute = attribute;
	}

	/**
	 * Returns one of the attributes (e.g. ip4_address).
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public AttributeType getAttribute(int i) {
		return this.attribute[i];
	}

	/**
	 * Replaces one of the attributes (e.g. ip4_address).
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setAttribute(int i, AttributeType value) {
		this.attribute[i] = value;
	}
}
