// Stand-in for GEF 3.4's org.eclipse.gef.palette.PaletteToolbar, missing from the GEF 3.2 that Maven Central serves.
package org.eclipse.gef.palette;

/**
 * A palette container whose tools are shown side by side; GEF 3.2's palette viewer shows it as a
 * group of tools.
 */
public class PaletteToolbar extends PaletteGroup {

	/**
	 * Creates an empty toolbar.
	 *
	 * @param label the toolbar's name
	 */
	public PaletteToolbar(String label) {
		super(label);
	}
}
