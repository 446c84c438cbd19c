package lorvivik.popup.actions;

import lorvivik.topology.generator.TopologyConverter;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Menu item action to convert the selected topology file into a topology editor
 * compatible format
 * 
 *
 */
public class ConvertToTopologyAction implements IObjectActionDelegate {

	/**
	 * Holds the last file that was the first element of a selection; a selection whose first
	 * element is not a file keeps the previous value.
	 */
	private IFile infile;

	public ConvertToTopologyAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// The absolute file-system location goes to the converter, which writes the .top file
		// directly to disk.
		// Only the extension goes, e.g. /ws/my.proj/net.v2.txt becomes /ws/my.proj/net.v2.
		String outFilePathFull = infile.getLocation().removeFileExtension().toString();

		// add .top extension
		outFilePathFull += ".top";

		// force topology file to be in same directory or else it lives in
		// workspace directory
		String outFilePathRelative = infile.getFullPath().removeFileExtension().toString();

		outFilePathRelative += ".top";

		// The workspace-relative form of the same output path is needed to refresh and open it as
		// a resource.
		IPath path = new Path(outFilePathRelative);
		IFile outfile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		try {
			// The converter bypasses the workspace, so the new file only appears after the refresh
			// below.
			TopologyConverter.convertToTopology(
					infile.getLocation().toString(), outFilePathFull);
			
			// update the Eclipse workspace so that new file shows up
			outfile.refreshLocal(IResource.DEPTH_INFINITE,
					null);

			// open the topology file for editing
			IEditorInput editorInput = new FileEditorInput(outfile);

			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// The result opens in the topology editor rather than a text editor; with no active
			// page it is written but not opened.
			if (page != null) {
				page.openEditor(editorInput,
						"lorvivik.topology.TopologyEditor");
			}
		} catch (IOException e) {
			// A converter read or write error is shown, and nothing is opened.
			e.printStackTrace();
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Error", "Cannot convert " + infile.getName() + ": " + e.getMessage());
			return;
		} catch (PartInitException e) {
			e.printStackTrace();
			return;
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		Object obj = ((IStructuredSelection) selection).getFirstElement();

		if (obj instanceof IFile) {
			infile = (IFile) obj;
		}
	}

}
