/*
 * Describes one machine: its id and graph id, an OS, a mapped pc string, and two growing lists of
 * attributes and interfaces. With no constructor declared, every field except the two lists starts
 * null.
 */
package lorvivik.topology.persistence;

import java.util.ArrayList;

public class Computer {
	// attributes
	private String id;
	private String graphId;
	/**
	 * Both lists start empty, so addAttribute and addInterface work straight away; the set methods
	 * store the caller's list itself, so later adds also change that list.
	 */
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	private ArrayList<Interface> interfaces = new ArrayList<Interface>();
	private OS os;
	private String pc;
	
	// methods
	public void setId(String id) { this.id = id; }
	public String getId() { return id; }
	public void setGraphId(String id) { this.graphId = id; }
	public String getGraphId() { return graphId; }
	public void setAttributes(ArrayList<Attribute> attributes) { this.attributes = attributes; }
	public ArrayList<Attribute> getAttributes() { return this.attributes; }
	public void addAttribute(Attribute attribute) { this.attributes.add(attribute); }
	public void setInterfaces(ArrayList<Interface> interfaces) { this.interfaces = interfaces; }
	public ArrayList<Interface> getInterfaces() { return this.interfaces; }
	public void addInterface(Interface iface) { this.interfaces.add(iface); }
	public void setOS(OS os) { this.os = os; }
	public OS getOS() { return os; }
	public void setMappedPC(String pc) { this.pc=pc; }
	public String getMappedPC() { return this.pc; }

}
