package lorvivik.topology;

import edu.calvevio.ikcap.KP.IRandomImpl;
import edu.calvevio.ikcap.KP.KP;
import edu.calvevio.ikcap.KP.graph.AnnealLayout;
import edu.calvevio.ikcap.KP.graph.CircleLayout;
import edu.calvevio.ikcap.KP.graph.Flow;
import edu.calvevio.ikcap.KP.graph.KPGraph;
import edu.calvevio.ikcap.KP.graph.KPLink;
import edu.calvevio.ikcap.KP.graph.KPNode;
import edu.calvevio.ikcap.KP.graph.RandomLayout;
import edu.calvevio.ikcap.KP.graphics.IDisplay;
import edu.calvevio.ikcap.KP.graphics.IGraphics;

import lorvivik.Activator;
import lorvivik.common.editor.CommonGraphicalEditor;
import lorvivik.topology.actions.ChangeLinkColorAction;
import lorvivik.topology.actions.ChangeNodeColorAction;
import lorvivik.topology.actions.SetNodeShapeCircleAction;
import lorvivik.topology.actions.SetNodeShapeSquareAction;
import lorvivik.topology.actions.ToggleShowNodeLabelAction;
import lorvivik.topology.commands.ConnectionCreateCommand;
import lorvivik.topology.commands.ElementCreateCommand;
import lorvivik.topology.commands.ElementDeleteCommand;
import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;
import lorvivik.topology.parts.TopologyDiagramEditPart;
import lorvivik.topology.parts.TopologyElementsEditPartFactory;
import lorvivik.topology.parts.TopologyElementsTreeEditPartFactory;
import lorvivik.topology.persistence.Attribute;
import lorvivik.topology.persistence.Capacity;
import lorvivik.topology.persistence.Cloud;
import lorvivik.topology.persistence.Computer;
import lorvivik.topology.persistence.Element;
import lorvivik.topology.persistence.Experiment;
import lorvivik.topology.persistence.Interface;
import lorvivik.topology.persistence.Latency;
import lorvivik.topology.persistence.OS;
import lorvivik.topology.persistence.Persistence;
import lorvivik.topology.persistence.Substrate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Graphical editor for experiment topologies. The view consists of the
 * workspace where various elements can be added and their properties
 * changed. The editor uses the GEF framework as MVC.
 */
public class TopologyEditor extends CommonGraphicalEditor {

	/**
	 * ID of the editor defined in the plugin.xml
	 */
	public static final String ID = "lorvivik.topology.TopologyEditor";

	/**
	 * Topology model for the Topology Editor.
	 */
	private TopologyDiagram diagram;

	/**
	 * Palette for the Topology Editor.
	 */
	private static PaletteRoot PALETTE_MODEL;

	/**
	 * Flag used by isDirty() to check if the editor has any unsaved
	 * modifications
	 */
	private boolean markedDirty = false;

	/**
	 * Flag indicating whether the labels for all elements are visible.
	 */
	private boolean showLabel = true;

	/**
	 * Class constructor. Sets up the edit domain of the editor.
	 */
	public TopologyEditor() {
		// The edit domain owns the command stack that getCommandStack() and the viewers use, so it
		// must exist before any of them are created.
		setEditDomain(new DefaultEditDomain(this));
	}

	/**
	 * Register the various actions with the action registry for adding to
	 * various UI menu and bars
	 */
	protected void createActions() {
		super.createActions();
		IAction action;

		action = new ChangeLinkColorAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ChangeNodeColorAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ToggleShowNodeLabelAction(this);
		getActionRegistry().registerAction(action);
		// This action goes in the property actions rather than the selection actions, so it is
		// updated when editor properties change, not when the selection changes.
		getPropertyActions().add(action.getId());

		action = new SetNodeShapeCircleAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SetNodeShapeSquareAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
	}

