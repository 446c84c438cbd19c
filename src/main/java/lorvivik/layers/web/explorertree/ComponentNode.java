package lorvivik.layers.web.explorertree;

import java.util.ArrayList;
import java.util.List;

/**
 * A computer of an experiment, holding its interfaces.
 */
public class ComponentNode extends CheckNode
{
	/**
	 * The interfaces
	 */
	private final List<CheckNode> children = new ArrayList<CheckNode>();
	
	/**
	 * Creates the node of a computer
	 * 
	 * @param parent
	 *            The experiment
	 * @param id
	 *            The computer's name
	 */
	public ComponentNode(ExperimentNode parent, String id)
	{
		super(parent, id);
	}
	
	/**
	 * Adds an interface
	 * 
	 * @param itf
	 *            The interface
	 */
	void add(InterfaceNode itf)
	{
		children.add(itf);
	}
	
	/**
	 * @return The computer's interfaces
	 */
	@Override
	public List<CheckNode> getChildren()
	{
		return children;
	}
}
