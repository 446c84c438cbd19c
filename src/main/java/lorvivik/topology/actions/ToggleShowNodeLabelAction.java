package lorvivik.topology.actions;

import lorvivik.topology.TopologyEditor;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.action.IAction;

/**
 * Context-menu check item that shows or hides the labels of all computers, LANs and clouds of
 * the editor. Labels are not saved, so the editor is not marked dirty.
 */
public class ToggleShowNodeLabelAction extends WorkbenchPartAction {

	/**
	 * Id the context menu looks the action up by.
	 */
	public static final String ID = "lorvivik.topology.actions.ToggleShowNodeLabelAction";

	/**
	 * Creates the action for an editor.
	 *
	 * @param editor the topology editor
	 */
	public ToggleShowNodeLabelAction(TopologyEditor editor) {
		super(editor, IAction.AS_CHECK_BOX);
		setId(ID);
		setText("Show Labels");
	}

	/**
	 * Returns the editor the action works in.
	 *
	 * @return the topology editor
	 */
	private TopologyEditor getEditor() {
		return (TopologyEditor) getWorkbenchPart();
	}

	/**
	 * Enabled while the editor has a diagram; also shows whether labels are on.
	 *
	 * @return true when the editor has a diagram
	 */
	protected boolean calculateEnabled() {
		setChecked(getEditor().getShowLabel());
		return getEditor().getModel() != null;
	}

	/**
	 * Toggles the labels.
	 */
	public void run() {
		getEditor().toggleShowLabel();
		setChecked(getEditor().getShowLabel());
	}
}
