/*
 * Shows and edits the properties of the element selected in a topology or traffic diagram editor.
 * createPartControl registers the view for workbench selections and adapter events. On each
 * selection, selectionChanged first writes the open form back into the previously shown element
 * through save(). It then disposes the old widgets and builds a new ExpandBar form for a node,
 * LAN, connection, web server or web client. Typing or picking in the form only marks the editor
 * dirty; values reach the model when save() runs. The node-mapping list comes from the shared
 * nodes map, which is cleared when the editor's project changes and reloaded lazily from the
 * project's ".top" files.
 */
package lorvivik.common.views;

import lorvivik.Activator;
import lorvivik.adapter.EworkbenchEventListener;
import lorvivik.common.editor.CommonGraphicalEditor;
import lorvivik.common.model.ModelElement;
import lorvivik.layers.web.TrafficEditor;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.WebClient;
import lorvivik.layers.web.model.WebServer;
import lorvivik.layers.web.parts.TrafficElementEditPart;
import lorvivik.topology.TopologyEditor;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.parts.TopologyConnectionEditPart;
import lorvivik.topology.parts.TopologyDiagramEditPart;
import lorvivik.topology.parts.TopologyElementEditPart;
import lorvivik.topology.persistence.Element;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Persistence;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The view is its own modify and selection listener for the form widgets, so every edit ends in
 * the same setDirty call on currentEditor.
 */
