// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): flow along links.
package edu.calvevio.ikcap.KP.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow of traffic along a path of links, which a display may animate.
 */
public class Flow {

	/**
	 * The links the flow passes, in order.
	 */
	private final List<KPLink> path = new ArrayList<KPLink>();

	/**
	 * Returns the links the flow passes, in order; the list may be changed by the caller.
	 *
	 * @return the path of the flow
	 */
	public List<KPLink> getPath() {
		return path;
	}
}