	protected void configureGraphicalViewer() {
		// Set up the viewer
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();

		// Declare edit part factory
		viewer.setEditPartFactory(new TopologyElementsEditPartFactory());
		// getAdapter(ZoomManager) casts the root edit part to ScalableFreeformRootEditPart, so
		// changing the root type breaks zooming. The zoom manager lookup below must come after
		// this line.
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		// Key handler
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));

		ContextMenuProvider cmProvider = new TopologyEditorContextMenuProvider(
				viewer, getActionRegistry());
		viewer.setContextMenu(cmProvider);

		ZoomManager zoomManager = (ZoomManager) getAdapter(ZoomManager.class);

		IAction zoomIn = new ZoomInAction(zoomManager);
		IAction zoomOut = new ZoomOutAction(zoomManager);

		getActionRegistry().registerAction(zoomIn);
		getActionRegistry().registerAction(zoomOut);

		getSite().getKeyBindingService().registerAction(zoomIn);
		getSite().getKeyBindingService().registerAction(zoomOut);

	}

	/**
	 * Returns the editor's graphical viewer, public so that the Properties view can refresh it.
	 */
	@Override
	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	/**
	 * Notify the editor about changes in the command stack so that the dirty
	 * state is updated
	 * 
	 * @see org.eclipse.gef.commands.CommandStackListener#commandStackChanged(java.util.EventObject)
	 **/
	public void commandStackChanged(EventObject event) {
		// Only announces the change; isDirty() also checks markedDirty.
		firePropertyChange(IEditorPart.PROP_DIRTY);
		super.commandStackChanged(event);
	}

	/**
	 * For changes made outside the command stack, such as setLayout. markedDirty is cleared only
	 * by a successful doSave.
	 */
	public void setDirty() {
		this.markedDirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Returns whether the editor has unsaved modifications.
	 */
	public boolean isDirty() {
		// if command stack detects modifications or a component is
		// marked dirty (i.e. it has been modified outside the command stack)
		if (getCommandStack().isDirty() || markedDirty) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the showLabel
	 * 
	 * @return the showLabel
	 */
	public boolean getShowLabel() {
		return this.showLabel;
	}

	/**
	 * Toggle the flag showLabel
	 */
	public void toggleShowLabel() {
		// The new flag is pushed to every node, LAN and cloud; connections are not changed.
		this.showLabel = !this.showLabel;
		for (NodeElement n : this.getModel().getNodes()) {
			n.setShowLabel(this.showLabel);
		}
		for (LanElement l : this.getModel().getLans()) {
			l.setShowLabel(this.showLabel);
		}
		for (CloudElement c : this.getModel().getClouds())
			c.setShowLabel(this.showLabel);
	}

	/**
	 * Utility method for saving. Writes the serialized model to the stream.
	 * 
	 * @param os
	 *            receives the contents of the new workspace file
	 * @throws IOException
	 */
	protected void createOutputStream(OutputStream os) throws IOException {
		// Closing the ObjectOutputStream also closes the stream it wraps.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(getModel());
		oos.close();
	}

	/**
	 * Create a the palette view
	 * 
	 * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#createPaletteViewerProvider()
	 */
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PaletteViewerProvider(getEditDomain()) {
			protected void configurePaletteViewer(PaletteViewer viewer) {
				super.configurePaletteViewer(viewer);
				// create a drag source listener for this palette viewer
				// together with an appropriate transfer drop target listener,
				// this will enable model element creation by dragging a
				// Template (from the palette)
				// into the editor
				// @see #createTransferDropTargetListener()
				viewer.addDragSourceListener(new TemplateTransferDragSourceListener(
						viewer));
			}
		};
	}

	/**
	 * Create a transfer drop target listener. When using a
	 * CombinedTemplateCreationEntry tool in the palette, this will enable model
	 * element creation by dragging from the palette.
	 * 
	 * @see #createPaletteViewerProvider()
	 */
	private TransferDropTargetListener createTransferDropTargetListener() {
		return new TemplateTransferDropTargetListener(getGraphicalViewer()) {
			protected CreationFactory getFactory(Object template) {
				// Palette templates must be Class objects; SimpleFactory creates an instance of
				// that class.
				return new SimpleFactory((Class) template);
			}
		};
	}

	/**
	 * Save the changes
	 */
	public void doSave(IProgressMonitor monitor) {

		// Check topology is valid
		if (!diagram.validateAsExperiment()) {
			MessageDialog.openError(null, "Error", "Invalid topology.");
			return;
		}

		// fireSaveModel is sent before anything is written and fireModelSaved after both branches
		// finish; a file that cannot be written shows an error, and the editor stays dirty.
		Activator.getDefault().getEworkbenchAdapter().fireSaveModel();

		IEditorInput input = getEditorInput();
		// Files outside the workspace get only the XML; no preview image is written for them.
		if (input instanceof FileStoreEditorInput) {
			URI uri = ((FileStoreEditorInput) input).getURI();
			File f = new File(uri);
			String path = f.getAbsolutePath();
			if (!this.saveXml(path)) {
				MessageDialog.openError(null, "Error", "Cannot write " + path);
				return;
			}

			// Update dirty status
			this.markedDirty = false;
			// Mark location in command stack
			getCommandStack().markSaveLocation();
		} else {
			// Get the file name for this experiment
			IFile file = ((IFileEditorInput) this.getEditorInput()).getFile();
			String path = file.getLocation().toString();
			if (!this.saveXml(path)) {
				MessageDialog.openError(null, "Error", "Cannot write " + path);
				return;
			}

			// Update dirty status
			this.markedDirty = false;
			// Mark location in command stack
			getCommandStack().markSaveLocation();

			// save image as well
			String imagePath = file.getProject().getLocation() + "/meta/"
					+ this.getPartName() + ".ico";
			String metaPath = file.getProject().getLocation() + "/meta";
			File metaDir = new File(metaPath);
			if (!metaDir.exists()) {
				// mkdir creates only the last directory, which is enough because the project
				// location already exists.
				metaDir.mkdir();
			}
			this.saveAsImage(imagePath, SWT.IMAGE_PNG);
		}

		Activator.getDefault().getEworkbenchAdapter().fireModelSaved();
	}

	/**
	 * Saves the XML representation of the experiment to the specified target
	 * file.
	 * 
	 * @param file
	 *            The target file.
	 * @return whether the file was written
	 */
	public boolean saveXml(String file) {
		return Persistence.export(this.diagram, file);
	}

	/**
	 * Save As has no functionality.
	 */
	public void doSaveAs() {
	}

	public Object getAdapter(Class type) {
		if (type == IContentOutlinePage.class) {
			// A new outline page is created on every request.
			return new ShapesOutlinePage(new TreeViewer());
		}

		else if (type == ZoomManager.class) {
			return ((ScalableFreeformRootEditPart) getGraphicalViewer()
					.getRootEditPart()).getZoomManager();
		}

		return super.getAdapter(type);
	}

	/**
	 * Get the model for the Topology Editor
	 * 
	 * @return Model of the Topology Editor
	 */
	public TopologyDiagram getModel() {
		return this.diagram;
	}

	/**
	 * Create the palette
	 * 
	 * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getPaletteRoot()
	 */
	protected PaletteRoot getPaletteRoot() {
		// The palette is static, so all editor instances share one, created on first use.
		if (PALETTE_MODEL == null) {
			PALETTE_MODEL = TopologyEditorPaletteFactory.createPalette();
		}
		return PALETTE_MODEL;
	}

	/**
	 * Load failed, so set an empty topology model as default.
	 */
	protected void handleLoadException(Exception e) {
		System.err.println("** Load failed. Using default model. **");
		e.printStackTrace();

		// Construct and empty topology with the current time as the name
		Calendar cal = Calendar.getInstance();
		// The fallback diagram is named after the current time as a decimal string of epoch
		// milliseconds.
		long date = cal.getTimeInMillis();
		this.diagram = new TopologyDiagram(Long.toString(date));
	}

	/**
	 * Set up the editor's initial content (after creation).
	 * 
	 * @see org.eclipse.gef.ui.parts.GraphicalEditor#initializeGraphicalViewer()
	 */
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// Shows the diagram built in setInput or handleLoadException.
		viewer.setContents(getModel()); // set the contents of this editor
		// listen for dropped parts
		viewer.addDropTargetListener(createTransferDropTargetListener());
	}

	/**
	 * Save As in disabled in the Topology Editor
	 * 
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Sets the input for this editor. Workspace files are loaded and the
	 * topology is rebuilt from them.
	 * 
	 * @param input
	 *            The editor input we are editing.
	 * @see org.eclipse.ui.part.EditorPart#setInput(org.eclipse.ui.IEditorInput)
	 */
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// A FileStoreEditorInput (a file outside the workspace) is read from its place on disk.
		String path, name;
		if (input instanceof FileStoreEditorInput) {
			File f = new File(((FileStoreEditorInput) input).getURI());
			path = f.getAbsolutePath();
			name = f.getName();
		} else {
			IFile file = ((IFileEditorInput) input).getFile();
			path = file.getLocation().toString();
			name = file.getName();
		}

		Experiment exp = Persistence.load(path);

		// The diagram must exist before reconstruction, because every creation command adds to
		// this.diagram.
		this.diagram = new TopologyDiagram(
				Util.parseFileName(name));
		// load returns null for a file it cannot read; the editor then opens an empty diagram.
		if (exp == null) {
			handleLoadException(new IOException("Cannot load " + path));
		} else {
			this.reconstructFromPersistence(exp);
		}

		setPartName(name);
	}

	protected void reconstructFromPersistence(Experiment exp) {

		// Requires an active workbench window; its Display is used to create every background
		// Color below.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Display display = shell.getDisplay();

		List<NodeElement> nodes = new ArrayList<NodeElement>();
		List<CloudElement> clouds = new ArrayList<CloudElement>();
		List<LanElement> lans = new ArrayList<LanElement>();

		HashMap<TopologyElement, ArrayList<Interface>> node2interfaces = new HashMap<TopologyElement, ArrayList<Interface>>();
		HashMap<String, ArrayList<TopologyElement>> substrate2Nodes = new HashMap<String, ArrayList<TopologyElement>>();

		int x, y, w, h, r, g, b;

		Rectangle rect;

		// Elements whose computer id is "control" (any case) get no element, and their interfaces
		// are never recorded, so a substrate they share counts one endpoint fewer when it is
		// classified below.
		for (Element e : exp.getElements()) {
			Computer c = e.getComputer();

			// Skip control nodes
			if (c.getId().equalsIgnoreCase("control")) {
				continue;
			}

			NodeElement node = new NodeElement(c.getId());
			node.setGraphId(c.getGraphId());

			node2interfaces.put(node, c.getInterfaces());

			// Get the substrate in which the node is connected
			for (Interface itf : c.getInterfaces()) {
				String substrateId = itf.getSubstrate();

				if (substrate2Nodes.get(substrateId) == null) {
					substrate2Nodes.put(substrateId,
							new ArrayList<TopologyElement>());
				}
				ArrayList<TopologyElement> itfNodes = substrate2Nodes
						.get(substrateId);
				itfNodes.add(node);
			}

			OS os = c.getOS();
			if (os != null) {
				// The OS id is taken from the first attribute of the OS entry only.
				String osid = os.getAttributes().get(0).getValue();
				node.setNodeProperty(NodeElement.OS_PROP, osid);
			}

			// -1 marks an attribute as absent, so a stored value of -1 is treated the same as a
			// missing one.
			x = -1;
			y = -1;
			w = -1;
			h = -1;
			r = -1;
			g = -1;
			b = -1;

			// Nodes without a "shape" attribute are drawn as squares.
			String shape = "square";

			for (Attribute a : c.getAttributes()) {
				String attr = a.getAttribute();
				String value = a.getValue();
				if (attr.equals("location.x")) {
					x = Integer.parseInt(value);
				} else if (attr.equals("location.y")) {
					y = Integer.parseInt(value);
				} else if (attr.equals("dimension.w")) {
					w = Integer.parseInt(value);
				} else if (attr.equals("dimension.h")) {
					h = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.r")) {
					r = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.g")) {
					g = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.b")) {
					b = Integer.parseInt(value);
				} else if (attr.equals("shape")) {
					shape = value;
				}

				// Every attribute, including the layout ones parsed above, is also kept as a node
				// property.
				node.setNodeProperty(attr, value);
			}

			// Generate a random location
			if (x == -1 && y == -1) {
				x = (int) (Math.random() * 500);
				y = (int) (Math.random() * 500);
			}
			node.setLocation(new Point(x, y));

			// Size and colour are applied only when every part is present; otherwise the element
			// keeps its default.
			if (w != -1 && h != -1) {
				node.setSize(new Dimension(w, h));
			}

			if (r != -1 && g != -1 && b != -1) {
				node.setBackgroundColor(new Color(display, r, g, b));
			}

			node.setShape(shape);
			node.setMappedPC(c.getMappedPC());

			nodes.add(node);

			rect = new Rectangle();
			rect.setSize(node.getSize());
			rect.setLocation(node.getLocation());
			getCommandStack().execute(
					new ElementCreateCommand(node, diagram, rect));
		}

		for (Cloud c : exp.getClouds()) {
			CloudElement cloud = new CloudElement(c.getId());
			cloud.setGraphId(c.getGraphId());

			node2interfaces.put(cloud, c.getInterfaces());

			// Get the substrate in which the node is connected
			for (Interface itf : c.getInterfaces()) {
				String substrateId = itf.getSubstrate();

				if (substrate2Nodes.get(substrateId) == null) {
					substrate2Nodes.put(substrateId,
							new ArrayList<TopologyElement>());
				}
				ArrayList<TopologyElement> itfNodes = substrate2Nodes
						.get(substrateId);
				itfNodes.add(cloud);
			}

			x = -1;
			y = -1;
			w = -1;
			h = -1;
			r = -1;
			g = -1;
			b = -1;

			for (Attribute a : c.getAttributes()) {
				String attr = a.getAttribute();
				String value = a.getValue();
				if (attr.equals("location.x")) {
					x = Integer.parseInt(value);
				} else if (attr.equals("location.y")) {
					y = Integer.parseInt(value);
				} else if (attr.equals("dimension.w")) {
					w = Integer.parseInt(value);
				} else if (attr.equals("dimension.h")) {
					h = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.r")) {
					r = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.g")) {
					g = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.b")) {
					b = Integer.parseInt(value);
				}

				cloud.setNodeProperty(attr, value);
			}

			// Generate a random location
			if (x == -1 && y == -1) {
				x = (int) (Math.random() * 500);
				y = (int) (Math.random() * 500);
			}
			cloud.setLocation(new Point(x, y));

			if (w != -1 && h != -1) {
				cloud.setSize(new Dimension(w, h));
			}

			if (r != -1 && g != -1 && b != -1) {
				cloud.setBackgroundColor(new Color(display, r, g, b));
			}

			clouds.add(cloud);

			rect = new Rectangle();
			rect.setSize(cloud.getSize());
			rect.setLocation(cloud.getLocation());
			getCommandStack().execute(
					new ElementCreateCommand(cloud, diagram, rect));
		}

		// Determine the type of substrates (lan and connection) from the
		// mapping
		// of connected nodes

		// Lan substrates are those which has more than 2 nodes, or are stored as a LAN
		ArrayList<Substrate> lan_subs = new ArrayList<Substrate>();

		// Connections are the others with exactly 2 nodes
		ArrayList<Substrate> conn_subs = new ArrayList<Substrate>();

		for (Substrate sub : exp.getSubstrates()) {
			String subId = sub.getId();

			if (substrate2Nodes.getOrDefault(subId, new ArrayList<TopologyElement>()).size() > 2
					|| Persistence.isLan(sub)) {
				sub.addAttribute(new Attribute("substrate.type",
						"substrate.lan"));
				lan_subs.add(exp.getSubstrate(subId));
			} else if (substrate2Nodes.getOrDefault(subId, new ArrayList<TopologyElement>()).size() == 2) {
				sub.addAttribute(new Attribute("substrate.type",
						"substrate.connection"));
				conn_subs.add(exp.getSubstrate(subId));
			} else {
				System.out.println(sub.getId() + " error");
			}
		}

		// Add LAN elements
		for (Substrate sub : lan_subs) {
			LanElement lan = new LanElement(sub.getId());
			lan.setGraphId(sub.getGraphId());

			Capacity cap = sub.getCapacity();
			if (cap != null) {
				lan.setLanProperty(LanElement.BANDWIDTH_PROP, cap.getRate());
			}
			Latency lat = sub.getLatency();
			if (lat != null) {
				lan.setLanProperty(LanElement.LATENCY_PROP, lat.getTime());
			}

			// LANs use 0 as the "absent" marker and get no random placement, so a LAN without a
			// location is placed at (0, 0), and a zero width or height keeps the default size.
			x = 0;
			y = 0;
			w = 0;
			h = 0;
			r = -1;
			g = -1;
			b = -1;

			for (Attribute a : sub.getAttributes()) {
				String attr = a.getAttribute();
				String value = a.getValue();
				if (attr.equals("location.x")) {
					x = Integer.parseInt(value);
				} else if (attr.equals("location.y")) {
					y = Integer.parseInt(value);
				} else if (attr.equals("dimension.w")) {
					w = Integer.parseInt(value);
				} else if (attr.equals("dimension.h")) {
					h = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.r")) {
					r = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.g")) {
					g = Integer.parseInt(value);
				} else if (attr.equals("bgcolor.b")) {
					b = Integer.parseInt(value);
				}

				lan.setLanProperty(attr, value);
			}

			lan.setLocation(new Point(x, y));
			if (w != 0 && h != 0) {
				lan.setSize(new Dimension(w, h));
			}

			if (r != -1 && g != -1 && b != -1) {
				lan.setBackgroundColor(new Color(display, r, g, b));
			}

			lans.add(lan);

			rect = new Rectangle();
			rect.setSize(lan.getSize());
			rect.setLocation(lan.getLocation());
			getCommandStack().execute(
					new ElementCreateCommand(lan, diagram, rect));
		}

		// Lookup list in the order nodes, clouds, LANs. getElement returns the first id match, so
		// when ids collide a node wins over a cloud or LAN.
		List<TopologyElement> elements = new ArrayList<TopologyElement>();
		elements.addAll(nodes);
		elements.addAll(clouds);
		elements.addAll(lans);

		// Add connections between nodes
		for (Substrate sub : conn_subs) {
			HashMap<String, Object> properties = new HashMap<String, Object>();
			Capacity cap = sub.getCapacity();
			if (cap != null) {
				properties.put(TopologyConnection.BANDWIDTH_PROP,
						cap.getRate());
			}

			Latency lat = sub.getLatency();
			if (lat != null) {
				properties.put(TopologyConnection.LATENCY_PROP, lat.getTime());
			}

			r = -1;
			g = -1;
			b = -1;

			for (Attribute attr : sub.getAttributes()) {
				String key = attr.getAttribute();
				String value = attr.getValue();

				if (key.equals("bgcolor.r")) {
					r = Integer.parseInt(value);
				} else if (key.equals("bgcolor.g")) {
					g = Integer.parseInt(value);
				} else if (key.equals("bgcolor.b")) {
					b = Integer.parseInt(value);
				}

				properties.put(key, value);
			}

			Color color = null;

			if (r != -1 && g != -1 && b != -1) {
				color = new Color(display, r, g, b);
			}

			// Source and target are the first two elements recorded for this substrate, in the
			// order interfaces were read. All nodes are read before clouds, so a node-cloud link
			// always has the node as its source.
			ArrayList<TopologyElement> sourceAndTargetNodes = substrate2Nodes
					.get(sub.getId());
			TopologyElement e1 = getElement(elements, sourceAndTargetNodes
					.get(0).getId());
			TopologyElement e2 = getElement(elements, sourceAndTargetNodes
					.get(1).getId());

			properties.put("connection.source", sourceAndTargetNodes.get(0)
					.getId());
			properties.put("connection.target", sourceAndTargetNodes.get(1)
					.getId());

			ConnectionCreateCommand comm = new ConnectionCreateCommand(e1,
					diagram, TopologyConnection.SOLID_CONNECTION, color,
					properties, sub.getId());
			comm.setTarget(e2);
			getCommandStack().execute(comm);
		}

		// Add connections between nodes and lans
		for (TopologyElement node : node2interfaces.keySet()) {
			ArrayList<Interface> itfs = node2interfaces.get(node);

			for (Interface itf : itfs) {
				Substrate sub = exp.getSubstrate(itf.getSubstrate());
				String connId = itf.getConnId();

				// Skip connections between node-node or node-cloud, draw only
				// substrates
				// with type lan_sub. Connections between node-node and
				// node-cloud
				// are
				// handled by type conn_sub above.
				if (!lan_subs.contains(sub) && connId == null) {
					continue;
				}

				HashMap<String, Object> properties = new HashMap<String, Object>();
				Capacity cap = itf.getCapacity();
				if (cap != null) {
					properties.put(TopologyConnection.BANDWIDTH_PROP,
							cap.getRate());
				}

				Latency lat = itf.getLatency();
				if (lat != null) {
					properties.put(TopologyConnection.LATENCY_PROP,
							lat.getTime());
				}

				for (Attribute attr : itf.getAttributes()) {
					String key = attr.getAttribute();
					String value = attr.getValue();

					properties.put(key, value);
				}

				String lanId = itf.getSubstrate();
				// The target is found by substrate id; for LAN substrates this is the id the
				// LanElement was created with.
				TopologyElement target = getElement(elements, lanId);

				ConnectionCreateCommand comm;
				// With a connId the connection keeps that id; without one the command is given no
				// id.
				if (connId != null) {
					comm = new ConnectionCreateCommand(node, diagram,
							TopologyConnection.SOLID_CONNECTION, null,
							properties, connId);
				} else {
					comm = new ConnectionCreateCommand(node, diagram,
							TopologyConnection.SOLID_CONNECTION, null,
							properties);
				}

				comm.setTarget(target);
				getCommandStack().execute(comm);
			}
		}

		// Notify the command stack that no further modifications
		getCommandStack().markSaveLocation();
	}

	/**
	 * Linear search by id; returns the first match, or null when nothing matches.
	 */
	private TopologyElement getElement(List<TopologyElement> elements, String id) {
		for (TopologyElement e : elements) {
			if (e.getId().equals(id)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The Outline View for the Topology Editor.
	 */
	public class ShapesOutlinePage extends ContentOutlinePage {

		/**
		 * Create a new ShapesOutlinePage for the Topology Editor.
		 * 
		 * @param viewer
		 *            Viewer for the ContentOutline area
		 */
		public ShapesOutlinePage(EditPartViewer viewer) {
			super(viewer);
		}

		/**
		 * Create the viewer and initializes it.
		 * 
		 * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(Composite parent) {
			getViewer().createControl(parent);
			getViewer().setEditDomain(getEditDomain());
			getViewer().setEditPartFactory(
					new TopologyElementsTreeEditPartFactory());
			ContextMenuProvider cmProvider = new TopologyEditorContextMenuProvider(
					getViewer(), getActionRegistry());
			getViewer().setContextMenu(cmProvider);
			// Registering the menu under this id lets other contributions add to the outline's
			// context menu.
			getSite().registerContextMenu(
					"org.eclipse.gef.examples.shapes.outline.contextmenu",
					cmProvider, getSite().getSelectionProvider());

			// Keeps the outline selection in step with the canvas; the viewer is removed again in
			// dispose().
			getSelectionSynchronizer().addViewer(getViewer());
			getViewer().setContents(getModel());
		}

		/**
		 * Unhook the viewer from the current selectionSynchronizer and
		 * dispose the page.
		 * 
		 * @see org.eclipse.ui.part.Page#dispose()
		 */
		public void dispose() {
			getSelectionSynchronizer().removeViewer(getViewer());
			super.dispose();
		}

		/**
		 * Returns the control.
		 * 
		 * @see org.eclipse.ui.part.IPage#getControl()
		 */
		public Control getControl() {
			return getViewer().getControl();
		}
	}

	public void saveAsImage(String path, int format) {
		try {
			IFigure figure = ((AbstractGraphicalEditPart) getGraphicalViewer()
					.getRootEditPart()).getFigure();

			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Scrolls the viewport to the origin so painting starts at the top-left of the
			// diagram.
			if (figure instanceof Viewport) {
				((Viewport) figure).setViewLocation(0, 0);
			}

			// The preferred size covers the whole diagram, not only the visible area.
			Dimension size = figure.getPreferredSize();

			Image image = new Image(Display.getDefault(), size.width,
					size.height);

			GC gc = new GC(image);
			SWTGraphics graphics = new SWTGraphics(gc);

			figure.paint(graphics);

			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(fos, format);
			graphics.dispose();
			gc.dispose();
			image.dispose();
			fos.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Minimal display for the layout code. It supplies only a size, reports every label as 15
	 * wide, and ignores all other callbacks.
	 */
	class SWTKPPanel implements IDisplay {

		private int width = 0, height = 0;

		public int getX() {
			return 0;
		}

		public int getY() {
			return 0;
		}

		public int getWidth() {
			return this.width;
		}

		public int getHeight() {
			return this.height;
		}

		public void setWidth(int w) {
			this.width = w;
		}

		public void setHeight(int h) {
			this.height = h;
		}

		public void resize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void resizePanel(KPGraph g) {

		}

		public double getWidth(String label, Object font) {
			return 15;
		}

		public void errorMessage(String title, Object message) {

		}

		public void saveCursor() {
		}

		public void setWaitCursor() {

		}

		public void restoreCursor() {
		}

		public void setTitle(String title) {
		}

		public Object chooseItem(String prompt, Object[] items) {
			return null;
		}

		public void refresh() {
		}

		public void refresh(int x, int y, int width, int height) {

		}

		public void invalidate() {
		}

		public void jiggleSet(Collection<KPNode> nodes) {
		}

		public void addObject(Object component) {
		}

		public IGraphics getIGraphics() {
			return null;
		}

		public void animateFlowMain(Flow flow) {

		}

		public void animateFlow(Flow flow) {

		}
	}

	void threadedLayout(AnnealLayout l, KPGraph g) {

		new Thread() {
			public void run() {
				// Wait until any running annealing has finished
				try {
					// Polls every 100 ms until the layout's annealing flag is cleared.
					while (l.annealing) {
						sleep(100);
					}
				} catch (InterruptedException e) {

				}
				l.graph = g;
				l.doAnneal();
			}
		}.run();
	}

	@Override
	public void setLayout(int layout) {
		HashMap<String, KPNode> nodes = new HashMap<String, KPNode>();
		ArrayList<KPLink> links = new ArrayList<KPLink>();

		FigureCanvas fcanv = (FigureCanvas) getGraphicalViewer().getControl();
		Dimension size = fcanv.getViewport()
				.getSize();

		// Called before any KP graph object is created.
		KP.setAWTImpls();

		KPGraph graph = new KPGraph();

		// Minimum and maximum link strength are both 1, so every link has the same weight.
		graph.minLinkStrengthSeen = 1;
		graph.maxLinkStrengthSeen = 1;

		// Add nodes and links to the graph
		KPNode node;
		for (TopologyElement e : this.getModel().getElements()) {
			node = new KPNode(e.getId(), e.getLocation().x, e.getLocation().y,
					null);
			nodes.put(e.getId(), node);
			graph.addNode(node);
		}
		for (TopologyConnection c : this.getModel().getConnections()) {
			// Every connection endpoint is expected among getElements(), keyed by id.
			KPNode source = nodes.get(c.getSource().getId());
			KPNode target = nodes.get(c.getTarget().getId());
			KPLink link = new KPLink(source, target);
			links.add(link);
			// Each connection is added once, as a child of its source only.
			source.addChild(link, true);
		}

		// Set the size of the panel based on the viewport's size
		SWTKPPanel panel = new SWTKPPanel();
		panel.setWidth(size.width);
		panel.setHeight(size.height);
		graph.setPanel(panel);

		// Layout codes are 0 anneal, 1 circle and 2 random. Any other value leaves positions
		// unchanged but still refreshes the view and marks the editor dirty.
		if (layout == LAYOUT_ANNEAL) {
			AnnealLayout anneal = new AnnealLayout() {
				// Run the annealing through threadedLayout

				public void layout(KPGraph g) {
					threadedLayout(this, g);
				}

			};
			anneal.rand = new IRandomImpl();
			// Stops annealing after 500 bad runs, with at most 500 runs per node.
			anneal.maxBadRun = 500;
			anneal.maxRunsPerNode = 500;
			anneal.layout(graph);
		} else if (layout == LAYOUT_CIRCLE) {
			CircleLayout circle = new CircleLayout();
			circle.layout(graph);
		} else if (layout == LAYOUT_RANDOM) {
			RandomLayout random = new RandomLayout();
			random.layout(graph);
		}

		// Positions are written straight to the model, bypassing the command stack, which is why
		// setDirty() is needed below.
		for (TopologyElement e : this.getModel().getElements()) {
			KPNode n = nodes.get(e.getId());
			e.setLocation(new Point(n.getX(), n.getY()));
		}

		TopologyDiagramEditPart part = (TopologyDiagramEditPart) getGraphicalViewer()
				.getContents();
		part.refresh();
		setDirty();

	}

	
	/**
	 * Only nodes and LANs are deleted; clouds and any other element are ignored.
	 */
	public void removeElement(TopologyElement e) {
		if(this.getModel().getNodes().contains(e)
		    || this.getModel().getLans().contains(e)){
		    ElementDeleteCommand del = new ElementDeleteCommand(this.diagram,e);
		    this.getCommandStack().execute(del);
		}
	}

	public void addConnection(TopologyElement source, TopologyElement target) {
		
		HashMap<String,Object> properties = new HashMap<String,Object>();
		// Empty properties and no explicit id; the connection is created through the command
		// stack, so it can be undone.
		ConnectionCreateCommand comm = new ConnectionCreateCommand(source, diagram, TopologyConnection.SOLID_CONNECTION, null, properties);
		comm.setTarget(target);
		getCommandStack().execute(comm);
	}
}
