// Stand-in: helper of the topdl bean stand-ins (edu.calvevio.www.topdl) that builds their Axis 1.x type metadata.
package edu.calvevio.www.topdl;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * Builds the Axis type descriptions of the topdl beans, so that Axis writes and reads them with
 * topdl's element names (e.g. "interface" for ComputerType.get_interface) and arrays as repeated
 * elements.
 */
final class TopdlTypes {

	/** Namespace of the topdl types. */
	static final String NS = "http://www.calvevio.edu/topdl";
	/** Namespace of the XML Schema simple types. */
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Not instantiated.
	 */
	private TopdlTypes() {
	}

	/**
	 * Describes a bean class.
	 *
	 * @param type the bean class
	 * @param xmlType its XML type name in NS
	 * @param fields per field: Java field name, XML element name, XML type namespace, XML type
	 *            name, Boolean whether it is an array (repeated element)
	 * @return the description
	 */
	static TypeDesc typeDesc(Class<?> type, String xmlType, Object[]... fields) {
		TypeDesc desc = new TypeDesc(type, true);
		desc.setXmlType(new QName(NS, xmlType));
		for (Object[] f : fields) {
			ElementDesc elem = new ElementDesc();
			elem.setFieldName((String) f[0]);
			elem.setXmlName(new QName("", (String) f[1]));
			elem.setXmlType(new QName((String) f[2], (String) f[3]));
			elem.setMinOccurs(0);
			elem.setNillable(false);
			elem.setMaxOccursUnbounded(((Boolean) f[4]).booleanValue());
			desc.addFieldDesc(elem);
		}
		return desc;
	}
}
