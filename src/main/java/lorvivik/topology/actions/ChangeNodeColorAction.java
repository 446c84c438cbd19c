package lorvivik.topology.actions;

import lorvivik.topology.TopologyEditor;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.parts.TopologyElementEditPart;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/**
 * Context-menu action that asks for a colour and fills the selected computers, LANs and clouds
 * with it.
 */
public class ChangeNodeColorAction extends SelectionAction {

	/**
	 * Id the context menu looks the action up by.
	 */
	public static final String ID = "lorvivik.topology.actions.ChangeNodeColorAction";

	/**
	 * The editor the action works in.
	 */
	private final TopologyEditor editor;

	/**
	 * Creates the action for an editor.
	 *
	 * @param editor the topology editor
	 */
	public ChangeNodeColorAction(TopologyEditor editor) {
		super(editor);
		this.editor = editor;
		setId(ID);
		setText("Change Node Color");
	}

	/**
	 * Enabled while at least one element is selected.
	 *
	 * @return true when an element is selected
	 */
	protected boolean calculateEnabled() {
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyElementEditPart) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for the colour, fills the selected elements with it and marks the editor dirty.
	 */
	public void run() {
		ColorDialog dialog = new ColorDialog(editor.getSite().getShell());
		RGB rgb = dialog.open();
		if (rgb == null) {
			return;
		}
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyElementEditPart) {
				((TopologyElement) ((TopologyElementEditPart) o).getModel()).setBackgroundColor(new Color(rgb));
			}
		}
		editor.setDirty();
	}
}
