package lorvivik.common.editor;

import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;

/**
 * The common graphical editor
 *
 */
public abstract class CommonGraphicalEditor extends GraphicalEditorWithFlyoutPalette {

    /**
     * Layout constants
     */
	public static final int LAYOUT_ANNEAL = 0;
	/**
	 * These values are what setLayout receives, so subclasses and callers must agree on them.
	 */
	public static final int LAYOUT_CIRCLE = 1;
	public static final int LAYOUT_RANDOM = 2;
	
	/**
	 * Set the layout of the editor
	 * @param layout one of the LAYOUT_ constants
	 */
	public abstract void setLayout(int layout);
	
    /**
     * Set the "dirty" status of the graphical editor
     */
	public abstract void setDirty();
}
