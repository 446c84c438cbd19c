package lorvivik.projects.launch;

import lorvivik.EworkbenchUtilities;
import lorvivik.constraints.merge.persistence.CommonElements;
import lorvivik.constraints.merge.persistence.Constraints;
import lorvivik.constraints.merge.persistence.Element;
import lorvivik.constraints.merge.persistence.MergeConstraintsPersistence;
import lorvivik.projects.builder.Experiment;
import lorvivik.topology.Util;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Persistence;

import java.util.HashMap;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * This makes an experiment given a Experiment object (from build.xml parsing)
 * 
 */
public class TopologyCreation {
	
	private static Logger log = Logger.getLogger(TopologyCreation.class.getCanonicalName());

	/**
	 * Tuple class for returning multiple items.
	 */
	public static class TopoTuple {
		public IFile expFile;
		public TopologyDiagram diagram;
		
		public TopoTuple(IFile expFile, TopologyDiagram dia) {
			this.expFile = expFile;
			this.diagram = dia;
		}
	}
	
	/**
	 * Creates the experiment from the topology fragments listed in the build
	 * file <experiment> tag. The method creates a merged experiment file named
	 * as the experiment's name. The experiment file is placed in the run
	 * folder.
	 * 
	 * @param proj
	 *            the project of the current run
	 * @param runFolder
	 *            the current run folder
	 * @param exp
	 *            the parsed <experiment> tag of the build.xml
	 * @return the experiment file and its topology diagram
	 * @throws CanceledException
	 */
	public static TopoTuple create(IProject proj, IFolder runFolder, Experiment exp)
			throws CanceledException
	 {
		// Both a single fragment and an empty list take the single-fragment path.
		if(exp.getFragments().size() > 1) {
			return multiFragmentExperiment(proj, runFolder, exp);
		} else {
			return singleFragmentExperiment(proj, runFolder, exp);
		}
	}
	
