/*
 * Opens an InfoDialog with a fresh page tree: a Deter root node with Projects and Experiments as
 * its children.
 */
package lorvivik.menu.fedd;

import lorvivik.testbed.dialog.DeterPage;
import lorvivik.testbed.dialog.ExperimentsPage;
import lorvivik.testbed.dialog.InfoDialog;
import lorvivik.testbed.dialog.ProjectsPage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TestbedHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// New pages are made on each call, so no page state survives between openings.
		PreferenceManager manager = new PreferenceManager();
		
		PreferenceNode deter = new PreferenceNode("Deter", new DeterPage());
		manager.addToRoot(deter);
		
		PreferenceNode projects = new PreferenceNode("Projects", new ProjectsPage());
		// addTo finds the parent by the path "Deter", which must match the root node's id;
		// renaming that id means changing both addTo calls.
		manager.addTo("Deter", projects);
		
		PreferenceNode experiments = new PreferenceNode("Experiments", new ExperimentsPage());
		manager.addTo("Deter", experiments);
		
		InfoDialog dialog = new InfoDialog(shell, manager);
		dialog.open();
		
		return null;
	}
}
