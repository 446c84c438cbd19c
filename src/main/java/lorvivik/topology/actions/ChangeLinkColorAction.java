package lorvivik.topology.actions;

import lorvivik.topology.TopologyEditor;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.parts.TopologyConnectionEditPart;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/**
 * Context-menu action that asks for a colour and gives it to the selected connections.
 */
public class ChangeLinkColorAction extends SelectionAction {

	/**
	 * Id the context menu looks the action up by.
	 */
	public static final String ID = "lorvivik.topology.actions.ChangeLinkColorAction";

	/**
	 * The editor the action works in.
	 */
	private final TopologyEditor editor;

	/**
	 * Creates the action for an editor.
	 *
	 * @param editor the topology editor
	 */
	public ChangeLinkColorAction(TopologyEditor editor) {
		super(editor);
		this.editor = editor;
		setId(ID);
		setText("Change Link Color");
	}

	/**
	 * Enabled while at least one connection is selected.
	 *
	 * @return true when a connection is selected
	 */
	protected boolean calculateEnabled() {
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyConnectionEditPart) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for the colour, colours the selected connections and marks the editor dirty.
	 */
	public void run() {
		ColorDialog dialog = new ColorDialog(editor.getSite().getShell());
		RGB rgb = dialog.open();
		if (rgb == null) {
			return;
		}
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyConnectionEditPart) {
				((TopologyConnection) ((TopologyConnectionEditPart) o).getModel()).setColor(new Color(rgb));
			}
		}
		editor.setDirty();
	}
}
