package lorvivik.constraints.merge.persistence;

import java.util.ArrayList;

/**
 * Root of a merge constraint file (.mcs): groups of elements from different topology files that
 * stand for the same element and are given one name before a merge by name. A file names each
 * topology file by its name, e.g.
 * <pre>
 * &lt;constraints&gt;
 *   &lt;common type="node"&gt;
 *     &lt;element file="a.top" name="gw"/&gt;
 *     &lt;element file="b.top" name="router1"/&gt;
 *   &lt;/common&gt;
 * &lt;/constraints&gt;
 * </pre>
 */
public class Constraints {
	private ArrayList<CommonElements> commonElementsList = new ArrayList<CommonElements>();

	/**
	 * Creates constraints with no groups.
	 */
	public Constraints() {
	}

	/**
	 * Returns the groups of common elements, never null.
	 */
	public ArrayList<CommonElements> getCommonElementsList() { return commonElementsList; }

	/**
	 * Replaces the groups of common elements.
	 */
	public void setCommonElementsList(ArrayList<CommonElements> commonElementsList) {
		this.commonElementsList = commonElementsList;
	}
}
