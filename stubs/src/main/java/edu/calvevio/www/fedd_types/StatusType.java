// Stand-in for the federation service's generated StatusType enumeration (edu.calvevio.www.fedd_types); no registry serves it.
package edu.calvevio.www.fedd_types;

/**
 * The state of an experiment: an enumeration class whose constants are compared with equals.
 */
public class StatusType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String value;

	/** An experiment that has a name but no resources yet. */
	public static final StatusType empty = new StatusType("empty");
	/** An experiment whose resources are being allocated. */
	public static final StatusType starting = new StatusType("starting");
	/** An experiment whose resources are allocated and running. */
	public static final StatusType active = new StatusType("active");
	/** An experiment whose resources are being released. */
	public static final StatusType terminating = new StatusType("terminating");
	/** An experiment whose allocation failed. */
	public static final StatusType failed = new StatusType("failed");

	/**
	 * A status with the given wire value.
	 * @param value the value
	 */
	protected StatusType(String value) {
		this.value = value;
	}

	/** @return the wire value, e.g. "active" */
	public String getValue() {
		return value;
	}

	/**
	 * The constant with the given wire value.
	 * @param value the value
	 * @return the constant
	 * @throws IllegalArgumentException when no constant has that value
	 */
	public static StatusType fromValue(String value) {
		for (StatusType s : new StatusType[] { empty, starting, active, terminating, failed }) {
			if (s.value.equals(value)) {
				return s;
			}
		}
		throw new IllegalArgumentException("Unknown status " + value);
	}

	/** @return true when o is a status with the same value */
	@Override
	public boolean equals(Object o) {
		return o instanceof StatusType && ((StatusType) o).value.equals(value);
	}

	/** @return the hash of the value */
	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/** @return the value */
	@Override
	public String toString() {
		return value;
	}
}
