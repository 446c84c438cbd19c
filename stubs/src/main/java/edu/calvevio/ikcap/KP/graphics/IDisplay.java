// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): display of a graph.
package edu.calvevio.ikcap.KP.graphics;

/**
 * Panel a graph is shown in. The layouts place the nodes inside its area and ask it to refresh
 * when they are done.
 */
public interface IDisplay {

	/**
	 * Returns the left edge of the panel.
	 *
	 * @return the x coordinate of the panel's origin
	 */
	int getX();

	/**
	 * Returns the top edge of the panel.
	 *
	 * @return the y coordinate of the panel's origin
	 */
	int getY();

	/**
	 * Returns the panel's width.
	 *
	 * @return the width in pixels
	 */
	int getWidth();

	/**
	 * Returns the panel's height.
	 *
	 * @return the height in pixels
	 */
	int getHeight();

	/**
	 * Repaints the panel after the nodes moved.
	 */
	void refresh();
}
