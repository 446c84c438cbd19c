package lorvivik.topology.actions;

import lorvivik.topology.TopologyEditor;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.parts.TopologyElementEditPart;

import org.eclipse.gef.ui.actions.SelectionAction;

/**
 * Context-menu action that draws the selected computers as squares.
 */
public class SetNodeShapeSquareAction extends SelectionAction {

	/**
	 * Id the context menu looks the action up by.
	 */
	public static final String ID = "lorvivik.topology.actions.SetNodeShapeSquareAction";

	/**
	 * The editor the action works in.
	 */
	private final TopologyEditor editor;

	/**
	 * Creates the action for an editor.
	 *
	 * @param editor the topology editor
	 */
	public SetNodeShapeSquareAction(TopologyEditor editor) {
		super(editor);
		this.editor = editor;
		setId(ID);
		setText("Shape: Square");
	}

	/**
	 * Enabled while at least one computer is selected.
	 *
	 * @return true when a computer is selected
	 */
	protected boolean calculateEnabled() {
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyElementEditPart && ((TopologyElementEditPart) o).getModel() instanceof NodeElement) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the selected computers the square shape and marks the editor dirty.
	 */
	public void run() {
		for (Object o : getSelectedObjects()) {
			if (o instanceof TopologyElementEditPart && ((TopologyElementEditPart) o).getModel() instanceof NodeElement) {
				((NodeElement) ((TopologyElementEditPart) o).getModel()).setShape(NodeElement.SHAPE_SQUARE);
			}
		}
		editor.setDirty();
	}
}
