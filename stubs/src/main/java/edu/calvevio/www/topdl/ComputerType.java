// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A computer: name, testbed local names, operating systems, interfaces and attributes.
 */
public class ComputerType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The computer name */
	private String name;
	/** The names the testbed gave the computer (mapped PCs) */
	private String[] localname = new String[0];
	/** The operating systems */
	private OperatingsystemType[] os = new OperatingsystemType[0];
	/** The interfaces (XML element "interface") */
	private InterfaceType[] _interface = new InterfaceType[0];
	/** The attributes */
	private AttributeType[] attribute = new AttributeType[0];

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public ComputerType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param name the computer name
	 * @param localname the names the testbed gave the computer (mapped PCs)
	 * @param os the operating systems
	 * @param _interface the interfaces (XML element "interface")
	 * @param attribute the attributes
	 */
	public ComputerType(String name, String[] localname, OperatingsystemType[] os, InterfaceType[] _interface, AttributeType[] attribute) {
		this.name = name;
		this.localname = localname;
		this.os = os;
		this._interface = _interface;
		this.attribute = attribute;
	}

	/**
	 * Returns the computer name.
	 *
	 * @return the computer name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the computer name.
	 *
	 * @param name the computer name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the names the testbed gave the computer (mapped PCs).
	 *
	 * @return the names the testbed gave the computer (mapped PCs)
	 */
	public String[] getLocalname() {
		return localname;
	}

	/**
	 * Sets the names the testbed gave the computer (mapped PCs).
	 *
	 * @param localname the names the testbed gave the computer (mapped PCs)
	 */
	public void setLocalname(String[] localname) {
		this.localname = localname;
	}

	/**
	 * Returns one of the names the testbed gave the computer (mapped PCs).
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public String getLocalname(int i) {
		return this.localname[i];
	}

	/**
	 * Replaces one of the names the testbed gave the computer (mapped PCs).
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setLocalname(int i, String value) {
		this.localname[i] = value;
	}

	/**
	 * Returns the operating systems.
	 *
	 * @return the operating systems
	 */
	public OperatingsystemType[] getOs() {
		return os;
	}

	/**
	 * Sets the operating systems.
	 *
	 * @param os the operating systems
	 */
	public void setOs(OperatingsystemType[] os) {
		this.os = os;
	}

	/**
	 * Returns one of the operating systems.
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public OperatingsystemType getOs(int i) {
		return this.os[i];
	}

	/**
	 * Replaces one of the operating systems.
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void setOs(int i, OperatingsystemType value) {
		this.os[i] = value;
	}

	/**
	 * Returns the interfaces (XML element "interface").
	 *
	 * @return the interfaces (XML element "interface")
	 */
	public InterfaceType[] get_interface() {
		return _interface;
	}

	/**
	 * Sets the interfaces (XML element "interface").
	 *
	 * @param _interface the interfaces (XML element "interface")
	 */
	public void set_interface(InterfaceType[] _interface) {
		this._interface = _interface;
	}

	/**
	 * Returns one of the interfaces (XML element "interface").
	 *
	 * @param i the index
	 * @return the entry at i
	 * @throws ArrayIndexOutOfBoundsException when there is no such entry
	 */
	public InterfaceType get_interface(int i) {
		return this._interface[i];
	}

	/**
	 * Replaces one of the interfaces (XML element "interface").
	 *
	 * @param i the index
	 * @param value the new entry
	 */
	public void set_interface(int i, InterfaceType value) {
		this._interface[i] = value;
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
