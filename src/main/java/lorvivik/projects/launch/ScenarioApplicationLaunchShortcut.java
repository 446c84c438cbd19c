/*
 * Launches a scenario run from a structured selection: it clears the shared console and shows it,
 * takes the project of the first selected element, and creates a run folder named run_ plus a
 * timestamp. It places an empty log.txt there and attaches a FileHandler for it to the shared
 * named logger. For a project with the scenario nature it schedules a ScenarioRunJob on that
 * folder. closeWhenDone detaches and closes the handler when that job ends, or at once when no job
 * is scheduled.
 */
package lorvivik.projects.launch;

import lorvivik.EworkbenchUtilities;
import lorvivik.projects.ScenarioProjectNature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ScenarioApplicationLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {

		if (selection instanceof IStructuredSelection) {
			
			// Clearing the console first means it shows only this run's output.
			MessageConsole myConsole = EworkbenchUtilities.getConsole();
			myConsole.clearConsole();
			MessageConsoleStream consoleOut = myConsole.newMessageStream();
			consoleOut.setActivateOnWrite(true);
			
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
			try {
				IConsoleView view = (IConsoleView) page
						.showView("org.eclipse.ui.console.ConsoleView");
				view.display(myConsole);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			
			// Only the first selected element is used, and it must adapt to a resource.
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object element = sel.getFirstElement();
			if(element instanceof IAdaptable) {
				IResource resource = ((IAdaptable)element).getAdapter(IResource.class);
				if(resource != null) {
					IProject proj = resource.getProject();
					
					if(proj != null) {
						//create the directory that everything should be placed in
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd_HHmmss");
						String date = formatter.format(new Date());
						// The pattern gives names like run_20000101_120000. Two launches in the
						// same second share a folder, and creating log.txt again then throws.
						IFolder runFolder = proj.getFolder("run_" + date);
						Logger log = null;
						FileHandler handler = null;
						
						
						
						try {
							if(!runFolder.exists()) {
								runFolder.create(true, true, null);
							}
							
						
							//init logging
							IFile logFile = runFolder.getFile("log.txt");
							
							// The empty stream creates log.txt as a workspace resource, so it
							// exists before FileHandler opens it by its file system path.
							String content = "";
							
						    InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
						    
							logFile.create(is, true, new NullProgressMonitor());
							handler = new FileHandler(logFile.getLocation().toString());
							
							// Logger.getLogger returns the same logger for this name, so each
							// launch adds its handler to it, and removes it when its run ends.
							log = Logger.getLogger("lorvivik.projects.launch");
							log.addHandler(handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							// hasNature throws CoreException when the project is missing or
							// closed; that path still releases the handler.
							if(proj.hasNature(ScenarioProjectNature.ID)) {
								// kick this off as a job
								Job job = new ScenarioRunJob(proj, runFolder);
								// The listener is added before schedule, so the job cannot end
								// before anyone is watching for it.
								closeWhenDone(job, log, handler);
								job.setUser(true);
								job.schedule();
							} else {
								consoleOut.println("Error: not a Scenario project");
								consoleOut.println("Build Failed");
								closeWhenDone(null, log, handler);
							}
						} catch (CoreException e) {
							e.printStackTrace();
							closeWhenDone(null, log, handler);
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the run's log handler from the shared logger and closes it when the job is done, or
	 * at once when there is no job, so that its log file is released and later runs do not write
	 * to it.
	 */
	public static void closeWhenDone(Job job, final Logger log, final FileHandler handler) {
		// A null handler means logging setup failed, so there is nothing to release.
		if (handler == null)
			return;
		if (job == null) {
			log.removeHandler(handler);
			handler.close();
			return;
		}
		// The done callback runs once the job finishes, whether it succeeded, failed or was
		// canceled.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				closeWhenDone(null, log, handler);
			}
		});
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
	}

}
