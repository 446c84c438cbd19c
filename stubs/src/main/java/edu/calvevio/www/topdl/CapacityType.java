// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A bandwidth: a rate and whether it is a maximum or an average.
 */
public class CapacityType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The rate */
	private double rate;
	/** Max or average */
	private KindType kind;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public CapacityType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param rate the rate
	 * @param kind max or average
	 */
	public CapacityType(double rate, KindType kind) {
		this.rate = rate;
		this.kind = kind;
	}

	/**
	 * Returns the rate.
	 *
	 * @return the rate
	 */
	public double getRate() {
		return rate;
	}

	/**
	 * Sets the rate.
	 *
	 * @param rate the rate
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * Returns max or average.
	 *
	 * @return max or average
	 */
	public KindType getKind() {
		return kind;
	}

	/**
	 * Sets max or average.
	 *
	 * @param kind max or average
	 */
	public void setKind(KindType kind) {
		this.kind = kind;
	}

	/** Axis metadata: XML type and element names of the fields; made on first use. */
	private static org.apache.axis.description.TypeDesc typeDesc;

	/**
	 * Returns the Axis metadata of this type.
	 *
	 * @return the type description
	 */
	public static synchronized org.apache.axis.description.TypeDesc getTypeDesc() {
		if (typeDesc == null) {
			typeDesc = TopdlTypes.typeDesc(CapacityType.class, "capacityType",
					new Object[] {"rate", "rate", TopdlTypes.XSD, "double", Boolean.FALSE},
					new Object[] {"kind", "kind", TopdlTypes.NS, "kindType", Boolean.FALSE});
		}
		return typeDesc;
	}

	/**
	 * Returns an Axis serializer for this type.
	 *
	 * @param mechType the mechanism
	 * @param javaType the Java class
	 * @param xmlType the XML type
	 * @return a bean serializer
	 */
	public static org.apache.axis.encoding.Serializer getSerializer(String mechType, Class<?> javaType, javax.xml.namespace.QName xmlType) {
		return new org.apache.axis.encoding.ser.BeanSerializer(javaType, xmlType, getTypeDesc());
	}

	/**
	 * Returns an Axis deserializer for this type.
	 *
	 * @param mechType the mechanism
	 * @param javaType the Java class
	 * @param xmlType the XML type
	 * @return a bean deserializer
	 */
	public static org.apache.axis.encoding.Deserializer getDeserializer(String mechType, Class<?> javaType, javax.xml.namespace.QName xmlType) {
		return new org.apache.axis.encoding.ser.BeanDeserializer(javaType, xmlType, getTypeDesc());
	}
}
