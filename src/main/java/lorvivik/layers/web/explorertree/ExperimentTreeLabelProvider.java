package lorvivik.layers.web.explorertree;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the experiment tree: a node by its name, an interface also by its address.
 */
public class ExperimentTreeLabelProvider extends LabelProvider
{
	/**
	 * @param element
	 *            A node
	 * @return Its name, for an interface followed by its address
	 */
	@Override
	public String getText(Object element)
	{
		if (element instanceof InterfaceNode)
		{
			InterfaceNode itf = (InterfaceNode) element;
			return itf.getId() + " (" + itf.getAddress() + ")";
		}
		return ((CheckNode) element).getId();
	}
}
