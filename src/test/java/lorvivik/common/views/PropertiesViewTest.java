package lorvivik.common.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import lorvivik.layers.web.TrafficEditor;
import lorvivik.layers.web.parts.TrafficElementEditPart;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Properties view fed with selections of traffic editors, run without a workbench.
 */
class PropertiesViewTest {

	@TempDir
	Path dir;

	/**
	 * Opens a traffic editor on a file of a new project folder that holds one server and a
	 * topology of one computer.
	 */
	private TrafficEditor editor(String project, String node) throws Exception {
		Path folder = Files.createDirectories(dir.resolve(project));
		Files.writeString(folder.resolve(project + ".top"), "<experiment><elements><computer><name>" + node
				+ "</name></computer></elements></experiment>");
		Path tfc = Files.writeString(folder.resolve("web.tfc"), "<traffic><server id=\"web\"/></traffic>");
		IProject p = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(o, m, a) -> m.getName().equals("getLocationURI") ? folder.toUri() : null);
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(o, m, a) -> m.getName().equals("getName") ? "web.tfc"
						: m.getName().equals("getLocation") ? IPath.fromOSString(tfc.toString())
						: m.getName().equals("getProject") ? p : null);
		IFileEditorInput input = (IFileEditorInput) Proxy.newProxyInstance(IFileEditorInput.class.getClassLoader(),
				new Class<?>[] { IFileEditorInput.class }, (o, m, a) -> m.getName().equals("getFile") ? file : null);
		// An empty palette, as GEF 3.2's tool entries call a JFace class that only the host fragment brings back.
		TrafficEditor editor = new TrafficEditor() {
			protected PaletteRoot getPaletteRoot() {
				return new PaletteRoot();
			}
		};
		Method setInput = TrafficEditor.class.getDeclaredMethod("setInput", IEditorInput.class);
		setInput.setAccessible(true);
		setInput.invoke(editor, input);
		return editor;
	}

	/**
	 * A server selected right after switching from an editor of another project lists the
	 * computers of its own project for mapping.
	 */
	@Test
	void serverOfAnotherProjectListsItsOwnNodes() throws Exception {
		Shell shell = new Shell();
		PropertiesView view = new PropertiesView();
		Field root = PropertiesView.class.getDeclaredField("rootComposite");
		root.setAccessible(true);
		root.set(view, shell);
		TrafficEditor a = editor("a", "n1");
		TrafficEditor b = editor("b", "m1");

		view.selectionChanged(a, StructuredSelection.EMPTY);
		TrafficElementEditPart part = new TrafficElementEditPart();
		part.setModel(b.getModel().getServers().get(0));
		view.selectionChanged(b, new StructuredSelection(part));

		Field nodeList = PropertiesView.class.getDeclaredField("nodeList");
		nodeList.setAccessible(true);
		assertArrayEquals(new String[] { "b.top:m1" }, ((List) nodeList.get(view)).getItems());
		shell.dispose();
	}
}
