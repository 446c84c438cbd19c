/*
 * Stand-in (stubs/, host gap): GEF 3.2's palette docking calls org.eclipse.ui.internal.DragCursors,
 * which Eclipse 4.31 no longer has. This fragment on org.eclipse.ui.workbench supplies getCursor(int)
 * with the platform's system cursors.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * The cursors shown while a part is dragged: invalid, left, right, top, bottom, center, off screen.
 */
public final class DragCursors {

	/** Cursor kinds, in the order GEF passes them. */
	public static final int INVALID = 0, LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4, CENTER = 5, OFFSCREEN = 6;

	/** SWT system cursor for each kind. */
	private static final int[] SYSTEM = { SWT.CURSOR_NO, SWT.CURSOR_SIZEW, SWT.CURSOR_SIZEE, SWT.CURSOR_SIZEN,
			SWT.CURSOR_SIZES, SWT.CURSOR_SIZEALL, SWT.CURSOR_ARROW };

	/**
	 * No instances.
	 */
	private DragCursors() {
	}

	/**
	 * The cursor for a drag position.
	 * @param cursorType one of the kinds above
	 * @return a system cursor (owned by the display)
	 */
	public static Cursor getCursor(int cursorType) {
		int kind = cursorType >= 0 && cursorType < SYSTEM.length ? SYSTEM[cursorType] : SWT.CURSOR_ARROW;
		return Display.getCurrent().getSystemCursor(kind);
	}
}