public class PropertiesView extends ViewPart implements ISelectionListener,
		EworkbenchEventListener, ModifyListener, SelectionListener {

	public static final String ID = "lorvivik.common.views.PropertiesView";

	/**
	 * Parent handed over by the workbench. Every show method disposes all of its children before
	 * building one new ExpandBar, so it holds at most one form; showNoProperties leaves it empty.
	 */
	private Composite rootComposite;

	/**
	 * Element whose values the form shows, or null when nothing is shown. save() picks its branch
	 * from this object's runtime type. selectionChanged compares it by identity to skip selections
	 * that name the same element.
	 */
	private ModelElement currentElement;

	/**
	 * Last topology or traffic editor that sent a selection. It supplies the model for renames and
	 * the project for the node list, and it receives setDirty. It is null until the first such
	 * event.
	 */
	private CommonGraphicalEditor currentEditor;
	/**
	 * The editor that was current before the last topology or traffic selection.
	 */
	private CommonGraphicalEditor previousEditor;

	/**
	 * Shared by all five forms and recreated by each show method. It always belongs to the form of
	 * the current element, which is what save() relies on.
	 */
	private Text nameBox;

	/**
	 * Created only on the node form and read by save() in its NodeElement branch.
	 */
	private Text osBox;
	private Text tarsBox;
	private Text rpmsBox;
	private Text hwBox;

	private Text pcBox;
	/**
	 * The LAN and connection forms build the same layout, so both reuse these three boxes.
	 */
	private Text bwBox;
	private Text latBox;
	private Text lossRateBox;

	/**
	 * Multi-select list of "file:id" labels on the server and client forms. save() stores the
	 * selected labels unchanged as mapped nodes, so setSelection can match them by string when the
	 * form is built again.
	 */
	private List nodeList;
	
	/**
	 * Client form only; save() parses these as int.
	 */
	private Text sizeMinBox;
	private Text sizeMaxBox;

	/**
	 * Client form only; save() parses these as double.
	 */
	private Text intLowBox;
	private Text intHighBox;

	/**
	 * Maps a ".top" file name to the computer ids it holds. An empty map is treated as "not
	 * loaded", and the server and client forms reload it in that case.
	 */
	private HashMap<String, ArrayList<String>> nodes = new HashMap<String, ArrayList<String>>();

	/**
	 * The constructor.
	 */
	public PropertiesView() {
		super();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Only the parent is kept here; no widgets exist until a selection arrives, so the view
		// starts blank.
		this.rootComposite = parent;

		// Every selection in the workbench window now reaches selectionChanged; dispose removes
		// this registration.
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(this);
		// The adapter delivers the saveModel and modelSaved calls handled at the end of the class.
		Activator.getDefault().getEworkbenchAdapter().addListener(this);
	}

	/**
	 * Both registrations are removed before super.dispose, so neither the selection service nor
	 * the adapter keeps calling a view whose widgets are gone.
	 */
	public void dispose() {
		// unregister the listeners
		ISelectionService s = this.getSite().getWorkbenchWindow()
				.getSelectionService();
		s.removeSelectionListener(this);
		Activator.getDefault().getEworkbenchAdapter().removeListener(this);
		super.dispose();
	}

	/**
	 * Builds the node form with four sections: name, software, hardware and testbed. A missing
	 * property is shown as an empty string, because SWT Text.setText does not accept null.
	 */
	public void showNodeProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}

		// The cast requires the current element to be a NodeElement; selectionChanged calls this
		// method only after that instanceof check.
		NodeElement node = (NodeElement) currentElement;

		String name = node.getId();
		String os = (String) node.getNodeProperty(NodeElement.OS_PROP);
		if (os == null) {
			os = "";
		}
		String tars = (String) node.getNodeProperty(NodeElement.TARFILES_PROP);
		if (tars == null) {
			tars = "";
		}
		String rpms = (String) node
				.getNodeProperty(NodeElement.RPMFILES_PROP);
		if(rpms == null) {
			rpms = "";
		}
		String hw = (String) node
				.getNodeProperty(NodeElement.HARDWARE_PROP);
		if (hw == null) {
			hw = "";
		}
		String pc = node.getMappedPC();
		if (pc == null) {
			pc = "";
		}

		// Each section is a composite parented to the bar and handed to an ExpandItem at a fixed
		// index. The item's height is set from the composite's preferred size so that the whole
		// section shows when expanded.
		final ExpandBar bar = new ExpandBar(rootComposite, SWT.V_SCROLL);

		// General
		Composite nameComp = new Composite(bar, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("Name");
		nameBox = new Text(nameComp, SWT.BORDER);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameBox.setText(name);
		ExpandItem expandName = new ExpandItem(bar, SWT.NONE, 0);
		expandName.setText("Name");
		expandName.setHeight(nameComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandName.setControl(nameComp);
		expandName.setExpanded(true);

		// Software characteristics
		Composite swComp = new Composite(bar, SWT.NONE);
		// Three columns give each row a label, a text box and a Browse button.
		swComp.setLayout(new GridLayout(3, false));
		swComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label osLabel = new Label(swComp, SWT.NONE);
		osLabel.setText("OS");
		osBox = new Text(swComp, SWT.BORDER);
		osBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		osBox.setText(os);
		
		Button osButton = new Button(swComp, SWT.PUSH);
		osButton.setText("Browse");
		
		Label tarLabel = new Label(swComp, SWT.NONE);
		tarLabel.setText("Tar Files");
		tarsBox = new Text(swComp, SWT.BORDER);
		tarsBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tarsBox.setText(tars);
		
		Button tarButton = new Button(swComp, SWT.PUSH);
		tarButton.setText("Browse");
		
		Label rpmLabel = new Label(swComp, SWT.NONE);
		rpmLabel.setText("RPM Files");
		rpmsBox = new Text(swComp, SWT.BORDER);
		rpmsBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rpmsBox.setText(rpms);
		
		Button rpmButton = new Button(swComp, SWT.PUSH);
		rpmButton.setText("Browse");

		ExpandItem expandSW = new ExpandItem(bar, SWT.NONE, 1);
		expandSW.setText("Software Characteristics");
		expandSW.setHeight(swComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandSW.setControl(swComp);
		expandSW.setExpanded(true);

		// Hardware characteristics
		Composite hwComp = new Composite(bar, SWT.NONE);
		hwComp.setLayout(new GridLayout(2, false));
		hwComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label pmLabel = new Label(hwComp, SWT.NONE);
		pmLabel.setText("Hardware");
		hwBox = new Text(hwComp, SWT.BORDER);
		hwBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		hwBox.setText(hw);

		ExpandItem expandHW = new ExpandItem(bar, SWT.NONE, 2);
		expandHW.setText("Hardware Characteristics");
		expandHW.setHeight(hwComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandHW.setControl(hwComp);
		expandHW.setExpanded(true);

		// Mapping
		Composite testbedComp = new Composite(bar, SWT.NONE);
		testbedComp.setLayout(new GridLayout(2, false));
		testbedComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label pcLabel = new Label(testbedComp, SWT.NONE);
		pcLabel.setText("Mapped PC");
		pcBox = new Text(testbedComp, SWT.BORDER);
		pcBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pcBox.setText(pc);

		ExpandItem expandTestbed = new ExpandItem(bar, SWT.NONE, 3);
		expandTestbed.setText("Testbed");
		expandTestbed
				.setHeight(testbedComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandTestbed.setControl(testbedComp);
		expandTestbed.setExpanded(true);

		// The listeners are attached only after every setText above. SWT fires a modify event on
		// setText, so attaching them earlier would mark the editor dirty just by showing the form.
		nameBox.addModifyListener(this);
		osBox.addModifyListener(this);
		tarsBox.addModifyListener(this);
		rpmsBox.addModifyListener(this);
		hwBox.addModifyListener(this);
		
		// Opens a file dialog starting at the workspace root location. A chosen path replaces the
		// box text, which fires modifyText and marks the editor dirty. A cancelled dialog returns
		// null and leaves the box unchanged.
		osButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				
				IPath ws = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation();
				FileDialog dialog = new FileDialog(shell, SWT.NONE);
				dialog.setFilterPath(ws.toString());
				String path = dialog.open();
				
				// path is null when the dialog was cancelled
				if (path != null) {
					osBox.setText(path);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Same dialog as the OS button, but the chosen path goes into tarsBox.
		tarButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				
				IPath ws = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation();
				FileDialog dialog = new FileDialog(shell, SWT.NONE);
				dialog.setFilterPath(ws.toString());
				String path = dialog.open();
				
				if (path != null) {
					tarsBox.setText(path);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Same dialog again, with the result written into rpmsBox.
		rpmButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				
				IPath ws = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation();
				FileDialog dialog = new FileDialog(shell, SWT.NONE);
				dialog.setFilterPath(ws.toString());
				String path = dialog.open();
				
				if (path != null) {
					rpmsBox.setText(path);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The bar was added after the parent's last layout, so the parent must lay out its new
		// children for the form to appear.
		rootComposite.layout(true);
	}

	/**
	 * Builds the LAN form: a name section and a characteristics section with bandwidth, latency
	 * and loss rate. The values are plain strings, shown and later saved without any parsing.
	 */
	public void showLanProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}

		// The cast requires a LanElement; selectionChanged checks the type before calling this
		// method.
		LanElement lan = (LanElement) currentElement;

		String name = lan.getId();
		String bandwidth = (String) lan
				.getLanProperty(LanElement.BANDWIDTH_PROP);
		if (bandwidth == null) {
			bandwidth = "";
		}
		String latency = (String) lan
				.getLanProperty(LanElement.LATENCY_PROP);
		if (latency == null) {
			latency = "";
		}
		String lossrate = (String) lan
				.getLanProperty(LanElement.LOSSRATE_PROP);
		if (lossrate == null) {
			lossrate = "";
		}

		final ExpandBar bar = new ExpandBar(rootComposite, SWT.V_SCROLL);

		// Name
		Composite nameComp = new Composite(bar, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("Name");
		nameBox = new Text(nameComp, SWT.BORDER);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameBox.setText(name);
		ExpandItem expandName = new ExpandItem(bar, SWT.NONE, 0);
		expandName.setText("Name");
		expandName.setHeight(nameComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandName.setControl(nameComp);
		expandName.setExpanded(true);

		// Characteristics
		Composite charComp = new Composite(bar, SWT.NONE);
		charComp.setLayout(new GridLayout(2, false));
		charComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label bwLabel = new Label(charComp, SWT.NONE);
		bwLabel.setText("Bandwidth");
		bwBox = new Text(charComp, SWT.BORDER);
		bwBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bwBox.setText(bandwidth);

		Label latLabel = new Label(charComp, SWT.NONE);
		latLabel.setText("Latency");
		latBox = new Text(charComp, SWT.BORDER);
		latBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		latBox.setText(latency);

		Label lrLabel = new Label(charComp, SWT.NONE);
		lrLabel.setText("Loss Rate");
		lossRateBox = new Text(charComp, SWT.BORDER);
		lossRateBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		lossRateBox.setText(lossrate);

		ExpandItem expandChar = new ExpandItem(bar, SWT.NONE, 1);
		expandChar.setText("Characteristics");
		expandChar.setHeight(charComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandChar.setControl(charComp);
		expandChar.setExpanded(true);

		nameBox.addModifyListener(this);
		bwBox.addModifyListener(this);
		latBox.addModifyListener(this);
		lossRateBox.addModifyListener(this);

		rootComposite.layout(true);
	}

	/**
	 * Same layout as the LAN form, but values are read from the connection's properties. save()
	 * writes them back through the TopologyConnection keys.
	 */
	public void showConnectionProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}

		TopologyConnection conn = (TopologyConnection) currentElement;

		String name = conn.getId();
		String bandwidth = (String) conn.getConnectionProperty(TopologyConnection.BANDWIDTH_PROP);
		if (bandwidth == null) {
			bandwidth = "";
		}
		String latency = (String) conn.getConnectionProperty(TopologyConnection.LATENCY_PROP);
		if (latency == null) {
			latency = "";
		}
		String lossrate = (String) conn.getConnectionProperty(TopologyConnection.LOSSRATE_PROP);
		if (lossrate == null) {
			lossrate = "";
		}

		final ExpandBar bar = new ExpandBar(rootComposite, SWT.V_SCROLL);

		Composite nameComp = new Composite(bar, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("Name");
		nameBox = new Text(nameComp, SWT.BORDER);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameBox.setText(name);
		ExpandItem expandName = new ExpandItem(bar, SWT.NONE, 0);
		expandName.setText("Name");
		expandName.setHeight(nameComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandName.setControl(nameComp);
		expandName.setExpanded(true);

		// Characteristics
		Composite charComp = new Composite(bar, SWT.NONE);
		charComp.setLayout(new GridLayout(2, false));
		charComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label bwLabel = new Label(charComp, SWT.NONE);
		bwLabel.setText("Bandwidth");
		bwBox = new Text(charComp, SWT.BORDER);
		bwBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bwBox.setText(bandwidth);

		Label latLabel = new Label(charComp, SWT.NONE);
		latLabel.setText("Latency");
		latBox = new Text(charComp, SWT.BORDER);
		latBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		latBox.setText(latency);

		Label lrLabel = new Label(charComp, SWT.NONE);
		lrLabel.setText("Loss Rate");
		lossRateBox = new Text(charComp, SWT.BORDER);
		lossRateBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lossRateBox.setText(lossrate);

		ExpandItem expandChar = new ExpandItem(bar, SWT.NONE, 1);
		expandChar.setText("Characteristics");
		expandChar.setHeight(charComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandChar.setControl(charComp);
		expandChar.setExpanded(true);

		nameBox.addModifyListener(this);
		bwBox.addModifyListener(this);
		latBox.addModifyListener(this);
		lossRateBox.addModifyListener(this);

		rootComposite.layout(true);
	}
	
	/**
	 * Builds the server form: name, node mapping and functional constraints. The diagram cast
	 * further down needs currentEditor to be a TrafficEditor, which selectionChanged sets before
	 * calling this method.
	 */
	public void showServerProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}
		
		WebServer server = (WebServer) currentElement;
		
		String name = server.getId();
		
		final ExpandBar bar = new ExpandBar(rootComposite, SWT.V_SCROLL);
		
		// Name
		Composite nameComp = new Composite(bar, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("Name");
		nameBox = new Text(nameComp, SWT.BORDER);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameBox.setText(name);

		ExpandItem expandName = new ExpandItem(bar, SWT.NONE, 0);
		expandName.setText("Name");
		expandName.setHeight(nameComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandName.setControl(nameComp);
		expandName.setExpanded(true);
		
		// Node mapping
		if (nodes.keySet().isEmpty()) {
			getAllNodes();
		}
		Composite mappingComp = new Composite(bar, SWT.NONE);
		mappingComp.setLayout(new GridLayout(2, false));
		mappingComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		nodeList = new List(mappingComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		// Each label joins the file name and computer id, e.g. "a.top" -> [n1, n2] gives
		// "a.top:n1" and "a.top:n2". The order follows HashMap iteration, not file or id order.
		for (String top : nodes.keySet()) {
			for (String node : nodes.get(top)) {
				String label = top + ":" + node;
				nodeList.add(label);
			}
		}
		// Mapped nodes hold labels saved earlier from this list. setSelection selects the items
		// that match and skips strings no longer listed, such as one from a ".top" file that has
		// since been removed.
		int size = server.getMappedNodes().size();
		if (size > 0) {
			String[] ns = new String[size];
			nodeList.setSelection(server.getMappedNodes().toArray(ns));
		}

		ExpandItem expandSC = new ExpandItem(bar, SWT.NONE, 1);
		expandSC.setText("Node Mapping");
		expandSC.setHeight(mappingComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandSC.setControl(mappingComp);
		expandSC.setExpanded(true);
		
		// Functional constraints
		TrafficDiagram diagram = ((TrafficEditor) currentEditor).getModel();
		java.util.List<WebClient> clients = diagram.getClients();
		java.util.List<WebServer> servers = diagram.getServers();
		
		Composite funcConstrComp = new Composite(bar, SWT.NONE);
		funcConstrComp.setLayout(new GridLayout(2, false));
		funcConstrComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button beforeButton = new Button(funcConstrComp, SWT.CHECK);
		beforeButton.setText("Before");
		Combo before = new Combo(funcConstrComp, SWT.NONE);
		Button afterButton = new Button(funcConstrComp, SWT.CHECK);
		afterButton.setText("After");
		Combo after = new Combo(funcConstrComp, SWT.NONE);
		Button withButton = new Button(funcConstrComp, SWT.CHECK);
		withButton.setText("With");
		Combo with = new Combo(funcConstrComp, SWT.NONE);
		
		for (WebClient c : clients) {
			String cname = c.getId();
			before.add(cname);
			after.add(cname);
			with.add(cname);
		}
		
		for (WebServer s : servers) {
			String sname = s.getId();
			before.add(sname);
			after.add(sname);
			with.add(sname);
		}
		
		ExpandItem expandFC = new ExpandItem(bar, SWT.NONE, 2);
		expandFC.setText("Functional Constraints");
		expandFC.setHeight(funcConstrComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandFC.setControl(funcConstrComp);
		expandFC.setExpanded(true);
		
		// Only the name box and the node list get listeners; a list selection reaches
		// widgetSelected and marks the editor dirty.
		nameBox.addModifyListener(this);
		nodeList.addSelectionListener(this);
		
		rootComposite.layout(true);
	}

	/**
	 * Builds the client form: name, node mapping, the size and interval parameters, and functional
	 * constraints. Numbers are shown with Integer.toString and Double.toString, so an interval
	 * bound of 2 shows as "2.0".
	 */
	public void showClientProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}

		// The cast requires a WebClient; selectionChanged checks the type before calling this
		// method.
		WebClient client = (WebClient) currentElement;

		String name = client.getId();

		final ExpandBar bar = new ExpandBar(rootComposite, SWT.V_SCROLL);

		// Name
		Composite nameComp = new Composite(bar, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("Name");
		nameBox = new Text(nameComp, SWT.BORDER);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameBox.setText(name);

		ExpandItem expandName = new ExpandItem(bar, SWT.NONE, 0);
		expandName.setText("Name");
		expandName.setHeight(nameComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandName.setControl(nameComp);
		expandName.setExpanded(true);

		// Node mapping
		if (nodes.keySet().isEmpty()) {
			getAllNodes();
		}
		Composite mappingComp = new Composite(bar, SWT.NONE);
		mappingComp.setLayout(new GridLayout(2, false));
		mappingComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		nodeList = new List(mappingComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		for (String top : nodes.keySet()) {
			for (String node : nodes.get(top)) {
				String label = top + ":" + node;
				nodeList.add(label);
			}
		}
		int size = client.getMappedNodes().size();
		if (size > 0) {
			String[] ns = new String[size];
			nodeList.setSelection(client.getMappedNodes().toArray(ns));
		}

		ExpandItem expandSC = new ExpandItem(bar, SWT.NONE, 1);
		expandSC.setText("Node Mapping");
		expandSC.setHeight(mappingComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandSC.setControl(mappingComp);
		expandSC.setExpanded(true);
		
		// Parameters
		Composite paramComp = new Composite(bar, SWT.NONE);
		// Three columns put a label and its min/max or low/high pair of boxes on one row.
		paramComp.setLayout(new GridLayout(3, false));
		paramComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(paramComp, SWT.NONE);
		label.setText("Size");
		sizeMinBox = new Text(paramComp, SWT.BORDER);
		sizeMinBox.setText(Integer.toString(client.getSizeMin()));
		sizeMaxBox = new Text(paramComp, SWT.BORDER);
		sizeMaxBox.setText(Integer.toString(client.getSizeMax()));
		
		label = new Label(paramComp, SWT.NONE);
		label.setText("Interval");
		intLowBox = new Text(paramComp, SWT.BORDER);
		intLowBox.setText(Double.toString(client.getIntervalLow()));
		intHighBox = new Text(paramComp, SWT.BORDER);
		intHighBox.setText(Double.toString(client.getIntervalHigh()));

		ExpandItem expandPM = new ExpandItem(bar, SWT.NONE, 2);
		expandPM.setText("Parameters");
		expandPM.setHeight(paramComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandPM.setControl(paramComp);
		expandPM.setExpanded(true);
		
		// Functional constraints
		Composite funcConstrComp = new Composite(bar, SWT.NONE);
		funcConstrComp.setLayout(new GridLayout(2, false));
		funcConstrComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button beforeButton = new Button(funcConstrComp, SWT.CHECK);
		beforeButton.setText("Before");
		Combo before = new Combo(funcConstrComp, SWT.NONE);
		Button afterButton = new Button(funcConstrComp, SWT.CHECK);
		afterButton.setText("After");
		Combo after = new Combo(funcConstrComp, SWT.NONE);
		Button withButton = new Button(funcConstrComp, SWT.CHECK);
		withButton.setText("With");
		Combo with = new Combo(funcConstrComp, SWT.NONE);
		
		ExpandItem expandFC = new ExpandItem(bar, SWT.NONE, 3);
		expandFC.setText("Functional Constraints");
		expandFC.setHeight(funcConstrComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandFC.setControl(funcConstrComp);
		expandFC.setExpanded(true);

		nameBox.addModifyListener(this);
		sizeMinBox.addModifyListener(this);
		sizeMaxBox.addModifyListener(this);
		intLowBox.addModifyListener(this);
		intHighBox.addModifyListener(this);
		nodeList.addSelectionListener(this);

		rootComposite.layout(true);
	}

	/**
	 * Leaves the view empty. It is used when the selection names no known element or comes from a
	 * part that is not a diagram editor.
	 */
	private void showNoProperties() {
		// dispose old
		for (Control c : rootComposite.getChildren()) {
			c.dispose();
		}

		rootComposite.layout(true);
	}

	/**
	 * Rebuilds the map from each ".top" file in the current editor's project root to the computer
	 * ids it holds, leaving out "control". With no editor, or one on a file outside the workspace, the
	 * map stays empty. For example,
	 * "a.top" holding "control", "n1" and "n2" gives "a.top" -> [n1, n2], listed later as
	 * "a.top:n1" and "a.top:n2".
	 */
	private void getAllNodes() {
		// The map is cleared first, so entries from another project are gone even when no editor
		// or file input is available.
		nodes.clear();
		if (currentEditor == null || !(currentEditor.getEditorInput() instanceof IFileEditorInput)) {
			return;
		}

		IFileEditorInput input = (IFileEditorInput) currentEditor
				.getEditorInput();
		URI project = input.getFile().getProject().getLocationURI();

		// The directory is the project's location on disk. listFiles below looks only at files
		// directly inside it, not in subfolders.
		File dir = new File(project);
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".top")) {
					return true;
				}
				return false;
			}
		};
		File[] topFiles = dir.listFiles(filter);
		for (File file : topFiles) {
			// This local list shadows the field, which is why the map is reached through
			// this.nodes below.
			ArrayList<String> nodes = new ArrayList<String>();

			// Each ".top" file is fully loaded just to collect the ids of the computers in it.
			Experiment exp = Persistence.load(file.getAbsolutePath());

			for (Element e : exp.getElements()) {
				String id = e.getComputer().getId();
				if (!id.equals("control")) {
					nodes.add(e.getComputer().getId());
				}
			}

			this.nodes.put(file.getName(), nodes);
		}
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Copies the form back into the current element, branching on its runtime type. It returns
	 * false after an error dialog when a rename is refused or a client number does not parse.
	 * Otherwise it returns true, including when no element is shown.
	 */
	private boolean save() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();

		if (currentElement instanceof NodeElement) {
			NodeElement node = (NodeElement) currentElement;

			String newName = nameBox.getText();
			// The rename is attempted only when the text differs from the current id. A false
			// result from setElementId ends the save before any property is written, so the
			// element keeps its old values.
			if (!newName.equals(node.getId())) {
				// change name of element
				TopologyDiagram diagram = ((TopologyEditor) currentEditor)
						.getModel();
				boolean res = diagram.setElementId(node, newName);
				if (!res) {
					// name exists already
					MessageDialog.openConfirm(shell, "Error",
							"Name must be unique");
					return false;
				}
			}
			// Properties are stored as the raw box text, which is an empty string when a box has
			// been cleared.
			node.setNodeProperty(NodeElement.OS_PROP, osBox.getText());
			node.setNodeProperty(NodeElement.TARFILES_PROP, tarsBox.getText());
			node.setNodeProperty(NodeElement.RPMFILES_PROP, rpmsBox.getText());
			node.setNodeProperty(NodeElement.HARDWARE_PROP, hwBox.getText());
		} else if (currentElement instanceof LanElement) {
			LanElement lan = (LanElement) currentElement;

			String newName = nameBox.getText();
			if (!newName.equals(lan.getId())) {
				// change name of element
				TopologyDiagram diagram = ((TopologyEditor) currentEditor)
						.getModel();
				boolean res = diagram.setElementId(lan, newName);
				if (!res) {
					// name exists already
					MessageDialog.openConfirm(shell, "Error",
							"Name must be unique");
					return false;
				}
			}

			lan.setLanProperty(LanElement.BANDWIDTH_PROP, bwBox.getText());
			lan.setLanProperty(LanElement.LATENCY_PROP, latBox.getText());
			lan.setLanProperty(LanElement.LOSSRATE_PROP, lossRateBox.getText());
		} else if (currentElement instanceof TopologyConnection) {
			TopologyConnection conn = (TopologyConnection) currentElement;

			String newName = nameBox.getText();
			if (!newName.equals(conn.getId())) {
				// change name of element
				TopologyDiagram diagram = ((TopologyEditor) currentEditor)
						.getModel();
				boolean res = diagram.setElementId(conn, newName);
				if (!res) {
					// name exists already
					MessageDialog.openConfirm(shell, "Error",
							"Name must be unique");
					return false;
				}
			}

			conn.setConnectionProperty(TopologyConnection.BANDWIDTH_PROP, bwBox.getText());
			conn.setConnectionProperty(TopologyConnection.LATENCY_PROP, latBox.getText());
			conn.setConnectionProperty(TopologyConnection.LOSSRATE_PROP, lossRateBox.getText());
		} else if (currentElement instanceof WebServer) {
			WebServer server = (WebServer) currentElement;
			
			String newName = nameBox.getText();
			if (!newName.equals(server.getId())) {
				// change name of element
				TrafficDiagram diagram = ((TrafficEditor) currentEditor).getModel();
				boolean res = diagram.setElementId(server, newName);
				if (!res) {
					// name exists already
					MessageDialog.openConfirm(shell, "Error",
							"Name must be unique");
					return false;
				}
			}
			
			// The mapping is replaced, not merged. An empty list selection leaves the server with
			// no mapped nodes.
			server.clearMappedNodes();
			for (String node : nodeList.getSelection()) {
				server.addMappedNode(node);
			}
			
			return true;
		} else if (currentElement instanceof WebClient) {
			WebClient client = (WebClient) currentElement;

			String newName = nameBox.getText();
			if (!newName.equals(client.getId())) {
				// change name of element
				TrafficDiagram diagram = ((TrafficEditor) currentEditor).getModel();
				boolean res = diagram.setElementId(client, newName);
				if (!res) {
					// name exists already
					MessageDialog.openConfirm(shell, "Error",
							"Name must be unique");
					return false;
				}
			}

			// As with servers, the mapping is rebuilt from the current list selection. By this
			// point any rename has also been applied, so a later parse error leaves only size and
			// interval unsaved.
			client.clearMappedNodes();
			for (String node : nodeList.getSelection()) {
				client.addMappedNode(node);
			}
			
			String min = sizeMinBox.getText();
			String max = sizeMaxBox.getText();
			String low = intLowBox.getText();
			String high = intHighBox.getText();
			
			// A pair is saved only when both boxes have text. With min "10" and max "" the size is
			// left as it was. "1.5" in either box fails Integer.valueOf, and the error return then
			// skips the interval too.
			if (!min.isEmpty() && !max.isEmpty()) {
				try {
					int m = Integer.valueOf(min);
					int M = Integer.valueOf(max);
					client.setSize(m, M);
				} catch (NumberFormatException e) {
					// openConfirm is used only to show the message; which button was pressed is
					// ignored.
					MessageDialog.openConfirm(shell, "Error", "Size must be integers");
					return false;
				}
			}
			// Both bounds are parsed as double, so "0.5" and "2" give setInterval(0.5, 2.0).
			if (!low.isEmpty() && !high.isEmpty()) {
				try {
					double l = Double.valueOf(low);
					double h = Double.valueOf(high);
					client.setInterval(l, h);
				} catch (NumberFormatException e) {
					MessageDialog.openConfirm(shell, "Error", "Interval must be numbers");
					return false;
				}
			}
		}

		return true; // save successful
	}

	/**
	 * Runs for every selection in the window. It skips a reselection of the shown element, saves
	 * pending edits, resets the node map on a project change, and then switches currentEditor and
	 * rebuilds the form.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart editor, ISelection selection) {
		if (currentElement != null) {
			// only perform stuff if element has actually changed; a text selection names no element
			Object e = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
			// Only topology parts are checked here. Reselecting the same traffic element still
			// runs save(), and the traffic branch below then returns without rebuilding the form.
			if (e instanceof TopologyElementEditPart) {
				Object comp = ((TopologyElementEditPart) e).getModel();
				if (currentElement == comp) {
					return;
				}
			} else if (e instanceof TopologyConnectionEditPart) {
				// A link reselected after a refused rename is not saved (and refused) again.
				if (currentElement == ((TopologyConnectionEditPart) e).getModel()) {
					return;
				}
			}

			// save changes to element
			boolean res = save();
			// On failure, a topology editor gets the old element selected again. That selection
			// comes back here with the same element and stops at the early return above, so save()
			// is not retried. currentEditor and the form stay unchanged.
			if (!res) {
				if (editor instanceof TopologyEditor) {
					// name is duplicate, reselect old element
					TopologyDiagramEditPart part = (TopologyDiagramEditPart) ((TopologyEditor) editor)
							.getGraphicalViewer().getContents();
					part.selectElement(currentElement);
				}
				return;
			}
		}

		// Compares the project of the current editor with that of this event's editor, before
		// currentEditor is updated. The node store is emptied on the first event and whenever
		// those projects differ; the server and client show methods then rebuild it from the new
		// currentEditor.
		if (currentEditor == null) {
			// On the first event currentEditor is null, so getAllNodes only clears the map.
			getAllNodes();
		} else if (editor instanceof CommonGraphicalEditor && !(currentEditor.getEditorInput() instanceof IFileEditorInput
				&& ((CommonGraphicalEditor) editor).getEditorInput() instanceof IFileEditorInput)) {
			// an editor on a file outside the workspace has no project to compare
			nodes.clear();
		} else if (editor instanceof CommonGraphicalEditor) {
			// check if editor changed
			IFileEditorInput input = (IFileEditorInput) currentEditor
					.getEditorInput();
			// Projects are compared by location URI. Two editors on files in the same project give
			// equal URIs, and the map is kept.
			URI previousProject = input.getFile().getProject().getLocationURI();
			input = (IFileEditorInput) ((CommonGraphicalEditor) editor).getEditorInput();
			URI currentProject = input.getFile().getProject().getLocationURI();
			if (!previousProject.equals(currentProject)) {
				// editor changed -> empty node store
				nodes.clear();
			}
		}

		// currentEditor is switched before any form is built, so the show methods and later
		// renames use this editor and its model.
		if (editor instanceof TopologyEditor) {
			previousEditor = currentEditor;
			currentEditor = (TopologyEditor) editor;

			if (selection instanceof IStructuredSelection) {
				Object e = ((IStructuredSelection) selection).getFirstElement();
				if (e instanceof TopologyElementEditPart) {
					Object comp = ((TopologyElementEditPart) e).getModel();
					if (currentElement == comp) {
						return;
					}
					currentElement = (ModelElement) comp;

					// Only NodeElement and LanElement have a form among the topology element
					// models.
					if (comp instanceof NodeElement) {
						showNodeProperties();
					} else if (comp instanceof LanElement) {
						showLanProperties();
					}
				} else if (e instanceof TopologyConnectionEditPart) {
					Object comp = ((TopologyConnectionEditPart) e).getModel();
					if (currentElement == comp) {
						return;
					}
					currentElement = (TopologyConnection) comp;
					showConnectionProperties();
				} else {
					currentElement = null;
					showNoProperties();
				}
			} else {
				currentElement = null;
				showNoProperties();
			}
		} else if (editor instanceof TrafficEditor) {
			previousEditor = currentEditor;
			currentEditor = (TrafficEditor) editor;

			if (selection instanceof IStructuredSelection) {
				Object e = ((IStructuredSelection) selection).getFirstElement();
				if (e instanceof TrafficElementEditPart) {
					Object comp = ((TrafficElementEditPart) e).getModel();
					if (currentElement == comp) {
						return;
					}
					currentElement = (ModelElement) comp;
					
					if (comp instanceof WebServer) {
						showServerProperties();
					} else if (comp instanceof WebClient) {
						showClientProperties();
					}
				} else {
					currentElement = null;
					showNoProperties();
				}
			} else {
				currentElement = null;
				showNoProperties();
			}
		} else {
			currentElement = null;
			showNoProperties();
		}
	}

	/**
	 * Messages from the adapter need no action in this view.
	 */
	@Override
	public void sendMessageRequested(String msg) {
	}

	/**
	 * Pushes the form into the model when the adapter asks. The result is ignored, so a refused
	 * rename here only shows the dialog.
	 */
	@Override
	public void saveModel() {
		save();
	}

	/**
	 * Reloads the node map so that newly saved ".top" files appear the next time a server or
	 * client form is built; the open form is not rebuilt.
	 */
	@Override
	public void modelSaved() {
		getAllNodes();
	}

	/**
	 * Any text change, including a path chosen with a Browse button, marks the editor dirty. The
	 * values reach the model only through save().
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		currentEditor.setDirty();
	}

	/**
	 * Fired by node-list selections on the server and client forms.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		currentEditor.setDirty();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
