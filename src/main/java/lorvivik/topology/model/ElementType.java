package lorvivik.topology.model;

/**
 * The kinds of topology elements a testbed constraint can name. The combo of the constraint
 * editor lists them in declaration order, so an index from that combo maps back through
 * getTypeFromIndex.
 */
public enum ElementType {
	/** A computer. */
	NODE("Node"),
	/** A direct link between two elements. */
	CONNECTION("Connection"),
	/** A LAN substrate. */
	LAN("LAN"),
	/** A cloud. */
	CLOUD("Cloud");

	/** The text shown for this kind. */
	private final String label;

	/**
	 * Makes a kind with its shown text.
	 *
	 * @param label the text shown for this kind
	 */
	ElementType(String label) {
		this.label = label;
	}

	/**
	 * Returns the labels of all kinds in declaration order, as combo items.
	 *
	 * @return "Node", "Connection", "LAN", "Cloud"
	 */
	public static String[] getElementsArray() {
		ElementType[] types = values();
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			labels[i] = types[i].label;
		}
		return labels;
	}

	/**
	 * Returns the kind at this position of getElementsArray.
	 *
	 * @param index a combo selection index
	 * @return the kind, or null for an index outside the array (e.g. -1, nothing selected)
	 */
	public static ElementType getTypeFromIndex(int index) {
		ElementType[] types = values();
		if (index < 0 || index >= types.length) {
			return null;
		}
		return types[index];
	}
}
