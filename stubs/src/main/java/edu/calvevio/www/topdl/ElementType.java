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

	/** Axis metadata: XML type and element names of the fields; made on first use. */
	private static org.apache.axis.description.TypeDesc typeDesc;

	/**
	 * Returns the Axis metadata of this type.
	 *
	 * @return the type description
	 */
	public static synchronized org.apache.axis.description.TypeDesc getTypeDesc() {
		if (typeDesc == null) {
			typeDesc = TopdlTypes.typeDesc(ElementType.class, "elementType",
					new Object[] {"computer", "computer", TopdlTypes.NS, "computerType", Boolean.FALSE});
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
