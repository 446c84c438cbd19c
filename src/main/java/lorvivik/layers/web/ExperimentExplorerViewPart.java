/*
 * Shows experiments in a checkbox tree and drives their traffic runs from its context menu.
 * Checking a node checks its subtree, then checkPath walks up the ancestors marking each checked,
 * unchecked or grayed. Start maps the selected experiment's interface addresses to component and
 * interface ids, loads a chosen .tfc traffic file and hands both to the traffic plot view,
 * recording the experiment in currentExperiment so Stop and Terminate know whether the plot must
 * be stopped. Terminate calls the remote service in a background job and refreshes the tree on the
 * UI thread.
 */
package lorvivik.layers.web;

import lorvivik.EworkbenchUtilities;
import lorvivik.layers.web.explorertree.CheckNode;
import lorvivik.layers.web.explorertree.ExperimentNode;
import lorvivik.layers.web.explorertree.ExperimentTreeContentProvider;
import lorvivik.layers.web.explorertree.ExperimentTreeLabelProvider;
import lorvivik.layers.web.explorertree.InterfaceNode;
import lorvivik.layers.web.persistence.Persistence;
import lorvivik.layers.web.persistence.Traffic;
import lorvivik.testbed.fedd.FeddService;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that shows the experiment tree
 */
public class ExperimentExplorerViewPart extends ViewPart
{
	/**
	 * The tree viewer control
	 */
	private CheckboxTreeViewer treeViewer;
	/**
	 * Actions
	 */
	private Action refresh, start, stop, terminate;
	/**
	 * Keeps the current started experiment
	 */
	private ExperimentNode currentExperiment = null;
	
