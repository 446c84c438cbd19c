package lorvivik.catalog.index;

/**
 * One metadata entry of a catalog item (e.g. "author: jane"), searched by the catalog view; read
 * from the repository's index file.
 */
public class Meta {

	private String value;

	/**
	 * Creates an empty entry, filled by the index mapping.
	 */
	public Meta() {
	}

	/**
	 * Sets the entry's text.
	 * @param value the text
	 */
	public void setValue(String value) { this.value = value; }

	/**
	 * Returns the entry's text.
	 * @return the text
	 */
	public String getValue() { return value; }
}
