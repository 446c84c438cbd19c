/*
 * Checks one selected topology file against one testbed constraint file, writes the findings to a
 * cleared console and colours the checked nodes. selectionChanged rebuilds the shared files list,
 * and run reads it, so a selection must arrive before run. The model comes from an open topology
 * editor on the same file, or else is loaded from disk. For each computer type in the constraints,
 * run counts the nodes with that hardware type, reports any type over its maximum and colours
 * those nodes; it then compares the node total with the sum of all maxima.
 */
package lorvivik.popup.actions;

import lorvivik.EworkbenchUtilities;
import lorvivik.constraints.testbed.persistence.Computer;
import lorvivik.constraints.testbed.persistence.Constraints;
import lorvivik.constraints.testbed.persistence.TestbedConstraintsPersistence;
import lorvivik.topology.TopologyEditor;
import lorvivik.topology.Util;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ValidateAction implements IObjectActionDelegate {
	private Shell shell;
	/**
	 * Holds only the IFile elements of the latest selection, in selection order.
	 */
	private ArrayList<IFile> files = new ArrayList<IFile>();

	public ValidateAction() {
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
		IFile topology_file = null;
		String ext;

		for (IFile file : files) {
			ext = file.getFileExtension();
			
			if ("top".equalsIgnoreCase(ext)) {
				top_count++;
				topology_file = file;
			}
			else if ("tcs".equalsIgnoreCase(ext)) {
				cstr_count++;
				constraint_file = file;
			}
		}

		// Files with other extensions are ignored rather than counted; two .top files with one
		// .tcs give top_count 2, so the dialog shows and nothing is loaded.
		if (top_count != 1 || cstr_count != 1) {
			MessageDialog.openConfirm(shell, "Error", "Select one topology file and one constraint file");
			return;
		}
		
		Constraints constraints;
		constraints = TestbedConstraintsPersistence.load(constraint_file.getLocation().toString());

		Experiment exp;
		TopologyDiagram diagram = null;
		String id = null;
		
		// An open editor on the same file supplies its live model, so the colours set below show
		// in that editor; if several match, the last one wins.
		for (IEditorReference reference : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
			try {
				IEditorInput input = reference.getEditorInput();		     
			
				// getEditor(false) does not restore the editor, so a reference whose editor is not
				// yet created returns null, fails instanceof and is skipped.
				if (reference.getEditor(false) instanceof TopologyEditor) {
				    TopologyEditor editor = (TopologyEditor) reference.getEditor(false);
				    				    
				    if (((IFileEditorInput) input).getFile().equals(topology_file)) {
				    	diagram = editor.getModel();	
				    	
						id = ((IFileEditorInput) input).getFile().getName();	
				    	id = Util.parseFileName(id);
				    }
				}
			}
			catch (PartInitException ex) {
				ex.printStackTrace();
			}
		}
		
		if (diagram == null) {
			//create a model from the topology file; not currently in use with a editor
			exp = Persistence.load(topology_file.getLocation().toString());
			diagram = Persistence.experimentToTopologyDiagram(exp, id);
		}
		
		//show messages in the console
		MessageConsole myConsole = EworkbenchUtilities.getConsole();
		// Clearing first leaves only this run's messages in the console.
		myConsole.clearConsole();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		try {
			IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
			view.display(myConsole);
		} 
		catch (PartInitException e) {
			e.printStackTrace();
		}
		
		MessageConsoleStream out = myConsole.newMessageStream();
		out.println("Validating...");
	
		int errors = 0;
		int max_total_nodes = 0;
		
		for (Computer computer : constraints.getComputers()) {
			// The overall limit is the sum of the per-type maxima; types with maxima 2 and 3 allow
			// 5 nodes in total.
			max_total_nodes = max_total_nodes + computer.getMax();			
			
			int count = 0;
			
			// Types match ignoring case, and a node with no hardware property counts toward no
			// type.
			for (NodeElement node : diagram.getNodes()) {
				String type = (String) node.getNodeProperty(NodeElement.HARDWARE_PROP);
				
				if (type != null && type.equalsIgnoreCase(computer.getType())) {
					count++;
				}
			}
			
			boolean exceed_max = false;
			
			// A count equal to the maximum passes; only a count above it is an error.
			if (count > computer.getMax()) {
				exceed_max = true;
				out.println("Fail: Computer type " + computer.getType() + " exceeded max number " + computer.getMax());
				errors++;
			}
			
			// Every node of this type is recoloured, red if its type is over the limit and black
			// otherwise, which also resets red from an earlier run.
			for (NodeElement node : diagram.getNodes()) {
				String type = (String) node.getNodeProperty(NodeElement.HARDWARE_PROP);
				
				if (type != null && type.equalsIgnoreCase(computer.getType())) {
					if (exceed_max)
						node.setForegroundColor(ColorConstants.red);
					else 
						node.setForegroundColor(ColorConstants.black);
				}
			}
		}
		
		// All nodes are counted here, including untyped ones and those of unlisted types, so six
		// nodes against a total limit of 5 add an error even when every type is within its own
		// maximum.
		if (diagram.getNodes().size() > max_total_nodes) {
			out.println("Fail: Toplogy exceeded max number of computers.");
			errors++;
		}
		
		out.println();
		out.println("Validation completed. " + errors + " errors.");
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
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
