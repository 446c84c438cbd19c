/*
 * Describes one network interface: the substrate it attaches to, a connection id, a name, a
 * Capacity, a Latency and a list of attributes. Both constructors create an empty attribute list,
 * so addAttribute can be called at once.
 */
package lorvivik.topology.persistence;

import java.util.ArrayList;

public class Interface {
	// attributes
	private String substrate;
	private String connId;
	private String name;
	private Capacity capacity;
	private Latency latency;
	private ArrayList<Attribute> attributes;
	
	// constructors
	public Interface(){
		this.attributes = new ArrayList<Attribute>();
	}
	/**
	 * Sets substrate, name and capacity; connId and latency stay null until their setters run.
	 */
	public Interface(String sub, String name, Capacity cap){
		this.substrate = sub;
		this.name = name;
		this.capacity = cap;
		this.attributes = new ArrayList<Attribute>();
	}

	// methods
	public void setSubstrate(String sub){ this.substrate = sub; }
	public String getSubstrate(){ return substrate; }
	public void setConnId(String connId){ this.connId = connId; }
	public String getConnId(){ return connId; }
	public void setName(String name){ this.name = name; }
	public String getName(){ return name; }
	public void setCapacity(Capacity cap){ this.capacity = cap; }
	public Capacity getCapacity(){ return capacity; }
	public void setLatency(Latency lat){ this.latency = lat; }
	public Latency getLatency(){ return latency; }
	/**
	 * Replaces the list reference with the caller's list rather than copying it, so later
	 * addAttribute calls change that list.
	 */
	public void setAttributes(ArrayList<Attribute> attributes) { this.attributes = attributes; }
	public ArrayList<Attribute> getAttributes() { return this.attributes; }
	public void addAttribute(Attribute attribute) { this.attributes.add(attribute); }

}
