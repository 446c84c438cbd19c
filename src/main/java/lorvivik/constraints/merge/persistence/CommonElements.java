package lorvivik.constraints.merge.persistence;

import java.util.ArrayList;

/**
 * One group of elements of the same type ("node" or "lan"), each named in its own topology file,
 * that are the same element of the merged topology.
 */
public class CommonElements {
	private String type;
	private ArrayList<Element> elements = new ArrayList<Element>();

	/**
	 * No-argument constructor for Castor.
	 */
	public CommonElements() {
	}

	/**
	 * Returns the element type, "node" or "lan".
	 */
	public String getType() { return type; }

	/**
	 * Sets the element type.
	 */
	public void setType(String type) { this.type = type; }

	/**
	 * Returns the elements of the group, never null.
	 */
	public ArrayList<Element> getElements() { return elements; }

	/**
	 * Replaces the elements of the group.
	 */
	public void setElements(ArrayList<Element> elements) { this.elements = elements; }

	/**
	 * Returns the name of the first element of the group that lives in the given file, or null
	 * when the group names no element of that file.
	 */
	public String getElementNameByFile(String file) {
		for (Element e : elements) {
			if (file.equals(e.getFile())) {
				return e.getName();
			}
		}
		return null;
	}
}