	@Override
	public void createPartControl(Composite parent)
	{
		// Create the tree viewer as a child of the composite parent
		treeViewer = new CheckboxTreeViewer(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		treeViewer.getTree().setLayoutData(data);
		treeViewer.setContentProvider(new ExperimentTreeContentProvider());
		treeViewer.setLabelProvider(new ExperimentTreeLabelProvider());
		treeViewer.setInput("root");
		// Checking a node checks its subtree and updates the check/gray state of its parents.
		treeViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				CheckNode node = (CheckNode) event.getElement();
				treeViewer.setSubtreeChecked(node, event.getChecked());
				// A node the user clicks is fully checked or unchecked, so any gray state left
				// from an earlier partial selection is cleared before the ancestors are
				// recomputed.
				treeViewer.setGrayed(node, false);
				// The clicked node's parent starts with grayed false, so it compares its own
				// children against the new checked state.
				checkPath(node.getParent(), event.getChecked(), false);
			}
		});
		
		createActions();
		createContextMenu();
	}
	
	/**
	 * Checks/grays a node and its parents according to the state of their children
	 * 
	 * @param node
	 *            The selected node
	 * @param checked
	 *            True if the node is checked
	 * @param grayed
	 *            True if the node is grayed
	 */
	void checkPath(CheckNode node, boolean checked, boolean grayed)
	{
		if (node == null)
			return;
		// Once a descendant is grayed, every ancestor must be grayed too, and a grayed node is
		// shown checked, so the children need not be inspected.
		if (grayed)
		{
			checked = true;
		} else
		{
			// Go through the children and gray the node if there is any child that
			// is grayed or whose checked state differs
			for (CheckNode child : node.getChildren())
			{
				// Example: checking child A while sibling B stays unchecked makes B differ from
				// true, so the parent becomes checked and grayed; if both children match, the
				// parent simply takes their state.
				if (treeViewer.getGrayed(child) || checked != treeViewer.getChecked(child))
				{
					grayed = true;
					checked = true;
					break;
				}
			}
		}
		// Set the node's state
		treeViewer.setChecked(node, checked);
		treeViewer.setGrayed(node, grayed);
		// Also check if the parent's must be checked/grayed
		checkPath(node.getParent(), checked, grayed);
	}
	
	/**
	 * Creates the actions
	 */
	private void createActions()
	{
		refresh = new Action("Refresh")
		{
			public void run()
			{
				treeViewer.refresh();
			}
		};
		
		start = new Action("Start")
		{
			public void run()
			{
				// Start only acts on a single selected experiment; any other selection is ignored
				// silently.
				ITreeSelection sel = (ITreeSelection) treeViewer.getSelection();
				if (sel.size() == 1 && sel.getFirstElement() instanceof ExperimentNode)
				{
					final ExperimentNode exp = (ExperimentNode) sel.getFirstElement();
					// Get the mapped interfaces
					HashMap<String, StringPair> interfaces = new HashMap<String, StringPair>();
					// Children of an experiment are treated as components and their children as
					// interfaces, each cast to InterfaceNode; two interfaces with the same address
					// leave only the last pair in the map.
					for (CheckNode comp : exp.getChildren())
					{
						for (CheckNode itf : comp.getChildren())
						{
							InterfaceNode itfNode = (InterfaceNode) itf;
							interfaces.put(itfNode.getAddress(), new StringPair(comp.getId(), itfNode.getId()));
						}
					}

					// Ok, lets ask the user for the traffic to map...
					// Prepare and open the file selection dialog
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell,
							new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
					dialog.setTitle("Select Traffic File");
					dialog.setMessage("Select the elements from the tree:");
					dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
					// The dialog is modal, so getFirstResult is read after it closes; on cancel it
					// yields no IFile and nothing starts.
					dialog.open();
					Object o = dialog.getFirstResult();
					if (o instanceof IFile)
					{
						IFile file = (IFile) o;
						// Only files whose extension is tfc, in any letter case, are loaded as
						// traffic.
						if ("tfc".equalsIgnoreCase(file.getFileExtension()))
						{
							Traffic traffic = Persistence.load(file.getLocation().toString());
							TrafficPlotViewPart plotPart = (TrafficPlotViewPart) PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage().findView(TrafficPlotViewPart.ID);
							// If the traffic plot view is not open in the active page, nothing
							// starts and currentExperiment keeps its old value.
							if (plotPart != null)
							{
								plotPart.start("Deter", exp.getId(), traffic, interfaces);
								currentExperiment = exp;
							}
						}
					}
				}
			}
		};
		
		stop = new Action("Stop")
		{
			public void run()
			{
				TrafficPlotViewPart plotPart = (TrafficPlotViewPart) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().findView(TrafficPlotViewPart.ID);
				if (plotPart != null)
				{
					// Stop ignores the selection: it stops whatever the plot view is running and
					// forgets the current experiment, but only when that view is open.
					plotPart.stop();
					currentExperiment = null;
				}
			}
		};
		
		terminate = new Action("Terminate")
		{
			public void run()
			{
				TrafficPlotViewPart plotPart = (TrafficPlotViewPart) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().findView(TrafficPlotViewPart.ID);
				ITreeSelection sel = (ITreeSelection) treeViewer.getSelection();
				if (sel.size() == 1 && sel.getFirstElement() instanceof ExperimentNode)
				{
					final ExperimentNode exp = (ExperimentNode) sel.getFirstElement();
					// Reference comparison: the plot is stopped only when the selected node is the
					// very node that Start recorded.
					if (exp == currentExperiment)
					{
						if (plotPart != null)
						{
							plotPart.stop();
							currentExperiment = null;
						}
					}
					
					// Prepare the console
					final MessageConsole myConsole = EworkbenchUtilities.getConsole();
					// Output from earlier runs is cleared, and the stream is created here on the
					// UI thread for the background job to write into.
					myConsole.clearConsole();
					final MessageConsoleStream consoleOut = myConsole.newMessageStream();
					// Make sure the console window is shown
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try
					{
						IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
						view.display(myConsole);
					} catch (PartInitException e)
					{
						e.printStackTrace();
					}
					Job job = new Job("Terminate")
					{
						protected IStatus run(IProgressMonitor monitor)
						{
							try
							{
								consoleOut.println("Terminating...");
								String result = FeddService.terminate(exp.getId(), true);
								consoleOut.println(result);
								// SWT widgets may only be touched on the display thread, so the
								// refresh is queued there from the job thread.
								Display.getDefault().asyncExec(new Runnable()
								{
									
									@Override
									public void run()
									{
										treeViewer.refresh();
									}
								});
								return Status.OK_STATUS;
							} catch (MalformedURLException e)
							{
								e.printStackTrace();
							} catch (RemoteException e)
							{
								e.printStackTrace();
							} catch (ServiceException e)
							{
								e.printStackTrace();
							}
							// Each of the three caught exceptions falls through to here, printing
							// a failure line and ending the job with an ERROR status.
							consoleOut.println("Terminate failed");
							return new Status(IStatus.ERROR, "lorvivik", "Terminate failed");
						}
					};
					job.schedule();
				}
			}
		};
	}
	
	/**
	 * Creates the context menu
	 */
	private void createContextMenu()
	{
		MenuManager mm = new MenuManager();
		// The menu is emptied before each showing and the listener re-adds the four actions, so it
		// is rebuilt on every right-click.
		mm.setRemoveAllWhenShown(true);
		mm.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				manager.add(refresh);
				manager.add(start);
				manager.add(stop);
				manager.add(terminate);
			}
		});
		Menu menu = mm.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(menu);
		getSite().registerContextMenu(mm, treeViewer);
	}
	
	@Override
	public void setFocus()
	{
	}
	
}
