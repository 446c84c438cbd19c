package lorvivik.layers.web.explorertree;

import lorvivik.testbed.fedd.FeddService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * An experiment on the testbed. Its computers and their interfaces are asked of the testbed the
 * first time they are wanted.
 */
public class ExperimentNode extends CheckNode
{
	/**
	 * The computers, null until asked for
	 */
	private List<CheckNode> children;
	
	/**
	 * Creates the node of an experiment
	 * 
	 * @param id
	 *            The experiment's name on the testbed
	 */
	public ExperimentNode(String id)
	{
		super(null, id);
	}
	
	/**
	 * @return The experiment's computers (the control computer left out), each with its
	 *         interfaces; none when the testbed cannot be asked
	 */
	@Override
	public synchronized List<CheckNode> getChildren()
	{
		if (children == null)
		{
			children = new ArrayList<CheckNode>();
			try
			{
				HashMap<String, HashMap<String, String>> interfaces = FeddService.getInterfaces(getId());
				if (interfaces != null)
				{
					for (String node : new TreeMap<String, HashMap<String, String>>(interfaces).keySet())
					{
						ComponentNode comp = new ComponentNode(this, node);
						for (String peer : new TreeMap<String, String>(interfaces.get(node)).keySet())
						{
							comp.add(new InterfaceNode(comp, peer, interfaces.get(node).get(peer)));
						}
						children.add(comp);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return children;
	}
}
