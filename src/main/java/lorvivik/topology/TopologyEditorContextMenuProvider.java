/*
 * Builds the right-click menu of the topology editor from actions already held by the
 * ActionRegistry it is given. The standard GEF groups are added first, and then undo, redo,
 * delete, zoom and the editor's own color, label and shape actions are placed into them by id.
 */
package lorvivik.topology;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

class TopologyEditorContextMenuProvider extends ContextMenuProvider {
	
	private ActionRegistry actionRegistry;

	public TopologyEditorContextMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
		super(viewer);
		// A null registry is rejected here, because every menu build looks its actions up in it.
		if (registry == null) {
			throw new IllegalArgumentException();
		}
		actionRegistry = registry;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void buildContextMenu(IMenuManager menu) {
		
		// The groups must exist before appendToGroup can place actions into them.
		GEFActionConstants.addStandardActionGroups(menu);

		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getAction(ActionFactory.UNDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getAction(ActionFactory.REDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction(ActionFactory.DELETE.getId()));
		
		menu.appendToGroup(GEFActionConstants.GROUP_VIEW, getAction(GEFActionConstants.ZOOM_IN));
		menu.appendToGroup(GEFActionConstants.GROUP_VIEW, getAction(GEFActionConstants.ZOOM_OUT));
		
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction("lorvivik.topology.actions.ChangeLinkColorAction"));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction("lorvivik.topology.actions.ChangeNodeColorAction"));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction("lorvivik.topology.actions.ToggleShowNodeLabelAction"));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction("lorvivik.topology.actions.SetNodeShapeCircleAction"));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction("lorvivik.topology.actions.SetNodeShapeSquareAction"));
	}

	/**
	 * Returns whatever the registry holds for the id, so these id strings must match the ids the
	 * actions were registered under.
	 */
	private IAction getAction(String actionId) {
		return actionRegistry.getAction(actionId);
	}

}
