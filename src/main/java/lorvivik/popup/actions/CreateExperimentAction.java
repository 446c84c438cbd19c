/*
 * Starts an experiment from a topology file picked in a workbench selection. selectionChanged
 * remembers the first selected file, and setActivePart remembers the part's shell. run checks the
 * file's extension and creates a time-stamped run folder in the file's project. It then passes
 * that folder, the file and an experiment name built from the project name and the same stamp to
 * Activation in a background job. Past the extension check, failures are only printed, not shown
 * to the user.
 */
package lorvivik.popup.actions;

import lorvivik.EworkbenchUtilities;
import lorvivik.projects.launch.Activation;
import lorvivik.projects.launch.CanceledException;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.rpc.ServiceException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Activates an experiment for the selected topology file, using a new
 * time-stamped run folder in the file's project.
 * 
 */
public class CreateExperimentAction implements IObjectActionDelegate {

	private Shell shell;
	/**
	 * This field is kept across calls, so a selection whose first element is not a file leaves the
	 * previous value.
	 */
	private IFile expFile;

	public CreateExperimentAction() {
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

		// A null file gives a null extension, which fails the case-insensitive match, so only the
		// dialog appears.
		String ext = expFile == null ? null : expFile.getFileExtension();
		if (!"top".equalsIgnoreCase(ext)) {
			MessageDialog.openConfirm(shell, "Error", "Select a topology file");
			return;
		}

		IProject proj = expFile.getProject();

		// create run folder
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		// The stamp has second resolution, so two runs in the same second share one folder, which
		// the exists check then reuses.
		String date = formatter.format(new Date());
		final IFolder runFolder = proj.getFolder("run_" + date);

		try {
			if (!runFolder.exists())
				runFolder.create(true, true, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String expName = proj.getName() + "_" + date;

		// Each caught exception is only printed, and the job still returns OK. Done reaches the
		// console only when activation returns normally.
		Job job = new Job("Create Experiment") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Activation.activate(monitor, 
							runFolder, 
							expFile, 
							expName);

					PrintStream consoleOut = new PrintStream(
							EworkbenchUtilities.getConsole()
									.newMessageStream());
					consoleOut.println("Done");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (CanceledException e) {
					e.printStackTrace();
				} catch (ServiceException e) {
					e.printStackTrace();
				} 
			
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		Object obj = ((IStructuredSelection) selection).getFirstElement();

		if (obj instanceof IFile) {
			expFile = (IFile) obj;
		}
	}

}
