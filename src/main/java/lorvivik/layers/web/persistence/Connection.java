package lorvivik.layers.web.persistence;

/**
 * A connection of a .tfc file, naming its ends by id.
 */
public class Connection {

	private String source;
	private String target;

	/**
	 * Makes an empty connection (for Castor).
	 */
	public Connection() {
	}

	/**
	 * Makes a connection.
	 *
	 * @param source id of the start
	 * @param target id of the end
	 */
	public Connection(String source, String target) {
		this.source = source;
		this.target = target;
	}

	/** @return id of the start */
	public String getSource() {
		return source;
	}

	/** @param source id of the start */
	public void setSource(String source) {
		this.source = source;
	}

	/** @return id of the end */
	public String getTarget() {
		return target;
	}

	/** @param target id of the end */
	public void setTarget(String target) {
		this.target = target;
	}
}
