package lorvivik.topology.persistence;

import java.util.ArrayList;

/**
 * A cloud of the drawing: like a Computer without OS and mapped PC. Both lists start empty.
 */
public class Cloud {
	// attributes
	private String id;
	private String graphId;
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	private ArrayList<Interface> interfaces = new ArrayList<Interface>();

	// methods
	/** @param id the cloud name */
	public void setId(String id) { this.id = id; }
	/** @return the cloud name */
	public String getId() { return id; }
	/** @param id the graph a merge put the cloud in */
	public void setGraphId(String id) { this.graphId = id; }
	/** @return the graph a merge put the cloud in, or null */
	public String getGraphId() { return graphId; }
	/**
	 * Keeps the given list by reference (for Castor).
	 *
	 * @param attributes the attributes
	 */
	public void setAttributes(ArrayList<Attribute> attributes) { this.attributes = attributes; }
	/** @return the live list of attributes */
	public ArrayList<Attribute> getAttributes() { return this.attributes; }
	/** @param attribute appended to the attributes */
	public void addAttribute(Attribute attribute) { this.attributes.add(attribute); }
	/**
	 * Keeps the given list by reference (for Castor).
	 *
	 * @param interfaces the interfaces
	 */
	public void setInterfaces(ArrayList<Interface> interfaces) { this.interfaces = interfaces; }
	/** @return the live list of interfaces */
	public ArrayList<Interface> getInterfaces() { return this.interfaces; }
	/** @param iface appended to the interfaces */
	public void addInterface(Interface iface) { this.interfaces.add(iface); }

}
