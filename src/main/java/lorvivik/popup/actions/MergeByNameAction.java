package lorvivik.popup.actions;

import lorvivik.constraints.merge.persistence.CommonElements;
import lorvivik.constraints.merge.persistence.Constraints;
import lorvivik.constraints.merge.persistence.Element;
import lorvivik.constraints.merge.persistence.MergeConstraintsPersistence;
import lorvivik.topology.Util;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;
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
 * Popup action that merges two or more selected topology files into one new topology file. An
 * optional merge constraint file can give matching elements a shared name before the merge.
 */
public class MergeByNameAction implements IObjectActionDelegate {
	private Shell shell;
	private ArrayList<IFile> files = new ArrayList<IFile>();

	public MergeByNameAction() {
		super();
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
		int top_count = 0;
		int cstr_count = 0;
		IFile constraint_file = null;
		String ext;
		// Only the counted .top files, in selection order, are loaded, renamed and merged.
		ArrayList<IFile> topFiles = new ArrayList<IFile>();

		for (IFile file : files) {
			ext = file.getFileExtension();
			
			if ("top".equalsIgnoreCase(ext)) {
				top_count++;
				topFiles.add(file);
			}
			else if ("mcs".equalsIgnoreCase(ext)) {
				cstr_count++;
				constraint_file = file;
			}
		}

		// Extensions are compared without regard to case. The selection must hold at least two
		// .top files and at most one .mcs file.
		if (top_count < 2 || cstr_count > 1) {
			MessageDialog.openConfirm(shell, "Error", "Select at least two topology files and at most one constraint file");
			return;
		}

		Constraints constraints = null;

		if (constraint_file != null) {			
			constraints = MergeConstraintsPersistence.load(constraint_file.getLocation().toString());
		}

		//get file name to save as
		SaveAsDialog dialog = new SaveAsDialog(shell);
		dialog.open();
		IPath path = dialog.getResult();
		if (path == null)
			return;
		// Appends ".top" unless the extension is exactly "top". For example, "net" becomes
		// "net.top" and "net.TOP" becomes "net.TOP.top".
		if (path.getFileExtension() == null || path.getFileExtension().isEmpty() || !path.getFileExtension().equals("top")) 
			path = path.addFileExtension("top");	
		
		String file_path;
		Experiment exp;
		TopologyDiagram diagram;
		HashMap<String, TopologyDiagram> fileToDiagram 
			= new HashMap<String, TopologyDiagram>();

		// Load topology diagrams from files
		for (IFile file : topFiles) {	
			file_path = file.getLocation().toString();
			exp = Persistence.load(file_path);

			diagram = Persistence.experimentToTopologyDiagram(exp, Util.parseFileName(file.getName()));

			// Keyed by the bare file name, because constraint elements name their file the same
			// way.
			fileToDiagram.put(file.getName(), diagram);
		}

		// Common elements in the other topologies are renamed to the name given for the first matching file
		if (constraints != null) {									
			String common_name;
			String common_file_name;
			String element_name;
			String element_file;

			for (CommonElements ce : constraints.getCommonElementsList()) {	
				common_file_name = null;
				common_name = null;

				/*
				 * Each constraint can have multiple elements from the same file. Find the file 
				 * and elementName for which the name tag was specified and a topology file was
				 * provided.
				 */
				for (IFile file : topFiles) {
					// The first selected topology file, in selection order, that names an element
					// in this constraint supplies the common name. If none does, common_name stays
					// null.
					common_file_name = file.getName();
					common_name = ce.getElementNameByFile(common_file_name);

					if (common_name != null)
						break;
				}

				for (Element e : ce.getElements()) {			
					element_file = e.getFile();					

					// Elements from the file that supplied the common name keep their names. All
					// others are renamed to it.
					if (element_file.equals(common_file_name))
						continue;

					element_name = e.getName();
					diagram = fileToDiagram.get(element_file);
					// An element of a topology file that is not selected is not merged, so it is
					// not renamed either.
					if (diagram == null)
						continue;

					// Only the types "node" and "lan" are renamed. Elements of any other type, and
					// names the file does not hold, are left as they are.
					if (ce.getType().equals("node")) {
						NodeElement node = diagram.getNodeById(element_name);
						if (node != null)
							node.setId(common_name);
					}
					else if (ce.getType().equals("lan")) {
						LanElement lan = diagram.getLanById(element_name);
						if (lan != null)
							lan.setId(common_name);
					}
				}
			}				
		}

		//merge all the models into one model
		IFile first_file = topFiles.get(0);
		// The first selected topology is the target that all others are merged into.
		topFiles.remove(0);
		TopologyDiagram other_diagram;
		TopologyDiagram first_diagram = fileToDiagram.get(first_file.getName());		

		for (IFile file : topFiles) {
			other_diagram = fileToDiagram.get(file.getName());			
			// Renaming has to happen before this, so that elements tied by a constraint carry the
			// same name when merged by name.
			first_diagram.mergeByNodeName(other_diagram);			
		}

		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);		
		// A file that cannot be written is reported, and nothing is opened.
		if (!Persistence.export(first_diagram, file.getLocation().toString())) {
			MessageDialog.openError(shell, "Error", "Cannot write " + file.getFullPath());
			return;
		}
		
		try {
			// The file was written through its file system path, so the workspace is refreshed
			// before the editor opens it.
			file.refreshLocal(IResource.DEPTH_INFINITE, null);
			IEditorInput editorInput = new FileEditorInput(file);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
			if (page != null) {
				page.openEditor(editorInput, "lorvivik.topology.TopologyEditor");
			}
		} 
		catch (CoreException e) {		
			e.printStackTrace();
		}			
	}
	
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Each selection replaces the previous list. Selected items that are not files are
		// ignored.
		files.clear();
		Object obj;

		// Collect the selected files
		for (Iterator<?> theSet = ((IStructuredSelection) selection).iterator(); theSet.hasNext();) {
			obj = theSet.next();
			if (obj instanceof IFile) {
				files.add((IFile)obj);
			}
		}
	}
}
