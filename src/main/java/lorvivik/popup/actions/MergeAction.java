package lorvivik.popup.actions;

import lorvivik.topology.Util;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Menu item action to merge selected topology files (.top) into a new file
 * 
 *
 */
public class MergeAction implements IObjectActionDelegate {

	private Shell shell;
	/**
	 * The files of the current selection, rebuilt on every selection change.
	 */
	private ArrayList<IFile> files;

	public MergeAction() {
		files = new ArrayList<IFile>();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// At least two .top files, compared ignoring case, must be among the selection.
		int top_count = 0;
		// Only the counted .top files, in selection order, are loaded and merged.
		ArrayList<IFile> topFiles = new ArrayList<IFile>();
		for (IFile file : files) {
			String ext = file.getFileExtension();
			if ("top".equalsIgnoreCase(ext)) {
				top_count++;
				topFiles.add(file);
			}
		}

		if (top_count < 2) {
			MessageDialog.openConfirm(shell, "Error",
					"Select at least two topology files");
			return;
		}

		// ask user for output file name
		SaveAsDialog dialog = new SaveAsDialog(shell);
		dialog.open();
		IPath path = dialog.getResult();

		// dialog was cancelled
		if (path == null) {
			return;
		}

		// make sure user enters an extension and that it is .top
		if (path.getFileExtension() == null
				|| path.getFileExtension().isEmpty()
				|| !path.getFileExtension().equals("top")) {
			path = path.addFileExtension("top");
		}

		// Keyed by the file itself, so same-named files from different folders keep their own
		// diagrams.
		HashMap<IFile, TopologyDiagram> fileToDiagram = new HashMap<IFile, TopologyDiagram>();

		// load the individual topology files and convert them to diagrams
		for (IFile file : topFiles) {
			String file_path = file.getLocation().toString();
			Experiment exp = Persistence.load(file_path);

			TopologyDiagram diagram = Persistence.experimentToTopologyDiagram(
					exp, Util.parseFileName(file.getName()));
			fileToDiagram.put(file, diagram);
		}

		// merge all diagrams into the first diagram
		int graphId = 1;
		// The first file's diagram is the merge target and is the one exported.
		IFile file1 = topFiles.get(0);
		topFiles.remove(0);

		TopologyDiagram diagram1 = fileToDiagram.get(file1);
		// reassign graph IDs so that the graph IDs within each diagram will be
		// unique after the merge
		for (TopologyElement e : diagram1.getElements()) {
			// Each source diagram gets its own id, e.g. with three files the elements become
			// graph1, graph2 and graph3.
			e.setGraphId("graph" + graphId);
		}
		graphId++;

		for (IFile file : topFiles) {
			TopologyDiagram diagram2 = fileToDiagram.get(file);

			// reassign graph IDs so that the graph IDs within each diagram will
			// be unique after the merge
			for (TopologyElement e : diagram2.getElements()) {
				e.setGraphId("graph" + graphId);
			}
			graphId++;
			// Ids are reassigned before merging, so elements from different files do not share a
			// graph id.
			diagram1.merge(diagram2);
		}

		// The workspace file for the path chosen in the dialog; its location is used for the
		// file-system write.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		// write the final diagram/topology to the file that was prompted for
		// earlier; a file that cannot be written (in a folder that does not exist, say) is
		// reported, and nothing is opened
		if (!Persistence.export(diagram1, file.getLocation().toString())) {
			MessageDialog.openError(shell, "Error", "Cannot write " + file.getFullPath());
			return;
		}

		// update the Eclipse workspace so that new file shows up
		try {
			// Export writes outside the workspace API, so the refresh is needed before the file
			// can be opened as a resource.
			file.refreshLocal(IResource.DEPTH_INFINITE,
					null);

			// open the topology file for editing
			IEditorInput editorInput = new FileEditorInput(file);

			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			if (page != null) {
				page.openEditor(editorInput,
						"lorvivik.topology.TopologyEditor");
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Clearing first keeps files from earlier selections out of the next merge.
		files.clear();

		Iterator<?> theSet = ((IStructuredSelection) selection).iterator();

		while (theSet.hasNext()) {
			Object obj = theSet.next();
			if (obj instanceof IFile) {
				files.add((IFile) obj);
			}
		}
	}

}
