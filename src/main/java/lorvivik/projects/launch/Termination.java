package lorvivik.projects.launch;

import lorvivik.EworkbenchUtilities;
import lorvivik.testbed.fedd.FeddService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Terminates experiments on the testbed in a background job, reporting each reply (success or
 * error) on the console.
 */
public class Termination {

	/**
	 * Schedules the termination (forced) of the named experiments.
	 * 
	 * @param experiments
	 *            the experiments' local names; may be empty
	 */
	public static void terminate(final String[] experiments) {
		Job job = new Job("Terminate Experiments") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
				for (String name : experiments) {
					consoleOut.println("Terminating " + name + "...");
					try {
						String result = FeddService.terminate(name, true);
						consoleOut.println(result);
					} catch (Exception e) {
						consoleOut.println("Error terminating " + name + ": " + e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
}
