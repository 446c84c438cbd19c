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

	/** Axis metadata: XML type and element names of the fields; made on first use. */
	private static org.apache.axis.description.TypeDesc typeDesc;

	/**
	 * Returns the Axis metadata of this type.
	 *
	 * @return the type description
	 */
	public static synchronized org.apache.axis.description.TypeDesc getTypeDesc() {
		if (typeDesc == null) {
			typeDesc = TopdlTypes.typeDesc(OperatingsystemType.class, "operatingsystemType",
					new Object[] {"name", "name", TopdlTypes.XSD, "string", Boolean.FALSE});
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
