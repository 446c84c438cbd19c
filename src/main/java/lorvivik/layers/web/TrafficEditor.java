package lorvivik.layers.web;

import lorvivik.Activator;
import lorvivik.common.editor.CommonGraphicalEditor;
import lorvivik.layers.web.model.TrafficConnection;
import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;
import lorvivik.layers.web.model.WebClient;
import lorvivik.layers.web.model.WebServer;
import lorvivik.layers.web.parts.TrafficElementsEditPartFactory;
import lorvivik.layers.web.persistence.Attribute;
import lorvivik.layers.web.persistence.Client;
import lorvivik.layers.web.persistence.Connection;
import lorvivik.layers.web.persistence.Persistence;
import lorvivik.layers.web.persistence.Server;
import lorvivik.layers.web.persistence.Traffic;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteToolbar;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Graphical editor of web-traffic layer files (.tfc): web servers and clients joined by
 * connections. Their node mapping, sizes and intervals are edited in the Properties view. The file
 * is read and written with the layer's Persistence class.
 */
public class TrafficEditor extends CommonGraphicalEditor {

	/**
	 * ID of the editor defined in the plugin.xml.
	 */
	public static final String ID = "lorvivik.layers.web.TrafficEditor";

	/**
	 * The diagram edited, built in setInput.
	 */
	private TrafficDiagram diagram;

	/**
	 * Set for changes made outside the command stack (Properties view edits).
	 */
	private boolean markedDirty = false;

	/**
	 * This editor's palette, built on first use.
	 */
	private PaletteRoot palette;

	/**
	 * Class constructor. Sets up the edit domain and its command stack.
	 */
	public TrafficEditor() {
		setEditDomain(new DefaultEditDomain(this));
	}

