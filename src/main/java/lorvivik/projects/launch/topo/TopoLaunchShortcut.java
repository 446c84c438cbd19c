package lorvivik.projects.launch.topo;

import lorvivik.EworkbenchUtilities;
import lorvivik.projects.ScenarioProjectNature;
import lorvivik.projects.launch.ScenarioApplicationLaunchShortcut;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Launch shortcut that runs the topology tool chain for the project of the first selected resource
 * and reports progress in the plugin console.
 */
public class TopoLaunchShortcut implements ILaunchShortcut {

	/**
	 * Selections that are not structured do nothing. Only the first selected element is used.
	 */
	public void launch(ISelection selection, String mode) {
		if(selection instanceof IStructuredSelection) {
			MessageConsole myConsole = EworkbenchUtilities.getConsole();
			// Cleared on every launch so output from earlier runs does not mix in.
			myConsole.clearConsole();
			final MessageConsoleStream consoleOut = myConsole.newMessageStream();
			consoleOut.setActivateOnWrite(true);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IConsoleView view;
			try {
				// If the console view fails to open, the error is printed and the launch carries
				// on; output still goes to the console stream.
				view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
				view.display(myConsole);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object o = sel.getFirstElement();
			if(o instanceof IAdaptable) {
				IResource r = ((IAdaptable)o).getAdapter(IResource.class);
				if(r != null) {
					IProject proj = r.getProject();
					if(proj != null) {
						//verify buildfile is available
						IFile buildFile = proj.getFile("topo-build.xml");
						// The launch stops here, before any run folder is created, when
						// topo-build.xml is missing from the project root. The file is only
						// checked for, never read.
						if(!buildFile.exists()) {
							consoleOut.println("Missing build file. A topo-build.xml is required");
							consoleOut.println("Build Failed");
							return;
						}
						consoleOut.println("Parsing build file");
						
						//get run name
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String date = formatter.format(new Date());
						// The name is run_ plus yyyyMMdd_HHmmss on a 24-hour clock, so each second
						// gets its own folder. Two launches in the same second share one folder.
						final IFolder runFolder = proj.getFolder("run_" + date);
						Logger log = null;
						FileHandler handler = null;
						try {
							if (!runFolder.exists()){
								runFolder.create(true, true, null);
							}
							// When the folder is shared, log.txt already exists, so create fails
							// and log stays null; the error is only printed.
							IFile logFile = runFolder.getFile("log.txt");
							String s = "";
							InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
							logFile.create(is, true, new NullProgressMonitor());
							handler = new FileHandler(logFile.getLocation().toString());
							// The shared logger holds this run's handler until the run ends.
							log = Logger.getLogger("lorvivik.projects.launch");
							log.addHandler(handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {						
							// Projects without the scenario nature still get the run folder and
							// log, but no topo run.
							if(proj.hasNature(ScenarioProjectNature.ID)) {
								
								// The commands run in a background job so the UI thread is not
								// held while the external processes work.
								Job job = new Job("TopoRunJob") {
									//run topo
									protected IStatus run(IProgressMonitor monitor) {
										//running topo
										String outdir = runFolder.getLocation().toString();
										consoleOut.println("Running topo.cc");
										// A step that cannot start or fails, or an interrupt,
										// fails the job; its exceptions are printed there.
										if (!runTopoCC(outdir)) {
											consoleOut.println("Build Failed");
											return new Status(IStatus.ERROR, "lorvivik", "Topology generation failed");
										}
										consoleOut.println("stopo.top and stopo.xml created");
										consoleOut.println("Done");										
										return Status.OK_STATUS;
									}
								};
								// As a user job, it is shown to the user with its progress.
								job.setUser(true);
								ScenarioApplicationLaunchShortcut.closeWhenDone(job, log, handler);
								job.schedule();
							} else {
								ScenarioApplicationLaunchShortcut.closeWhenDone(null, log, handler);
							}
						} catch (CoreException e) {
							e.printStackTrace();
							ScenarioApplicationLaunchShortcut.closeWhenDone(null, log, handler);
						}
						
					}
				}
			}
		}
		
	}

	/**
	 * Launching from an editor does nothing.
	 */
	public void launch(IEditorPart editor, String mode) {
	}
	
	/**
	 * Runs topoCommand on its own, then the commands as one pipeline into stopo.xml, waiting for each
	 * to exit before starting the next. Tool paths are built from the workspace root, so they must sit
	 * under internet_topo there. Process output goes to System.out, not the plugin console.
	 *
	 * @return true when every step started and exited with 0
	 */
	public boolean runTopoCC(String outdir){
		String wsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		String[] topoCommand = {wsRoot+"/internet_topo/topo",
				"--debug",
				"--dir="+wsRoot+"/maps-n-paths/",
				"--seer",
				"--type=flattened_geo_induced_tree_sources",
				"--output=topdl",
				"--dest=3561:Minneapolis, MN",
				"--irc=Boston, MA",
				"--irc=Stuttgart, Germany",
				"--irc=Pennant Point, Canada",
				"--nbots=300",
				"--outfile="+outdir+"/stopo.top",
				"--key="+outdir+"/stopo.key"};
		String[][] commands = {
                {wsRoot+"/internet_topo/topo",
                "--debug",
                "--dir="+wsRoot+"/maps-n-paths/",
                "--type=flattened_geo_induced_tree_sources",
                "--output=topdl",
                "--dest=3561:Minneapolis, MN",
                "--nbots=300",
                "--key="+outdir+"/stopo.tmp.key"},
                {wsRoot+"/internet_topo/partition.py",
                "--unit-edges",
                "--nodes=35",
                "--capacity", "4",
                "--input-attribute", "topo:lightweight",
                "--metis=kmetis"},
                {wsRoot+"/internet_topo/insert_nodes.py",
                "--count", "300",
                "--node_select=prefer_low_degree",
                "--prefix", "bot-",
                "--node_type", "process",
                "--output-attribute", "testbed=benito",
                "--output-attribute", "startup=/share/seer/v20/botstart"},
                {wsRoot+"/internet_topo/insert_nodes.py",
                "--count", "3",
                "--prefix", "irc-",
                "--outside=new",
                "--node_type", "qemu",
                "--node_select", "prefer_high_degree",
                "--partition_selection", "add_to_lowest_degree",
                "--output-attribute", "testbed=benito",
                "--output-attribute", "startup=sudo /share/seer/v20/seer_bootstrap.py"},
                {wsRoot+"/internet_topo/insert_nodes.py",
                "--count", "1",
                "--prefix", "botmaster",
                "--outside=last",
                "--node_type", "qemu",
                "--node_select", "prefer_high_degree",
                "--output-attribute", "testbed=benito",
                "--partition_selection", "add_to_lowest_degree",
                "--output-attribute", "startup=sudo /share/seer/v20/seer_bootstrap.py"},
                {wsRoot+"/internet_topo/insert_nodes.py",
                "--count", "1",
                "--prefix", "control",
                "--outside=last",
                "--node_type", "qemu",
                "--output-attribute", "testbed=benito",
                "--partition_selection", "add_to_lowest_degree",
                "--output-attribute", "startup=sudo /share/seer/v20/seer_bootstrap.py",
                "--links", "0"}
            };
		
		// Each step's error output goes to the workbench's standard error, so no unread pipe can
		// block a step; the last step's output goes to stopo.xml.
		List<ProcessBuilder> pipeline = new ArrayList<ProcessBuilder>();
		for (String[] stage : commands) {
			pipeline.add(new ProcessBuilder(stage).redirectError(ProcessBuilder.Redirect.INHERIT));
		}
		pipeline.get(pipeline.size() - 1).redirectOutput(new File(outdir + "/stopo.xml"));
		List<List<ProcessBuilder>> runs = Arrays.asList(
				Arrays.asList(new ProcessBuilder(topoCommand).redirectError(ProcessBuilder.Redirect.INHERIT)), pipeline);
		boolean ok = true;
		try {
            for(int i = 0; i < runs.size(); i++){
                System.out.println("command " + i);
                // The steps of a run are joined by pipes; the stdout loop ends when the last step
                // closes its stdout.
                List<Process> procs = ProcessBuilder.startPipeline(runs.get(i));
                Process proc = procs.get(procs.size() - 1);
                BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));    
                String line;
                while((line = in.readLine()) != null) {
                    System.out.println(line);
                }
                in.close();
                // A failing step does not stop the later ones, but its exit code fails the run.
                for (Process p : procs) {
                    ok &= p.waitFor() == 0;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
		return ok;
	}

}
