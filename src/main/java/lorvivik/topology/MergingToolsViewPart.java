/*
 * Provides a view whose two buttons act on the topology elements selected in the active
 * TopologyEditor. selectionChanged keeps selectedElements and currentEditor in step with the
 * workbench selection, and both button handlers work on that shared state. Merging folds every
 * selected element into the first one by recreating their connections on it and then removing
 * them. Linking groups the elements by graph id and joins elements of different groups with random
 * connections at a chosen probability. The view registers for selection and adapter events when
 * its controls are built and unregisters in dispose.
 */
package lorvivik.topology;

import lorvivik.Activator;
import lorvivik.adapter.EworkbenchEventListener;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.parts.TopologyElementEditPart;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class MergingToolsViewPart extends ViewPart implements
		ISelectionListener, EworkbenchEventListener {
	
	/**
	 * Model objects behind the selected element edit parts, in selection order; mergeSelectedNodes
	 * removes the first entry while it works.
	 */
	private ArrayList<TopologyElement> selectedElements = new ArrayList<TopologyElement>();
	/**
	 * Editor that produced the last selection, or null once another part is selected; every graph
	 * change goes through it.
	 */
	private TopologyEditor currentEditor;
	private Shell shell;
	private Button mergeButton;
	private Button linkButton;

	@Override
	public void createPartControl(Composite parent) {
		
		// Shell used as the parent of the error dialogs below.
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		Activator.getDefault().getEworkbenchAdapter().addListener(this);
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: the merge button spans the whole first row, and the label, text field and
		// link button fill the second row.
		composite.setLayout(new GridLayout(3, false));
		
		mergeButton = new Button(composite, SWT.PUSH);
		mergeButton.setText("Merge Nodes");
		GridData data = new GridData();
		data.horizontalSpan=3;
		mergeButton.setLayoutData(data);

		Label probLabel = new Label(composite, SWT.NONE);
		probLabel.setText("Probability");
		final Text probText = new Text(composite, SWT.BORDER);
		linkButton = new Button(composite, SWT.PUSH);
		linkButton.setText("Link Nodes");
		
		parent.layout(true);
		
		mergeButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				mergeSelectedNodes();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		linkButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				String input = probText.getText();
				Double prob = null;
				try {
					// Example: "0.25" is accepted, while "1.5", "-0.1" or "abc" all show the same
					// error and nothing gets linked.
					prob = Double.valueOf(input);
					if (prob < 0 || prob > 1) {
						MessageDialog.openError(shell, "Error", "Probability has to be a number between 0 and 1");
						return; // error
					}
				} catch (NumberFormatException e1) {
					MessageDialog.openError(shell, "Error", "Probability has to be a number between 0 and 1");
					return; // error
				}
				
				linkSelectedNodes(prob);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Removes the two listeners that createPartControl registered.
	 */
	@Override
	public void dispose() {
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		Activator.getDefault().getEworkbenchAdapter().removeListener(this);
		super.dispose();
	}
	
	/**
	 * The adapter's events need no response in this view, so these listener methods are empty.
	 */
	@Override
	public void sendMessageRequested(String msg) {}

	@Override
	public void saveModel() {}

	@Override
	public void modelSaved() {}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// A selection from any other part clears the state, so the buttons only ever act on
		// elements picked in a topology editor.
		if (part instanceof TopologyEditor) {
			selectedElements.clear();
			currentEditor = (TopologyEditor) part;
			Object[] selected = ((IStructuredSelection) selection).toArray();
			for (Object o :	selected) {
				// Only element edit parts count; selected connections and other edit parts are
				// skipped.
				if (o instanceof TopologyElementEditPart) {
					TopologyElement element = (TopologyElement) ((TopologyElementEditPart)o).getModel();
					selectedElements.add(element);
				}
			}
		} else {
			currentEditor = null;
			selectedElements.clear();
		}
	}
	
	private void mergeSelectedNodes() {
		if (selectedElements.size() <= 1) {
			MessageDialog.openError(shell, "Error", "Select at least 2 nodes");
			return;
		}
		
		// Every element must have exactly the same runtime class as the first one, so a subclass
		// counts as a different type.
		Class<? extends TopologyElement> clz = null;
		for (TopologyElement node : selectedElements) {
			if (clz == null) {
				clz = node.getClass();
			} else {
				if (!clz.equals(node.getClass())) {
					// different classes
					MessageDialog.openError(shell, "Error", "Selected elements must be the same type");
					return;
				}
			}
		}
		
		// Elements without a graph id are exempt, but a repeated id is rejected: ids A, B, A fail,
		// while A, B, null pass.
		ArrayList<String> ids = new ArrayList<>();
		for (TopologyElement node : selectedElements) {
			if (node.getGraphId() != null) {
				if (ids.contains(node.getGraphId())) {
					MessageDialog.openError(shell, "Error", "Selected elements must be from different graphs");
					return;
				}
				ids.add(node.getGraphId());
			}
		}
		
		// The first selected element survives, and taking it out of the list leaves only the
		// elements to fold into it.
		TopologyElement node1 = selectedElements.get(0);
		selectedElements.remove(0);
		for (TopologyElement node2 : selectedElements) {
			
			// Each outgoing link of node2 is recreated as starting at node1 and each incoming link
			// as ending at node1, e.g. C->node2 becomes C->node1, before node2 is removed.
			for (TopologyConnection c : node2.getSourceConnections()) {
				TopologyElement target = c.getTarget();
				currentEditor.addConnection(node1, target);
			}
			
			for (TopologyConnection c : node2.getTargetConnections()) {
				TopologyElement source = c.getSource();
				currentEditor.addConnection(source, node1);
			}
			
			currentEditor.removeElement(node2);
		}
		
	}
	
	private void linkSelectedNodes(double probability) {
		HashMap<String, ArrayList<TopologyElement>> groups = new HashMap<>();
		for (TopologyElement element : selectedElements) {
			String graphid = element.getGraphId();
			// Every selected element needs a graph id, and one missing id aborts before any link
			// is added.
			if (graphid == null) {
				MessageDialog.openError(shell, "Error", element.getId() + " has no graphId. Use topology generated from merge tool");
				return;
			}
			
			if (groups.containsKey(graphid)) {
				groups.get(graphid).add(element);
			} else {
				ArrayList<TopologyElement> list = new ArrayList<TopologyElement>();
				list.add(element);
				groups.put(graphid, list);
			}
		}
		
		// HashMap order is unspecified, so the order in which group pairs are visited can vary,
		// but each pair of groups is still visited exactly once.
		ArrayList<ArrayList<TopologyElement>> groupsList = new ArrayList<>();
		for (ArrayList<TopologyElement> group : groups.values()) {
			groupsList.add(group);
		}
		
		// Each element of a group is tried against each element of every later group and never
		// against its own group; groups of 2 and 3 elements give 6 trials.
		for (int i = 0; i < groupsList.size() - 1; i++) {
			ArrayList<TopologyElement> groupA = groupsList.get(i);
			for (int j = i + 1; j < groupsList.size(); j++) {
				ArrayList<TopologyElement> groupB = groupsList.get(j);
				for (TopologyElement elementA : groupA) {
					for (TopologyElement elementB : groupB) {
						double rand = Math.random();
						// Math.random returns a value in [0,1), so a probability of 1 links every
						// pair and 0 links almost none.
						if (rand <= probability) {
							// adding link
							currentEditor.addConnection(elementA, elementB);
						}
					}
				}
			}
		}
		
	}

}
