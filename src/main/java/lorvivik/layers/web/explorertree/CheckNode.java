package lorvivik.layers.web.explorertree;

import java.util.List;

/**
 * A node of the experiment tree: an experiment, a computer of it or an interface of a computer.
 */
public abstract class CheckNode
{
	/**
	 * The node above this one, null for an experiment
	 */
	private final CheckNode parent;
	/**
	 * The node's name
	 */
	private final String id;
	
	/**
	 * Creates a node
	 * 
	 * @param parent
	 *            The node above, or null
	 * @param id
	 *            The node's name
	 */
	protected CheckNode(CheckNode parent, String id)
	{
		this.parent = parent;
		this.id = id;
	}
	
	/**
	 * @return The node's name
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * @return The node above this one, null for an experiment
	 */
	public CheckNode getParent()
	{
		return parent;
	}
	
	/**
	 * @return The nodes below this one; the same objects on every call
	 */
	public abstract List<CheckNode> getChildren();
}
