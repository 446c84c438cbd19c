package lorvivik.layers.web.explorertree;

import lorvivik.testbed.fedd.FeddService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives the experiment tree: the user's experiments on the testbed, asked again on every refresh
 * (an experiment still listed keeps its node), then their computers and interfaces.
 */
public class ExperimentTreeContentProvider implements ITreeContentProvider
{
	/**
	 * The experiment nodes given last, by name
	 */
	private HashMap<String, ExperimentNode> experiments = new HashMap<String, ExperimentNode>();
	
	/**
	 * @param inputElement
	 *            The input (ignored)
	 * @return The nodes of the experiments the testbed lists; none without keys or when it
	 *         cannot be asked
	 */
	@Override
	public Object[] getElements(Object inputElement)
	{
		HashMap<String, ExperimentNode> listed = new HashMap<String, ExperimentNode>();
		List<ExperimentNode> nodes = new ArrayList<ExperimentNode>();
		try
		{
			ArrayList<String> names = FeddService.getMyActiveExperiments();
			if (names != null)
			{
				for (String name : names)
				{
					ExperimentNode node = experiments.containsKey(name) ? experiments.get(name) : new ExperimentNode(name);
					listed.put(name, node);
					nodes.add(node);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		experiments = listed;
		return nodes.toArray();
	}
	
	/**
	 * @param parentElement
	 *            A node
	 * @return The nodes below it
	 */
	@Override
	public Object[] getChildren(Object parentElement)
	{
		return ((CheckNode) parentElement).getChildren().toArray();
	}
	
	/**
	 * @param element
	 *            A node
	 * @return The node above it, or null
	 */
	@Override
	public Object getParent(Object element)
	{
		return ((CheckNode) element).getParent();
	}
	
	/**
	 * @param element
	 *            A node
	 * @return True for an experiment (its computers are asked for only when it is opened) and for
	 *         a node with nodes below
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		return element instanceof ExperimentNode || !((CheckNode) element).getChildren().isEmpty();
	}
}
