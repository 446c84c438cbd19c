// Stand-in: replaces the topdl enumeration of capacity and latency kinds (edu.calvevio.www.topdl) that no registry serves; Axis 1.x enumeration style.
package edu.calvevio.www.topdl;

import java.util.HashMap;

/**
 * Whether a capacity or latency is a maximum or an average. Instances are unique per value, so
 * they compare with equals or ==.
 */
public class KindType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** All kinds by value. */
	private static final HashMap<String, KindType> TABLE = new HashMap<String, KindType>();

	/** The value of max. */
	public static final String _max = "max";
	/** The value of average. */
	public static final String _average = "average";
	/** A maximum. */
	public static final KindType max = new KindType(_max);
	/** An average. */
	public static final KindType average = new KindType(_average);

	/** The XML value. */
	private final String value;

	/**
	 * Makes and records a kind.
	 *
	 * @param value the XML value
	 */
	protected KindType(String value) {
		this.value = value;
		TABLE.put(value, this);
	}

	/**
	 * Returns the XML value.
	 *
	 * @return "max" or "average"
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the kind of an XML value.
	 *
	 * @param value "max" or "average"
	 * @return the kind
	 * @throws IllegalArgumentException for any other value
	 */
	public static KindType fromValue(String value) {
		KindType kind = TABLE.get(value);
		if (kind == null) {
			throw new IllegalArgumentException(value);
		}
		return kind;
	}

	/**
	 * Returns the XML value.
	 *
	 * @return "max" or "average"
	 */
	public String toString() {
		return value;
	}

	/**
	 * Keeps kinds unique after Java deserialisation.
	 *
	 * @return the recorded kind of this value
	 */
	private Object readResolve() {
		return fromValue(value);
	}
}
