/*
 * Handles a command on a topology file selected in the Project Explorer. It checks the selection
 * and creates a time-stamped run folder in the file's project. It then schedules a background Job
 * that calls Activation.activate with that folder, the file and an experiment name built from the
 * project name and the same time stamp. The handler returns at once, and the outcome shows only in
 * the job status and the console.
 */
package lorvivik.menu.fedd;

import lorvivik.EworkbenchUtilities;
import lorvivik.projects.launch.Activation;
import lorvivik.projects.launch.CanceledException;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.rpc.ServiceException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class FeddCreateExperimentHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		// The selection comes from the Project Explorer view, not from the event; it is null when
		// that view is not open.
		IStructuredSelection selection = (IStructuredSelection) window.getSelectionService().getSelection("org.eclipse.ui.navigator.ProjectExplorer");
		if (selection == null || !(selection.getFirstElement() instanceof IFile)) {
			MessageDialog.openConfirm(shell, "Error", "Select a topology file");
			return null;
		} 
		final IFile file = (IFile) selection.getFirstElement();
		
		String ext = file.getFileExtension();
		
		// getFileExtension gives null when the name has no dot; the comparison ignores case, so
		// .TOP is accepted.
		if (ext == null || !ext.equalsIgnoreCase("top")) {
			MessageDialog.openConfirm(shell, "Error", "Select a topology file");
			return null;
		}
		
		final IProject proj = file.getProject();
		
		// The stamp has one-second resolution, so two runs in the same second share a folder and
		// an experiment name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
		final String date = formatter.format(new Date()); 
		
		final IFolder runFolder = proj.getFolder("run_" + date);
		
		// A failure to create the folder is only printed; the job still runs with a folder that
		// may not exist.
		try {
			if (!runFolder.exists()) {
				runFolder.create(true, true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Using the same stamp as the folder lets a run folder be matched to its experiment name.
		final String expName = proj.getName() + "_" + date;
		
		// Activation runs off the UI thread. Caught exceptions are printed, and the job returns an
		// error (a cancel when the user cancelled it). "Done" is printed only if activate returns
		// normally.
		Job job = new Job("Create Experiment") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Activation.activate(monitor, runFolder, file, expName);
					PrintStream consoleOut = new PrintStream(EworkbenchUtilities.getConsole().newMessageStream());
					consoleOut.println("Done");
					return Status.OK_STATUS;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (CanceledException e) {
					e.printStackTrace();
				} catch (ServiceException e) {
					e.printStackTrace();
				}
				return monitor.isCanceled() ? Status.CANCEL_STATUS : new Status(IStatus.ERROR, "lorvivik", "Create Experiment failed");
			}
		};
		
		job.schedule();
		return null;
	}
}
