/*
 * Describes one substrate: an id, which Experiment.getSubstrate matches on, a graph id, a
 * Capacity, a Latency and a list of attributes. Only the attribute list is set up by the
 * constructor; all other fields start null.
 */
package lorvivik.topology.persistence;

import java.util.ArrayList;

public class Substrate {
	// attributes
	private String id;
	private String graphId;
	private Capacity capacity;
	private Latency latency;
	private ArrayList<Attribute> attributes;

	// constructors
	public Substrate(){
		this.attributes = new ArrayList<Attribute>();
	}
	
	// methods
	public void setId(String id) { this.id = id; }
	public String getId() { return id; }
	public void setGraphId(String id){ this.graphId = id; }
	public String getGraphId(){ return graphId; }
	public void setCapacity(Capacity cap){ this.capacity = cap; }
	public Capacity getCapacity(){ return capacity; }
	public void setLatency(Latency lat){ this.latency = lat; }
	public Latency getLatency(){ return latency; }
	/**
	 * Stores the caller's list itself, so later addAttribute calls also change that list.
	 */
	public void setAttributes(ArrayList<Attribute> attributes) { this.attributes = attributes; }
	public ArrayList<Attribute> getAttributes() { return this.attributes; }
	public void addAttribute(Attribute attribute) { this.attributes.add(attribute); }

}
