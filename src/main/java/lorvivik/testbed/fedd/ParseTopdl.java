package lorvivik.testbed.fedd;

import edu.calvevio.www.topdl.OperatingsystemType;
import edu.calvevio.www.topdl.TopologyType;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a topdl XML document (a .top file) into the topdl beans. Each bean property is read from
 * the child elements named as the property (Java's {@code _interface} is {@code interface}), or for
 * a single text value from an XML attribute of that name; an array property takes every such
 * child, and is empty when there is none. Elements no property names are skipped. The designer's
 * own forms are read too: an operating system given as attribute "osid", kinds such as "Max".
 */
public class ParseTopdl {
	private final TopologyType topology;

	/**
	 * Parses the document.
	 * 
	 * @param in
	 *          the XML; closed when read
	 * @param rootElementName
	 *          the name the root element must have, e.g. "experiment"
	 * @throws IOException
	 *           when the stream cannot be read
	 * @throws Exception
	 *           when the document is not topdl (not XML, another root, a value of the wrong form)
	 */
	public ParseTopdl(InputStream in, String rootElementName) throws Exception {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
		if (!rootElementName.equals(localName(root))) {
			throw new IllegalArgumentException("Root element is " + localName(root) + ", not " + rootElementName);
		}
		topology = read(root, TopologyType.class);
	}

	/**
	 * The topology read.
	 * 
	 * @return the topology
	 */
	public TopologyType getTopology() {
		return topology;
	}

	/**
	 * Reads an element as a value of a type.
	 * 
	 * @param e
	 *          the element
	 * @param type
	 *          a topdl bean, an enumeration class, a string or a number type
	 * @return the value
	 * @throws Exception
	 *           when the element does not fit the type
	 */
	@SuppressWarnings("unchecked")
	private static <T> T read(Element e, Class<T> type) throws Exception {
		T value = (T) simple(e.getTextContent(), type);
		if (value != null) {
			return value;
		}
		T bean = type.getDeclaredConstructor().newInstance();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
			Method set = pd.getWriteMethod();
			Class<?> pt = pd.getPropertyType();
			if (set == null || pt == null) {
				continue;
			}
			String name = pd.getName().startsWith("_") ? pd.getName().substring(1) : pd.getName();
			List<Element> found = children(e, name);
			if (pt.isArray()) {
				Object array = Array.newInstance(pt.getComponentType(), found.size());
				for (int i = 0; i < found.size(); i++) {
					Array.set(array, i, read(found.get(i), pt.getComponentType()));
				}
				set.invoke(bean, array);
			} else if (!found.isEmpty()) {
				set.invoke(bean, read(found.get(0), pt));
			} else if (e.hasAttribute(name)) {
				set.invoke(bean, simple(e.getAttribute(name), pt));
			}
		}
		if (bean instanceof OperatingsystemType && ((OperatingsystemType) bean).getName() == null) {
			// The designer writes a computer's operating system as its attribute "osid".
			for (Element a : children(e, "attribute")) {
				List<Element> key = children(a, "attribute");
				List<Element> val = children(a, "value");
				if (!key.isEmpty() && !val.isEmpty() && "osid".equals(key.get(0).getTextContent().trim())) {
					((OperatingsystemType) bean).setName(val.get(0).getTextContent().trim());
				}
			}
		}
		return bean;
	}

	/**
	 * Converts text to a value of a simple type.
	 * 
	 * @param text
	 *          the text
	 * @param type
	 *          the type
	 * @return the value, or null when the type is a bean
	 * @throws Exception
	 *           when the text does not fit the type
	 */
	private static Object simple(String text, Class<?> type) throws Exception {
		if (type == String.class) {
			return text.trim();
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text.trim());
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text.trim());
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text.trim());
		}
		for (String factory : new String[] { "fromValue", "fromString" }) {
			try {
				Method m = type.getMethod(factory, String.class);
				if (Modifier.isStatic(m.getModifiers())) {
					try {
						return m.invoke(null, text.trim());
					} catch (InvocationTargetException e) {
						// The designer writes kinds capitalised ("Max"); topdl's are lower case.
						return m.invoke(null, text.trim().toLowerCase());
					}
				}
			} catch (NoSuchMethodException e) {
				// not an enumeration class by this name
			}
		}
		return null;
	}

	/**
	 * The child elements of an element with a local name.
	 * 
	 * @param e
	 *          the element
	 * @param name
	 *          the name
	 * @return the children in order
	 */
	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/**
	 * The local name of a node.
	 * 
	 * @param n
	 *          the node
	 * @return its local name
	 */
	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
