package lorvivik.projects.launch;

import com.jcraft.jsch.JSchException;

import lorvivik.EworkbenchUtilities;
import lorvivik.layers.web.SeerWebTraffic;
import lorvivik.layers.web.persistence.Persistence;
import lorvivik.layers.web.persistence.Traffic;
import lorvivik.projects.builder.Experiment;
import lorvivik.projects.builder.Scenario;
import lorvivik.testbed.fedd.FeddService;
import lorvivik.testbed.seer.SshConnection;
import lorvivik.topology.TopologyEditor;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import net.solnetix.seer.messaging.ClientConnection;
import net.solnetix.seer.messaging.MessagingException;
import net.solnetix.seer.messaging.Messenger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.FileEditorInput;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Background job that runs a scenario. It parses build.xml, builds the experiment topology, turns
 * an optional traffic file into events, activates the experiment and orchestrates it. The
 * experiment is terminated afterwards in every case.
 */
public class ScenarioRunJob extends Job {
	
	public static final String MAP = "lorvivik/projects/builder/mapping.xml";

	private IProject proj;
	private IFolder runFolder;
	
	public ScenarioRunJob(IProject proj, IFolder runFolder) {
		super("RunScenario");
		this.proj = proj;
		this.runFolder = runFolder;
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor) {
		// Failures are expected to surface as CanceledException, so the job reports a cancel
		// status rather than an error.
		try {
			internalRun(monitor);
			return Status.OK_STATUS;
		} catch (CanceledException canceled) {
			// A cause is present only when some other exception was wrapped. Failures without a
			// cause have already been reported on the console.
			if (canceled.getCause() != null) {
				canceled.getCause().printStackTrace();
			}
			return Status.CANCEL_STATUS;
		}
	}
	
	
	/**
	 * Perform the actual run scenario operations.
	 * @param monitor
	 * @throws CanceledException
	 */
	protected void internalRun(IProgressMonitor monitor) throws CanceledException {
		
		MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
		
		IFile buildFile = proj.getFile("build.xml");
		
		//check for build.xml
		if(!buildFile.exists()) {
			consoleOut.println("Missing build file. A build.xml is required");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
		
		consoleOut.println("Parsing build file");
		// parseBuildFile returns null on any failure; a build file without an experiment fails too.
		Scenario scenario = parseBuildFile(buildFile.getRawLocation().toString());
		Experiment exp = scenario == null ? null : scenario.getExperiment();
		if (exp == null) {
			consoleOut.println("Invalid build file. A build.xml with an experiment is required");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
		String expName = exp.getId();
		// This name forms part of the control host name built below.
		String projName = "Deter";
		
		//process the experiment
		consoleOut.println("Processing experiment");
		TopologyCreation.TopoTuple topo = TopologyCreation.create(proj, runFolder, exp);

		AALFile eventsList = new AALFile();
		// dataSink stays null unless the experiment names a traffic file. In that case the
		// experiment is still activated and terminated, but not orchestrated.
		DataSink dataSink = null;
		try {
			IFile trafficFile = null;
			if (exp.getTraffic() != null)
				trafficFile = proj.getFile(exp.getTraffic());
			if (trafficFile != null) {
				Traffic traffic = Persistence.load(trafficFile
						.getLocation().toString());
				SeerWebTraffic trafficProcessor = new SeerWebTraffic(topo.diagram,
						traffic);
				trafficProcessor.create(eventsList);
				// The refresh makes files written outside the workspace API visible before the
				// experiment file is opened in an editor.
				proj.refreshLocal(IResource.DEPTH_INFINITE, null);
				// Save the experiment through its editor on the UI thread
				Display.getDefault().syncExec(new SaveExperiment(topo.expFile));
				
				//write the events file as well
				try {
					IFile eventsOut = runFolder.getFile("events.txt");
					consoleOut.println("Writing events for debug to: " + eventsOut);
					FileWriter writer = new FileWriter(eventsOut.getLocation().toString());
					writer.write(eventsList.toString());
					writer.close();
				} catch (IOException ioe){
					consoleOut.println("unabled to write events file: " + ioe);
					
				}
				
				dataSink = new DataSink(proj, expName, runFolder);
			}
		} catch (CoreException coreException) {
			throw new CanceledException(coreException);
		}
		
		//activate the experiment
		SshConnection ssh = null;
		Messenger messaging = null;
		try {
			
			// The finally block below terminates the experiment even when activation or
			// orchestration throws.
			Activation.activate(monitor, runFolder, topo.expFile, expName);
			consoleOut.println("Experiment is active");
			ssh = new SshConnection();
			// For an experiment id "demo" this is "control.demo.Deter".
			messaging = getConnection(ssh,
					"control." + expName + "." + projName);
			
			if (dataSink != null) {
				
				Orchestrator orchestrator = new Orchestrator(monitor,
						messaging, eventsList, dataSink);
				orchestrator.run();
			}
		} catch (InterruptedException ie) {
			consoleOut.println("Someone interrupted our thread, quiting");
			throw new CanceledException(ie);

		} catch (JSchException jse) {
			consoleOut.println("Error with SSH connection to experiment: " + jse);
			throw new CanceledException(jse);
		} catch (MalformedURLException mfue) {
			throw new CanceledException(mfue);
		} catch (RemoteException re) {
			throw new CanceledException(re);
		} catch (ServiceException se) {
			throw new CanceledException(se);
		} finally {
		
			// Closing the sink flushes packets.tdata and bytes.tdata.
			if (dataSink != null)
				dataSink.close();
			// The messaging connection and the session with its port forward are closed too.
			if (messaging instanceof ClientConnection)
				((ClientConnection) messaging).disconnect();
			if (ssh != null && ssh.isConnected())
				ssh.disconnect();
			// Terminate errors are only printed so that they never replace the exception already
			// propagating.
			consoleOut.println("Terminating experiment...");
			try {
				FeddService.terminate(expName, true);
			} catch(Exception e) {
				consoleOut.println("Or not, terminate call failed: " + e);
			}
			consoleOut.println("Done");
			
		}
	}
	
	/**
	 * Runs on the UI thread. Editors already showing the file are closed so that the reopened
	 * editor loads the regenerated content. Its save action then writes that content back.
	 */
	class SaveExperiment implements Runnable {
		IFile expFile;

		public SaveExperiment(IFile expFile) {
			this.expFile = expFile;
		}

		public void run() {
			try {
				IEditorInput editorInput = new FileEditorInput(
						expFile);
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				if (page == null) {
					return;
				}
				// close any editors that already have this
				// experiment file open
				for (IEditorReference e : page.getEditorReferences()) {
					IEditorInput input = e.getEditorInput();
					// Editors on other inputs, such as external files, are left open.
					if (!(input instanceof IFileEditorInput))
						continue;
					IFile file = ((IFileEditorInput) input)
							.getFile();

					if (file.getLocation().toString()
							.equals(expFile.getLocation().toString()))
						page.closeEditor(e.getEditor(false), false);
				}

				// Open a topology editor on the generated
				// experiment
				IEditorPart part = page.openEditor(editorInput,
						"lorvivik.topology.TopologyEditor");
				// Invoke the same action "Save" as if from the
				// GUI
				((TopologyEditor) part).doSave(null);

			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Get and setup a messenger at a specified hostname.
	 * @param ssh an SshConnection object
	 * @param host the host to connect to
	 * @return a Messenger
	 * @throws CanceledException
	 * @throws JSchException
	 * @throws InterruptedException
	 */
	public Messenger getConnection(SshConnection ssh, String host) 
			throws  JSchException, CanceledException, InterruptedException {
		// The local OS user name is used as the SSH login. Host and port are settings.
		String user = System.getProperty("user.name");
		ssh.connect(user, System.getProperty("lorvivik.ssh.host", "users.solnetix.net"),
				Integer.getInteger("lorvivik.ssh.port", 22));
		// Remote port 18808 on the experiment host is forwarded to the returned local port, which
		// is why messaging connects to localhost.
		int port = ssh.addForwardedPort(host, 18808);
		
		ClientConnection messaging = new ClientConnection();
		// Attempt to connect multiple times to the messaging
		// service, as the experiment might not be ready yet.
		long start = System.currentTimeMillis();
		// Each failed attempt waits 10 s. The loop gives up once more than 200000 ms (200 s) have
		// passed since the first attempt, which allows about 20 attempts. A successful attempt
		// breaks out before the sleep.
		while (true) {
			try {
				messaging.connect("elm", "localhost", port);
				break;
			} catch (MessagingException e) {
				if (System.currentTimeMillis() - start > 200000) {
					throw new CanceledException(
							"Waited too long for connection "
									+ "to experiment, aborting");
				}
				System.err
						.println("Waiting for client connection");
			}
			Thread.sleep(10000);
		}
		return messaging;
	}
	
	/**
	 * Get the absolute URL for a file in the plugin.
	 * 
	 * @param name
	 *            path to file relative to the plugin.
	 */
	protected static URL getMappingURL(String name) {
		try {
			// FileLocator.resolve turns the bundle-relative URL from the class loader into one
			// Castor can open.
			return FileLocator.resolve(ScenarioApplicationLaunchShortcut.class
					.getClassLoader().getResource(name));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Parse a Scenario build file and return a build object.
	 * 
	 * @param file
	 *            the file to parse
	 * 
	 * @return the unmarshaled Build object
	 */
	public Scenario parseBuildFile(String file) {
		// Any failure is printed and null is returned.
		try (FileReader reader = new FileReader(file)) {

			Mapping mapping = new Mapping();
			mapping.loadMapping(getMappingURL(
					MAP));
			Unmarshaller un = new Unmarshaller();
			un.setMapping(mapping);
			return (Scenario) un.unmarshal(reader);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
