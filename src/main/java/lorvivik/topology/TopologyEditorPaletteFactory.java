/*
 * Builds the GEF palette for the topology editor. It has a Tools toolbar whose panning selection
 * tool is the default, an Elements drawer that creates computers and clouds, and a Substrates
 * drawer with LANs and two connection tools. createPalette is the only entry point and adds the
 * three containers in that order. Element entries create model objects through SimpleFactory,
 * while the connection tools use factories that only report a line-style constant as their object
 * type.
 */
package lorvivik.topology;

import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteToolbar;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;

final class TopologyEditorPaletteFactory {
	
	private static PaletteContainer createElementDrawer() {
		PaletteDrawer componentsDrawer = new PaletteDrawer("Elements");
		
		CombinedTemplateCreationEntry component;
		
		// SimpleFactory makes a new instance of the given class each time an element is created;
		// the small and large icons are loaded relative to TopologyEditor's class.
		component = new CombinedTemplateCreationEntry(
				"Computer",
				"New Computer",
				NodeElement.class,
				new SimpleFactory(NodeElement.class),
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/node16.gif"),
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/node24.gif"));
		componentsDrawer.add(component);
		
		component = new CombinedTemplateCreationEntry(
				"Cloud",
				"New Cloud",
				CloudElement.class,
				new SimpleFactory(CloudElement.class),
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/cloud16.gif"),
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/cloud24.gif"));
		componentsDrawer.add(component);
		
		return componentsDrawer;
	}
	
	private static PaletteContainer createSubstrateDrawer() {
		PaletteDrawer componentsDrawer = new PaletteDrawer("Substrates");
		
		CombinedTemplateCreationEntry component = new CombinedTemplateCreationEntry(
				"LAN", 
				"New LAN", 
				LanElement.class, 
				new SimpleFactory(LanElement.class), 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/lan16.gif"), 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/lan24.gif"));
		componentsDrawer.add(component);
		
		// getNewObject returns null, so the request from this tool carries only its object type,
		// SOLID_CONNECTION, to say which kind of connection is being drawn.
		ConnectionCreationToolEntry link = new ConnectionCreationToolEntry(
				"Link", 
				"New Link", 
				new CreationFactory() {
					@Override
					public Object getNewObject() {
						return null;
					}

					@Override
					public Object getObjectType() {
						return TopologyConnection.SOLID_CONNECTION;
					}
				}, 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/connection_s16.gif"), 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/connection_s24.gif"));
		componentsDrawer.add(link);
		
		// Built the same way as the link tool but typed DASHED_CONNECTION, which is what separates
		// cross traffic from plain links.
		ConnectionCreationToolEntry cross = new ConnectionCreationToolEntry(
				"Cross Traffic", 
				"New Cross Traffic", 
				new CreationFactory() {
					@Override
					public Object getNewObject() {
						return null;
					}

					@Override
					public Object getObjectType() {
						return TopologyConnection.DASHED_CONNECTION;
					}
				}, 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/connection_d16.gif"), 
				ImageDescriptor.createFromFile(TopologyEditor.class, "icons/connection_d24.gif"));
		componentsDrawer.add(cross);
		
		return componentsDrawer;
	}

	static PaletteRoot createPalette() {
		PaletteRoot palette = new PaletteRoot();
		palette.add(createToolsGroup(palette));
		palette.add(createElementDrawer());
		palette.add(createSubstrateDrawer());
		return palette;
	}

	private static PaletteContainer createToolsGroup(PaletteRoot palette) {
		PaletteToolbar toolbar = new PaletteToolbar("Tools");
		
		// Add a selection tool to the group
		ToolEntry tool = new PanningSelectionToolEntry();
		toolbar.add(tool);
		// Setting the selection tool as the default makes it the active tool when the palette
		// opens and the one the palette falls back to.
		palette.setDefaultEntry(tool);
		
		return toolbar;
	}

	/**
	 * Private so the class is only used through its static createPalette.
	 */
	private TopologyEditorPaletteFactory() {
		// Utility class
	}
}
