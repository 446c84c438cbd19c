/*
 * Creates an experiment through FeddService. It then polls until the testbed lists it as active
 * and a description can be fetched, and saves that description as a .top file in the run folder.
 * Progress goes to the workbench console. Both polling phases share one start mark and one 500000
 * ms budget, so the whole wait, not each phase, is limited to 500 s. Running out of time or a
 * cancel on the monitor throws CanceledException. An error reply throws ServiceException before
 * any polling.
 */
package lorvivik.projects.launch;

import edu.calvevio.www.topdl.TopologyType;

import lorvivik.EworkbenchUtilities;
import lorvivik.testbed.fedd.FeddService;
import lorvivik.topology.persistence.Persistence;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.console.MessageConsoleStream;

public class Activation {
	public static TopologyType activate(
			IProgressMonitor mon, 
			IFolder runFolder, 
			IFile expFile,
			String expName) 
	throws CanceledException, MalformedURLException, RemoteException, ServiceException {
		MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
		consoleOut.println("Creating experiment on testbed: "+expName+".... ");

		//putting together the experiment
		String res = FeddService.createExperiment(expName, expFile.getLocation().toString());
		consoleOut.println(res);
		
		// Any reply containing "error" or "Error", on any of its lines, counts as failure.
		// Otherwise the reply becomes the experiment name used from here on.
		if (res.matches("(?s).*[Ee]rror.*")) {
			consoleOut.println("Failed");
			throw new ServiceException(res);
		}
		expName = res;
	
		consoleOut.println("Waiting for experiment to become active...");
		boolean active = false;
		long mark = System.currentTimeMillis();
		// The limit is 500 s for both loops together. With a 10 s sleep per poll, that is at most
		// about 50 polls.
		long timeout = 500000;
		while (!active) {
			// The deadline and cancel flag are checked before each sleep, so a cancel takes effect
			// within about one 10 s sleep.
			if (System.currentTimeMillis() - mark > timeout || mon.isCanceled())
				throw new CanceledException();
			
			try {
				Thread.sleep(10000);
				
				if (FeddService.getMyActiveExperiments().contains(expName)) {
					active = true;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		TopologyType experiment = null;
		// The description may still be unavailable right after the experiment shows as active, so
		// it is polled until it is non-null.
		while (experiment == null) {
			if (System.currentTimeMillis() - mark > timeout || mon.isCanceled())
				throw new CanceledException();
			try {
				Thread.sleep(10000);
				experiment = FeddService.getExperimentDescription(expName);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		consoleOut.println("Experiment is active");
		//save experiment in Run folder; a copy that cannot be written is reported
		IFile expOutFile = runFolder.getFile(expFile.getName() + "_fedd.top");
		if (!Persistence.export(experiment, expOutFile.getLocation().toString())) {
			consoleOut.println("Cannot write " + expOutFile);
		}
		
		return experiment;
	}
}
