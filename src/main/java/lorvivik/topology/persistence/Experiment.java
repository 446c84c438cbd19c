/*
 * Gathers an experiment's substrates, elements and clouds in three lists, with add, remove and
 * bulk-set methods for each, and a lookup of substrates by id. The description is not kept as set:
 * each read rebuilds it from the current list sizes.
 */
package lorvivik.topology.persistence;

import java.util.ArrayList;
import java.util.Iterator;

public class Experiment {
	// attributes
	private String structure;
	private String description;
	private ArrayList<Substrate> substrates = new ArrayList<Substrate>();
	private ArrayList<Element> elements = new ArrayList<Element>();
	private ArrayList<Cloud> clouds = new ArrayList<Cloud>();
	
	// constructors
	public Experiment(){
		// Both strings start empty rather than null, so reading them before any set gives "".
		this.structure = "";
		this.description = "";
	}
	
	// methods
	public void setStructure(String structure) { this.structure = structure; }
	public String getStructure() { return structure; }
	public void setDescription(String description) { this.description = description; }
	public String getDescription() { 
		// Overwrites whatever setDescription stored; for example, 3 elements and 2 substrates give
		// "3 nodes and 2 substrates".
		description = elements.size()+" nodes and "+substrates.size()+" substrates";
		return description; 
	}
	public void setSubstrates(ArrayList<Substrate> substrateList) {
		// A null argument empties the current list instead of storing null, so getSubstrates never
		// returns null; a non-null list is kept by reference, not copied.
		if(substrateList!=null)
			this.substrates = substrateList;
		else
			this.substrates.clear();
	}
	public ArrayList<Substrate> getSubstrates() { return substrates; }
	public Substrate getSubstrate(String subId) { 
		// Linear scan that returns the first substrate whose id equals subId, or null if none
		// does.
		for (Iterator<Substrate> iterator = substrates.iterator(); iterator.hasNext();) {
			Substrate sub = iterator.next();
			if(sub.getId().equals(subId)) return sub;		
		}
		return null; 
	}
	public void addSubstrate(Substrate substrate) { this.substrates.add(substrate); }
	/**
	 * Substrate does not override equals, so this removes only the first entry that is this same
	 * object.
	 */
	public void removeSubstrate(Substrate substrate) { this.substrates.remove(substrate); }
	public void setElements(ArrayList<Element> elementList) {
		if(elementList!=null)
			this.elements = elementList;
		else
			this.elements.clear();
	}
	public ArrayList<Element> getElements() { return elements; }
	public void addElement(Element element) { this.elements.add(element); }
	public void removeElement(Element element) { this.elements.remove(element); }
	public void setClouds(ArrayList<Cloud> cloudList) {
		if(cloudList!=null)
			this.clouds = cloudList;
		else
			this.clouds.clear();
	}
	public ArrayList<Cloud> getClouds() { return clouds; }
	public void addCloud(Cloud cloud) { this.clouds.add(cloud); }
	public void removeCloud(Cloud cloud) { this.clouds.remove(cloud); }

}
