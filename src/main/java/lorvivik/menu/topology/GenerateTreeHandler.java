/*
 * Shows a small popup form for a fanout, a depth, a workspace project and a file name. It builds a
 * tree topology from the two integers, writes it as a .top file into the chosen project and opens
 * it in the topology editor. execute only builds and displays the form before returning; the OK
 * button's listener does the work later, using the widgets held in the four fields. Failures show
 * an error or return silently and keep the form open, while success or Cancel disposes it.
 */
package lorvivik.menu.topology;

import lorvivik.common.editor.CommonGraphicalEditor;
import lorvivik.topology.TopologyEditor;
import lorvivik.topology.generator.TopologyGenerator;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Persistence;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class GenerateTreeHandler extends AbstractHandler {

	/**
	 * Assigned on each execute call and read later by the OK listener.
	 */
	private Text fanoutBox;
	private Text depthBox;
	private List projList;
	private Text fileBox;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		// A child shell of the active window without trim; the two-column grid puts each label
		// beside its input.
		final Shell comp = new Shell(shell, SWT.NONE);
	    comp.setLayout(new GridLayout(2, false));
	    
	    Label fanoutLabel = new Label(comp, SWT.NONE);
	    fanoutLabel.setText("Fanout");
	    fanoutBox = new Text(comp, SWT.BORDER);
	    Label depthLabel = new Label(comp, SWT.NONE);
	    depthLabel.setText("Depth");
	    depthBox = new Text(comp, SWT.BORDER);
	    
	    Label projLabel = new Label(comp, SWT.NONE);
	    projLabel.setText("Project");
	    projList = new List(comp, SWT.SINGLE | SWT.BORDER);
	    
	    final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	    // The selected name is later mapped back to a project through root.getProject.
	    for (IProject p : root.getProjects()) {
	    	projList.add(p.getName());
	    }
	    
	    Label nameLabel = new Label(comp, SWT.NONE);
	    nameLabel.setText("Name");
	    fileBox = new Text(comp, SWT.BORDER);  
	    
	    Button ok = new Button(comp, SWT.PUSH);
	    ok.setText("OK");
	    Button cancel = new Button(comp, SWT.PUSH);
	    cancel.setText("Cancel");
	    
	    ok.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// There is no separate empty check here: parseInt of an empty string throws
				// NumberFormatException, so blank fields reach the same error.
				String fanout = fanoutBox.getText();
				String depth = depthBox.getText();
				
				/* 
				 * Generate Topology Diagram
				 */
				TopologyDiagram topology;
				try {
					int f = Integer.parseInt(fanout);
					int d = Integer.parseInt(depth);
					// The third argument is fixed at 1.0 and is not taken from the form.
					double p = 1.0;
					// For example, fanout "2" and depth "3" pass 2, 3 and 1.0; this runs before
					// the project and name checks, so a retry regenerates the tree.
					topology = TopologyGenerator.generateKTreeTopology(f, d, p);
				} catch (NumberFormatException nfe) {
					MessageDialog.openError(shell, "Error", "Input format error");
					return;
				}
				
				/*
				 * Find Project
				 */
				if (projList.getSelectionCount() == 0) {
					// Silent return; the form stays open until a project is selected.
					return;
				}
				
				/*
				 * Get File Path
				 */
				String fileName = fileBox.getText();
				if ( fileName.isEmpty() ) return;
				String fileSuffix = ".top";
				// "tree" becomes "tree.top", while a name already ending in .top is kept as is.
				if ( !fileName.endsWith(fileSuffix) ) {
					fileName += fileSuffix;
				}
				// Index 0 is present because the list is single-selection and the count is
				// nonzero.
				String projName = projList.getSelection()[0];
				IProject proj = root.getProject(projName);
				// For example, project location /work/demo and tree.top give /work/demo/tree.top.
				String path = proj.getLocation().toString()+"/"+fileName;
				
				/**
				 * Save
				 */
				if (!Persistence.export(topology, path)) {
					// export signals failure with false, not an exception.
					MessageDialog.openError(shell, "Error", "Cannot write " + path);
					return;
				}
				
				try {
					IFile file = proj.getFile(fileName);
					// Needed because the file was written directly to disk, outside the
					// workspace's knowledge.
					file.refreshLocal(IResource.DEPTH_INFINITE, null);
					/**
					 * Try to open
					 */
					IEditorInput editorInput = new FileEditorInput(file);
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// With no active page nothing is opened, but the saved file remains and the
					// form still closes.
					if ( page != null ) {
						// The annealing layout is applied and the result saved back to the same file.
						IEditorPart editor = page.openEditor(editorInput, "lorvivik.topology.TopologyEditor");
						((TopologyEditor)editor).setLayout(CommonGraphicalEditor.LAYOUT_ANNEAL);
						((TopologyEditor)editor).doSave(null);
					}
				} catch (CoreException e1) {
					e1.printStackTrace();
					// The file is already on disk; the form stays open after this error.
					MessageDialog.openError(shell, "Error", e1.getMessage());
					return;
				}
				
				// Closes the form once the save and the open attempt have both succeeded.
				comp.dispose();

			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			
		});
	    
	    cancel.addSelectionListener(new SelectionListener() {
	    	
	    	@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes the form with nothing generated or written.
				comp.dispose();
			}
	    	
	    	@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
	    	
	    });

	    comp.pack();
	    // open does not block, so execute returns null while the form remains visible.
	    comp.open();
		
		return null;
	}

}
