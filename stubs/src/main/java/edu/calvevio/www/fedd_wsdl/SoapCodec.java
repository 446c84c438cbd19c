// Stand-in helper for the federation service's SOAP binding (edu.calvevio.www.fedd_wsdl): writes and reads the envelopes both the client port and the stand-in server use.
package edu.calvevio.www.fedd_wsdl;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP envelopes for the federation service's beans. A bean is an element holding one child
 * element per non-null property (named as the property, without a leading underscore: Java's
 * {@code _interface} is {@code interface}); an array property repeats its element, a byte array is
 * base64 text and an enumeration class (one with a static {@code fromValue(String)} or
 * {@code fromString(String)}) is its {@code getValue()} text. An array property absent from the
 * XML decodes as an empty array.
 */
public final class SoapCodec {
	/** The SOAP 1.1 envelope namespace. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** The namespace of the service's operations. */
	public static final String NS = "http://www.calvevio.edu/fedd_types";
	/** The local name of a fault element. */
	public static final String FAULT = "Fault";

	/** Not made: static helpers only. */
	private SoapCodec() {
	}

	/**
	 * The envelope carrying a bean as the body element named {@code name}.
	 * @param name the body element's name: an operation, or an operation + "Response"
	 * @param bean the bean
	 * @return the XML text
	 * @throws Exception when a property cannot be read
	 */
	public static String envelope(String name, Object bean) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\"><soapenv:Body>");
		sb.append("<fedd:").append(name).append(" xmlns:fedd=\"").append(NS).append("\">");
		writeProperties(sb, bean);
		sb.append("</fedd:").append(name).append("></soapenv:Body></soapenv:Envelope>");
		return sb.toString();
	}

	/**
	 * The envelope carrying a fault.
	 * @param code the fault code's local part, e.g. "Server" or "Client"
	 * @param message the fault string
	 * @return the XML text
	 */
	public static String fault(String code, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
				+ "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>"
				+ escape(message) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	/**
	 * Parses an envelope and gives the body's first element.
	 * @param in the XML
	 * @return the body element (an operation, its answer, or a Fault)
	 * @throws Exception when the XML cannot be parsed or has no body element
	 */
	public static Element readBody(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
		for (Element body : children(env, "Body")) {
			List<Element> content = children(body, null);
			if (!content.isEmpty()) {
				return content.get(0);
			}
		}
		throw new IllegalArgumentException("No SOAP body");
	}

	/**
	 * The text of an element's first child element of the name.
	 * @param e the element
	 * @param name the child's local name
	 * @return the text, or "" when there is no such child
	 */
	public static String text(Element e, String name) {
		List<Element> l = children(e, name);
		return l.isEmpty() ? "" : l.get(0).getTextContent();
	}

	/**
	 * Decodes an element as a value of the type.
	 * @param <T> the type
	 * @param e the element
	 * @param type the type: a bean, an enumeration class, a string, a number, a boolean or a byte array
	 * @return the value
	 * @throws Exception when the element does not fit the type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T decode(Element e, Class<T> type) throws Exception {
		Object simple = simple(e.getTextContent(), type);
		if (simple != null) {
			return (T) simple;
		}
		T bean = type.getDeclaredConstructor().newInstance();
		for (PropertyDescriptor pd : properties(type)) {
			Method set = pd.getWriteMethod();
			if (set == null) {
				continue;
			}
			Class<?> pt = pd.getPropertyType();
			List<Element> found = children(e, wireName(pd));
			if (pt.isArray() && pt != byte[].class) {
				Object array = Array.newInstance(pt.getComponentType(), found.size());
				for (int i = 0; i < found.size(); i++) {
					Array.set(array, i, decode(found.get(i), pt.getComponentType()));
				}
				set.invoke(bean, array);
			} else if (!found.isEmpty()) {
				set.invoke(bean, decode(found.get(0), pt));
			}
		}
		return bean;
	}

	/**
	 * Writes each non-null property of a bean as child elements.
	 * @param sb the output
	 * @param bean the bean
	 * @throws Exception when a property cannot be read
	 */
	private static void writeProperties(StringBuilder sb, Object bean) throws Exception {
		for (PropertyDescriptor pd : properties(bean.getClass())) {
			if (pd.getReadMethod() != null && pd.getReadMethod().getParameterCount() == 0) {
				write(sb, wireName(pd), pd.getReadMethod().invoke(bean));
			}
		}
	}

	/**
	 * Writes a value as elements of the name (none for null, one per item for an array).
	 * @param sb the output
	 * @param name the element name
	 * @param value the value
	 * @throws Exception when a property cannot be read
	 */
	private static void write(StringBuilder sb, String name, Object value) throws Exception {
		if (value == null) {
			return;
		}
		if (value.getClass().isArray() && !(value instanceof byte[])) {
			for (int i = 0; i < Array.getLength(value); i++) {
				write(sb, name, Array.get(value, i));
			}
			return;
		}
		sb.append('<').append(name).append('>');
		if (value instanceof byte[]) {
			sb.append(Base64.getEncoder().encodeToString((byte[]) value));
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			sb.append(escape(value.toString()));
		} else if (factory(value.getClass()) != null) {
			sb.append(escape(String.valueOf(value.getClass().getMethod("getValue").invoke(value))));
		} else {
			writeProperties(sb, value);
		}
		sb.append("</").append(name).append('>');
	}

	/**
	 * Converts text to a value of a simple type.
	 * @param raw the text
	 * @param type the type
	 * @return the value, or null when the type is a bean
	 * @throws Exception when the text does not fit the type
	 */
	private static Object simple(String raw, Class<?> type) throws Exception {
		String text = raw.trim();
		if (type == String.class) {
			return raw;
		} else if (type == byte[].class) {
			return Base64.getMimeDecoder().decode(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		}
		Method f = factory(type);
		return f == null ? null : f.invoke(null, text);
	}

	/**
	 * The static factory of an enumeration class.
	 * @param type the class
	 * @return its {@code fromValue(String)} or {@code fromString(String)}, or null for other classes
	 */
	private static Method factory(Class<?> type) {
		for (String name : new String[] { "fromValue", "fromString" }) {
			try {
				Method m = type.getMethod(name, String.class);
				if (Modifier.isStatic(m.getModifiers())) {
					return m;
				}
			} catch (NoSuchMethodException e) {
				// not an enumeration class by this name
			}
		}
		return null;
	}

	/**
	 * The bean properties of a class, without {@code class}.
	 * @param type the class
	 * @return the properties
	 * @throws IntrospectionException when the class cannot be introspected
	 */
	private static List<PropertyDescriptor> properties(Class<?> type) throws IntrospectionException {
		List<PropertyDescriptor> l = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
			if (pd.getPropertyType() != null) {
				l.add(pd);
			}
		}
		return l;
	}

	/**
	 * The XML name of a property.
	 * @param pd the property
	 * @return its name without a leading underscore
	 */
	private static String wireName(PropertyDescriptor pd) {
		String n = pd.getName();
		return n.startsWith("_") ? n.substring(1) : n;
	}

	/**
	 * The child elements of an element.
	 * @param e the element
	 * @param name the local name wanted, or null for all
	 * @return the children in order
	 */
	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(localName(n)))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/**
	 * The local name of a node, also when it was parsed without namespaces.
	 * @param n the node
	 * @return the local name
	 */
	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/**
	 * Escapes XML text.
	 * @param s the text
	 * @return the text with markup characters escaped
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
