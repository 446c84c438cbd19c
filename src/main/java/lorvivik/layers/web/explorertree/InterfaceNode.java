package lorvivik.layers.web.explorertree;

import java.util.Collections;
import java.util.List;

/**
 * An interface of a computer: named by the computer (or network) at its other end, with its
 * address.
 */
public class InterfaceNode extends CheckNode
{
	/**
	 * The interface's IP address
	 */
	private final String address;
	
	/**
	 * Creates the node of an interface
	 * 
	 * @param parent
	 *            The computer
	 * @param id
	 *            The peer computer, or the network when it joins more than two
	 * @param address
	 *            The interface's IP address
	 */
	public InterfaceNode(CheckNode parent, String id, String address)
	{
		super(parent, id);
		this.address = address;
	}
	
	/**
	 * @return The interface's IP address
	 */
	public String getAddress()
	{
		return address;
	}
	
	/**
	 * @return No nodes: an interface is a leaf
	 */
	@Override
	public List<CheckNode> getChildren()
	{
		return Collections.emptyList();
	}
}