	/**
	 * Sets up the canvas: edit parts, root, keys and the Undo/Redo/Delete context menu.
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setEditPartFactory(new TrafficElementsEditPartFactory());
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
		viewer.setContextMenu(new ContextMenuProvider(viewer) {
			public void buildContextMenu(IMenuManager menu) {
				GEFActionConstants.addStandardActionGroups(menu);
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.UNDO.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.REDO.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.DELETE.getId()));
			}
		});
	}

	/**
	 * Shows the diagram and accepts palette drops.
	 */
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setContents(getModel());
		viewer.addDropTargetListener(new TemplateTransferDropTargetListener(viewer) {
			protected CreationFactory getFactory(Object template) {
				return new SimpleFactory((Class) template);
			}
		});
	}

	/**
	 * Lets palette entries be dragged onto the canvas.
	 *
	 * @return the provider
	 */
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PaletteViewerProvider(getEditDomain()) {
			protected void configurePaletteViewer(PaletteViewer viewer) {
				super.configurePaletteViewer(viewer);
				viewer.addDragSourceListener(new TemplateTransferDragSourceListener(viewer));
			}
		};
	}

	/**
	 * Returns the palette, built on first use: selection tool, then Server, Client and Connection.
	 *
	 * @return the palette
	 */
	protected PaletteRoot getPaletteRoot() {
		if (palette != null) {
			return palette;
		}
		palette = new PaletteRoot();
		PaletteToolbar toolbar = new PaletteToolbar("Tools");
		ToolEntry tool = new PanningSelectionToolEntry();
		toolbar.add(tool);
		palette.setDefaultEntry(tool);
		palette.add(toolbar);

		PaletteDrawer drawer = new PaletteDrawer("Traffic");
		drawer.add(new CombinedTemplateCreationEntry("Server", "New Web Server", WebServer.class,
				new SimpleFactory(WebServer.class), icon("server16.gif"), icon("server24.gif")));
		drawer.add(new CombinedTemplateCreationEntry("Client", "New Web Client", WebClient.class,
				new SimpleFactory(WebClient.class), icon("client16.gif"), icon("client24.gif")));
		drawer.add(new ConnectionCreationToolEntry("Connection", "New Connection", new CreationFactory() {
			public Object getNewObject() {
				return null;
			}

			public Object getObjectType() {
				return TrafficConnection.class;
			}
		}, icon("connection16.gif"), icon("connection24.gif")));
		palette.add(drawer);
		return palette;
	}

	/**
	 * Returns a palette icon of lorvivik/layers/web/icons.
	 *
	 * @param name the file name
	 * @return the descriptor
	 */
	private static ImageDescriptor icon(String name) {
		return ImageDescriptor.createFromFile(TrafficEditor.class, "icons/" + name);
	}

	/**
	 * Loads the file into a new diagram; an unreadable file gives an empty diagram.
	 *
	 * @param input a file editor input
	 */
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		IFile file = ((IFileEditorInput) input).getFile();
		this.diagram = toDiagram(Persistence.load(file.getLocation().toString()));
		setPartName(file.getName());
	}

	/**
	 * Builds a diagram from the file's beans: servers and clients with their bounds, mapping,
	 * attributes and (clients) size and interval ranges, then the connections between them.
	 *
	 * @param traffic the loaded file, or null
	 * @return the diagram, empty for null
	 */
	public static TrafficDiagram toDiagram(Traffic traffic) {
		TrafficDiagram d = new TrafficDiagram();
		if (traffic == null) {
			return d;
		}
		HashMap<String, TrafficElement> byId = new HashMap<String, TrafficElement>();
		for (Server s : traffic.getServers()) {
			WebServer server = new WebServer(s.getId());
			place(server, s);
			for (Attribute a : s.getAttributes()) {
				server.setServerProperty(a.getAttribute(), a.getValue());
			}
			d.addServer(server);
			byId.put(s.getId(), server);
		}
		for (Client c : traffic.getClients()) {
			WebClient client = new WebClient(c.getId());
			place(client, c);
			client.setSize(c.getMin(), c.getMax());
			client.setInterval(c.getLow(), c.getHigh());
			for (Attribute a : c.getAttributes()) {
				client.setClientProperty(a.getAttribute(), a.getValue());
			}
			d.addClient(client);
			byId.put(c.getId(), client);
		}
		for (Connection c : traffic.getConnections()) {
			TrafficElement source = byId.get(c.getSource());
			TrafficElement target = byId.get(c.getTarget());
			if (source != null && target != null && source != target) {
				new TrafficConnection(source, target);
			}
		}
		return d;
	}

	/**
	 * Copies bounds and node mapping of a file bean to an element; a size of 0 keeps the default.
	 *
	 * @param e the element
	 * @param s its bean
	 */
	private static void place(TrafficElement e, Server s) {
		e.setLocation(new Point(s.getLocationX(), s.getLocationY()));
		if (s.getSizeX() > 0 && s.getSizeY() > 0) {
			e.setSize(new Dimension(s.getSizeX(), s.getSizeY()));
		}
		e.setMappedNodes(new ArrayList<String>(s.getMappedNodes()));
	}

	/**
	 * Saves: the Properties view first writes its pending edits into the model, then the file is
	 * written and refreshed in the workspace. When the file cannot be written the user is told, the
	 * editor stays dirty and the monitor is canceled, so the workbench does not take it as saved.
	 *
	 * @param monitor progress monitor
	 */
	public void doSave(IProgressMonitor monitor) {
		Activator.getDefault().getEworkbenchAdapter().fireSaveModel();

		IFile file = ((IFileEditorInput) getEditorInput()).getFile();
		if (!Persistence.export(getModel(), file.getLocation().toString())) {
			MessageDialog.openError(null, "Error", "Could not write " + file.getName() + ".");
			monitor.setCanceled(true);
			return;
		}
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		this.markedDirty = false;
		getCommandStack().markSaveLocation();

		Activator.getDefault().getEworkbenchAdapter().fireModelSaved();
	}

	/**
	 * Save As is disabled.
	 */
	public void doSaveAs() {
	}

	/**
	 * Save As is disabled.
	 *
	 * @return false
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Tells whether the command stack or the Properties view changed the diagram since the save.
	 *
	 * @return true when there are unsaved changes
	 */
	public boolean isDirty() {
		return getCommandStack().isDirty() || markedDirty;
	}

	/**
	 * Announces a change of the dirty state after each command.
	 *
	 * @param event the command stack event
	 */
	public void commandStackChanged(EventObject event) {
		firePropertyChange(IEditorPart.PROP_DIRTY);
		super.commandStackChanged(event);
	}

	/**
	 * Marks a change made outside the command stack.
	 */
	public void setDirty() {
		this.markedDirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * The traffic layer has no automatic layout; elements stay where they are drawn.
	 *
	 * @param layout ignored
	 */
	public void setLayout(int layout) {
	}

	/**
	 * Returns the diagram edited.
	 *
	 * @return the model
	 */
	public TrafficDiagram getModel() {
		return this.diagram;
	}
}
