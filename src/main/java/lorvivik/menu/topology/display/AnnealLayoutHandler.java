/*
 * Handles the annealing layout command for the topology editor. execute switches the active
 * topology editor to the annealing layout, and setEnabled keeps the command enabled only while the
 * workbench's active editor is a TopologyEditor.
 */
package lorvivik.menu.topology.display;

import lorvivik.common.editor.CommonGraphicalEditor;
import lorvivik.topology.TopologyEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for "annealing layout" command. Sets layout to simulated annealing
 * layout.
 * 
 */
public class AnnealLayoutHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		String editorId = HandlerUtil.getActiveEditorId(event);

		// The editor is matched by its id before the cast, so any other active editor is left
		// unchanged.
		if (editorId.equals("lorvivik.topology.TopologyEditor")) {
			TopologyEditor editor = (TopologyEditor) HandlerUtil.getActiveEditor(event);
			editor.setLayout(CommonGraphicalEditor.LAYOUT_ANNEAL);
		}

		return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
       // get the active editor; there is none without an active workbench window and page
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IEditorPart editor = window == null || window.getActivePage() == null ? null
				: window.getActivePage().getActiveEditor();
        // Prints the active editor's class to standard output; this has no effect on enablement.
        if (editor != null)
        System.out.println(editor.getClass().toString());
        
        // A null editor fails instanceof, so it disables the handler.
        if (editor instanceof TopologyEditor) {
            setBaseEnabled(true);
        } else {
            setBaseEnabled(false);
        }
	}


}
