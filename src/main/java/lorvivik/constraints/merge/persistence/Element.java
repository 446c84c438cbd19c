package lorvivik.constraints.merge.persistence;

/**
 * One member of a group of common elements: the element's name in the topology file file.
 */
public class Element {
	private String file;
	private String name;

	/**
	 * No-argument constructor for Castor.
	 */
	public Element() {
	}

	/**
	 * Returns the topology file that holds the element.
	 */
	public String getFile() { return file; }

	/**
	 * Sets the topology file that holds the element.
	 */
	public void setFile(String file) { this.file = file; }

	/**
	 * Returns the element's name in that file.
	 */
	public String getName() { return name; }

	/**
	 * Sets the element's name in that file.
	 */
	public void setName(String name) { this.name = name; }
}
