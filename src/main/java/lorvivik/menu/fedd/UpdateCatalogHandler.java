/*
 * Creates or pulls the catalog repositories, then reloads the catalog navigator tree in the first
 * page of the active window that shows that view.
 */
package lorvivik.menu.fedd;

import lorvivik.catalog.Catalog;
import lorvivik.catalog.CatalogNavigatorViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class UpdateCatalogHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// This runs before the reload in the same call, so the tree is rebuilt only after the
		// update returns.
		Catalog.createOrPull(Catalog.getRepositories());
		
		for (IWorkbenchPage page : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()) {
			IViewPart part = page.findView(CatalogNavigatorViewPart.id);
			if (part != null) {
				((CatalogNavigatorViewPart)part).reloadTree();
				break;
			}
		}
		
		return null;
	}
}