	/**
	 * Loads every fragment, renames elements that the constraint file marks as common, and merges
	 * the result into one diagram. It writes <experiment id>.top into the run folder, or throws
	 * CanceledException if a file is missing, validation fails or the experiment file cannot be
	 * written.
	 */
	public static TopoTuple multiFragmentExperiment(IProject proj, IFolder runFolder, Experiment exp)
			throws CanceledException {

		String expName = exp.getId();

		MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();

		IFile expFile = null;

		/*
		 * 1. Create a Constraints object with the information gathered from the
		 * input constraint file.
		 */
		String constraint = exp.getConstraint();
		Constraints constraints = null;
		if (constraint != null) {

			IFile constraint_file = proj.getFile(constraint);

			if (!constraint_file.exists()) {
				consoleOut.println("Error: "
						+ constraint_file.getFullPath()
						+ " does not exist");
				consoleOut.println("Build Failed");
				log.severe("Constraint file does not exist");
				log.info("Build Failed");
				throw new CanceledException();
			}

			constraints = MergeConstraintsPersistence.load(constraint_file
					.getLocation().toString());
		}

		/*
		 * 2. Create an HashMap containing TopologyModels of all the Topology
		 * Fragments to be merged. The keys will be a String object containing
		 * the relative path to the topology fragment relative to the project
		 * file.
		 */
		final HashMap<String, TopologyDiagram> fragments = new HashMap<String, TopologyDiagram>();

		for (String fragment : exp.getFragments()) {

			final IFile file = proj.getFile(fragment);

			if (!file.exists()) {
				consoleOut.println("Error: " + file.getFullPath()
						+ " does not exist");
				consoleOut.println("Build Failed");
				log.severe("Fragment file does not exist");
				log.info("Build Failed");
				throw new CanceledException();
			}

			final String file_path = file.getLocation().toString();
			final lorvivik.topology.persistence.Experiment e = Persistence.load(file_path);
			
			// syncExec blocks until the conversion has run on the UI thread, so the map holds this
			// fragment before the next iteration.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					final TopologyDiagram diagram = Persistence.experimentToTopologyDiagram(
							e, Util.parseFileName(file.getName()));
					
					// Keys are project-relative paths, the same form the constraint file uses to
					// name fragments.
					fragments.put(file.getProjectRelativePath().toString(), diagram);
				}
			});
		}

		/*
		 * 3. Create the merged topology model by merging all the fragments
		 * together.
		 */
		log.info("Merging topology fragments");
		String file1 = null;
		String element1 = null;
		String file2;
		String element2;
		TopologyDiagram diagram1;
		TopologyDiagram diagram2;

		if (constraints != null) {
			// 3.1. Give nodes and/or lans that are common between
			// fragments the same name.
			for (CommonElements ce : constraints.getCommonElementsList()) {

				// file1 becomes the first fragment, in HashMap order, that names this common
				// element, and its name becomes the shared id. If no fragment names it, element1
				// stays null and file1 keeps the last key visited.
				for (String path : fragments.keySet()) {
					file1 = path;
					element1 = ce.getElementNameByFile(file1);

					if (element1 != null)
						break;
				}

				for (Element e : ce.getElements()) {

					file2 = e.getFile();
					// The fragment that supplied the shared name is skipped, and every other
					// listed element is renamed to that name.
					if (!file2.equals(file1)) {

						element2 = e.getName();
						diagram2 = fragments.get(file2);

						if (ce.getType().equals("node")) {

							NodeElement node = diagram2.getNodeById(element2);
							node.setId(element1);
						} else if (ce.getType().equals("lan")) {

							LanElement lan = diagram2.getLanById(element2);
							lan.setId(element1);
						}
					}
				}
			}
		}

		// 3.2. Start from the first fragment as the initial merged topology
		// model. Merge all fragments towards this initial merged topology model
		file1 = (String) fragments.keySet().toArray()[0];
		diagram1 = fragments.get(file1);

		for (String file : fragments.keySet()) {

			if (!file1.equals(file)) {
				diagram2 = fragments.get(file);
				diagram1.mergeByNodeName(diagram2);
			}
		}

		/*
		 * 4. Finally, validate the merged topology as experiment file. If the
		 * validation in successful create an experiment version of the merged
		 * topology
		 */
		log.info("Validating experiment");
		if (diagram1.validateAsExperiment()) {
			expFile = runFolder.getFile(expName + ".top");
			if (!Persistence.export(diagram1, expFile.getLocation().toString())) {
				consoleOut.println("Cannot write " + expFile);
				consoleOut.println("Build Failed");
				throw new CanceledException();
			}
			consoleOut.println(expFile + " created");
			return new TopoTuple(expFile, diagram1);
		} else {
			consoleOut.println(expName + ".top" + " creation failed: Invalid Experiment");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
	}
	
	protected static TopoTuple singleFragmentExperiment(IProject proj, IFolder runFolder,
			Experiment exp) throws CanceledException {

		String expName = exp.getId();
		MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
		IFile expFile = null; 

		// Only the first fragment is used; an empty list or a missing file fails the build.
		if (exp.getFragments().isEmpty()) {
			consoleOut.println("Error: experiment " + expName + " has no fragment");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
		String fileName = exp.getFragments().get(0);

		final IFile file = proj.getFile(fileName);
		if (!file.exists()) {
			consoleOut.println("Error: " + file.getFullPath() + " does not exist");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
		final String file_path = file.getLocation().toString();
		final lorvivik.topology.persistence.Experiment tempExp = Persistence.load(file_path);
		// The one-element array lets the anonymous Runnable pass the diagram back out. syncExec
		// returns only after run has finished, so it is filled on return.
		final TopologyDiagram[] tempDiagram = new TopologyDiagram[1];

		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				// Unlike the multi-fragment path, no diagram name is derived from the file name
				// here.
				tempDiagram[0] = Persistence.experimentToTopologyDiagram(
						tempExp, null);
			}
		});

		if (tempDiagram[0].validateAsExperiment()) {
			//create the output file in the runFolder
			expFile = runFolder.getFile(expName + ".top");
			if (!Persistence.export(tempDiagram[0], expFile.getLocation()
					.toString())) {
				consoleOut.println("Cannot write " + expFile);
				consoleOut.println("Build Failed");
				throw new CanceledException();
			}
			consoleOut.println(expFile + " created");
			return new TopoTuple(expFile, tempDiagram[0]);
		} else {
			consoleOut.println(expName + ".top" + " creation failed: Invalid experiment");
			consoleOut.println("Build Failed");
			throw new CanceledException();
		}
	}
}
