package lorvivik.topology.persistence;

import java.util.ArrayList;

/**
 * The operating system of a computer, as a list of attributes whose first entry is the OS id
 * (key "osid").
 */
public class OS {
	// attributes
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	// methods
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

}
