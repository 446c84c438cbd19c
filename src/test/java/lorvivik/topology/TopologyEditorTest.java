package lorvivik.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import lorvivik.topology.commands.ConnectionCreateCommand;
import lorvivik.topology.commands.ElementCreateCommand;
import lorvivik.topology.commands.ElementDeleteCommand;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The topology editor's load path and its commands, run without a workbench.
 */
class TopologyEditorTest {

	@TempDir
	Path dir;

	/**
	 * Makes an editor outside a workbench. Its shared palette is preset to an empty one, because
	 * GEF 3.2's tool entries call a JFace class that only the host fragment brings back.
	 */
	static TopologyEditor newEditor() throws ReflectiveOperationException {
		java.lang.reflect.Field palette = TopologyEditor.class.getDeclaredField("PALETTE_MODEL");
		palette.setAccessible(true);
		palette.set(null, new org.eclipse.gef.palette.PaletteRoot());
		return new TopologyEditor();
	}

	/**
	 * Returns an editor input for a file on disk, answering only what setInput asks.
	 */
	private static IFileEditorInput inputFor(Path file) {
		IFile iFile = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> m.getName().equals("getName") ? file.getFileName().toString()
						: m.getName().equals("getLocation") ? IPath.fromOSString(file.toString()) : null);
		return (IFileEditorInput) Proxy.newProxyInstance(IFileEditorInput.class.getClassLoader(),
				new Class<?>[] { IFileEditorInput.class }, (p, m, a) -> m.getName().equals("getFile") ? iFile : null);
	}

	/**
	 * A .top file with broken XML opens as an empty diagram instead of failing the editor, from the
	 * workspace or from outside it.
	 */
	@Test
	void brokenFileOpensAsEmptyDiagram() throws Exception {
		Path file = dir.resolve("broken.top");
		Files.writeString(file, "<experiment><elements>");
		TopologyEditor editor = newEditor();
		editor.setInput(inputFor(file));
		assertNotNull(editor.getModel());
		assertTrue(editor.getModel().getElements().isEmpty());
		assertEquals("broken.top", editor.getPartName());

		// The same file opened from outside the workspace (File > Open File).
		TopologyEditor outside = newEditor();
		IFileStore store = (IFileStore) Proxy.newProxyInstance(IFileStore.class.getClassLoader(),
				new Class<?>[] { IFileStore.class }, (p, m, a) -> m.getName().equals("toURI") ? file.toUri() : null);
		outside.setInput(new FileStoreEditorInput(store));
		assertNotNull(outside.getModel());
		assertEquals("broken.top", outside.getPartName());
	}

	/**
	 * Creating elements and connections, deleting an element with its connections, and undoing
	 * and redoing all of it on a command stack.
	 */
	@Test
	void commandsExecuteAndUndo() {
		TopologyDiagram d = new TopologyDiagram("net");
		CommandStack stack = new CommandStack();
		NodeElement a = new NodeElement("a"), b = new NodeElement("b");
		LanElement lan = new LanElement();
		stack.execute(new ElementCreateCommand(a, d, new Rectangle(10, 20, 30, 40)));
		stack.execute(new ElementCreateCommand(b, d, new Rectangle(100, 20, -1, -1)));
		stack.execute(new ElementCreateCommand(lan, d, new Rectangle(50, 100, 80, 20)));
		assertEquals(new Rectangle(10, 20, 30, 40), new Rectangle(a.getLocation(), a.getSize()));
		assertEquals(50, b.getSize().width); // a palette drop without a size keeps the default
		assertNotNull(lan.getId());

		ConnectionCreateCommand link = new ConnectionCreateCommand(a, d, TopologyConnection.DASHED_CONNECTION, null,
				new HashMap<String, Object>(), "l1");
		link.setTarget(b);
		stack.execute(link);
		ConnectionCreateCommand toLan = new ConnectionCreateCommand(a, d, TopologyConnection.SOLID_CONNECTION, null,
				new HashMap<String, Object>());
		toLan.setTarget(lan);
		stack.execute(toLan);
		assertEquals(2, d.getConnections().size());
		TopologyConnection l1 = a.getSourceConnections().get(0);
		assertEquals("l1", l1.getId());
		assertEquals(TopologyConnection.DASHED_CONNECTION.intValue(), l1.getLineStyle());
		assertNotNull(d.getConnections().get(1).getId());

		stack.execute(new ElementDeleteCommand(d, a));
		assertFalse(d.getNodes().contains(a));
		assertTrue(d.getConnections().isEmpty());
		assertTrue(b.getTargetConnections().isEmpty());

		stack.undo();
		assertTrue(d.getNodes().contains(a));
		assertEquals(2, d.getConnections().size());
		assertSame(l1, b.getTargetConnections().get(0));

		stack.undo();
		stack.undo();
		assertTrue(d.getConnections().isEmpty());
		stack.redo();
		assertEquals(1, d.getConnections().size());
		assertTrue(d.validateAsExperiment());
	}

	/**
	 * A connection needs two different ends; the stack does not run one without.
	 */
	@Test
	void connectionWithoutTwoEndsIsRefused() {
		TopologyDiagram d = new TopologyDiagram("net");
		NodeElement a = new NodeElement("a");
		d.addNode(a);
		ConnectionCreateCommand cmd = new ConnectionCreateCommand(a, d, TopologyConnection.SOLID_CONNECTION, null,
				new HashMap<String, Object>());
		assertFalse(cmd.canExecute());
		cmd.setTarget(a);
		assertFalse(cmd.canExecute());
		new CommandStack().execute(cmd);
		assertTrue(d.getConnections().isEmpty());
	}
}
