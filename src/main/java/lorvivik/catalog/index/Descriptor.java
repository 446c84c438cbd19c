package lorvivik.catalog.index;

/**
 * A free-text description of a catalog item, searched by the catalog view; read from the
 * repository's index file.
 */
public class Descriptor {

	private String value;

	/**
	 * Creates an empty descriptor, filled by the index mapping.
	 */
	public Descriptor() {
	}

	/**
	 * Sets the description.
	 * @param value the text
	 */
	public void setValue(String value) { this.value = value; }

	/**
	 * Returns the description.
	 * @return the text
	 */
	public String getValue() { return value; }
}
