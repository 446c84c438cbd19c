package lorvivik.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorvivik.constraints.merge.persistence.CommonElements;
import lorvivik.constraints.merge.persistence.MergeConstraintsPersistence;
import lorvivik.constraints.testbed.persistence.Cloud;
import lorvivik.constraints.testbed.persistence.Computer;
import lorvivik.constraints.testbed.persistence.Connection;
import lorvivik.constraints.testbed.persistence.Constraints;
import lorvivik.constraints.testbed.persistence.Lan;
import lorvivik.constraints.testbed.persistence.TestbedConstraintsPersistence;
import lorvivik.popup.actions.MergeAction;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.persistence.Persistence;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files behind merge, merge by name and validate (.top, .mcs, .tcs), read and written as
 * the popup actions and the constraint editor do.
 */
class ConstraintFilesTest {
	@TempDir
	Path dir;

	/**
	 * A new (empty) constraint file loads with empty lists; one row of each kind survives a save
	 * and a load.
	 */
	@Test
	void testbedConstraintsSavedAndLoaded() throws IOException {
		String tcs = dir.resolve("c.tcs").toString();
		Files.writeString(Path.of(tcs), "<constraints/>");
		Constraints constraints = TestbedConstraintsPersistence.load(tcs);
		assertTrue(constraints.getComputers().isEmpty() && constraints.getClouds().isEmpty());
		constraints.addComputer(new Computer("pc3000", 4, "2", "any"));
		constraints.addConnection(new Connection(100, 2, 3));
		constraints.addLan(new Lan("a", "b", "vlan"));
		constraints.addCloud(new Cloud("cl", "west", 5));
		TestbedConstraintsPersistence.export(constraints, tcs);
		Constraints loaded = TestbedConstraintsPersistence.load(tcs);
		Computer computer = loaded.getComputers().get(0);
		assertEquals("pc3000 4 2 any", computer.getType() + " " + computer.getMax() + " " + computer.getFanOut() + " " + computer.getRealize());
		Connection connection = loaded.getConnections().get(0);
		assertEquals("100 2 3", connection.getType() + " " + connection.getMax() + " " + connection.getFanOut());
		Lan lan = loaded.getLans().get(0);
		assertEquals("a b vlan", lan.getSrc() + " " + lan.getDest() + " " + lan.getMethod());
		Cloud cloud = loaded.getClouds().get(0);
		assertEquals("cl west 5", cloud.getPrefix() + " " + cloud.getLocation() + " " + cloud.getFactor());
		assertNull(TestbedConstraintsPersistence.load(dir.resolve("missing.tcs").toString()));
	}

	/**
	 * Validation: a type limited to one node, two nodes of that type (in another case) in the
	 * topology file.
	 */
	@Test
	void hardwareTypeOverItsMaximum() throws IOException {
		String tcs = dir.resolve("v.tcs").toString();
		Files.writeString(Path.of(tcs), "<constraints><computer type=\"pc3000\" max=\"1\"/></constraints>");
		Computer computer = TestbedConstraintsPersistence.load(tcs).getComputers().get(0);
		TopologyDiagram diagram = new TopologyDiagram("v");
		for (String id : new String[] { "a", "b", "c" }) {
			NodeElement node = new NodeElement(id);
			node.setNodeProperty(NodeElement.HARDWARE_PROP, id.equals("c") ? "pc850" : "PC3000");
			diagram.addNode(node);
		}
		int count = 0;
		for (NodeElement node : reload(diagram, "v.top").getNodes()) {
			String type = (String) node.getNodeProperty(NodeElement.HARDWARE_PROP);
			count += computer.getType().equalsIgnoreCase(type) ? 1 : 0;
		}
		assertEquals(2, count);
		assertTrue(count > computer.getMax());
	}

	/**
	 * Merge by name with a .mcs naming b.top's x the same as a.top's n2: the two become one node.
	 * A plain merge keeps both files' nodes apart.
	 */
	@Test
	void mergeAndMergeByNameWithCommonNode() throws IOException {
		String mcs = dir.resolve("m.mcs").toString();
		Files.writeString(Path.of(mcs), "<constraints><common type=\"node\"><element file=\"a.top\" name=\"n2\"/>"
				+ "<element file=\"b.top\" name=\"x\"/></common></constraints>");
		CommonElements ce = MergeConstraintsPersistence.load(mcs).getCommonElementsList().get(0);
		assertEquals("node", ce.getType());
		assertNull(ce.getElementNameByFile("c.top"));
		TopologyDiagram a = reload(pair("n1", "n2"), "a.top");
		TopologyDiagram b = reload(pair("x", "y"), "b.top");
		b.getNodeById(ce.getElements().get(1).getName()).setId(ce.getElementNameByFile("a.top"));
		a.mergeByNodeName(b);
		assertEquals(Set.of("n1", "n2", "y", "n1-n2", "n2-y"), names(reload(a, "ab.top")));

		TopologyDiagram merged = reload(pair("n1", "n2"), "a.top");
		merged.merge(reload(pair("n1", "n2"), "a2.top"));
		assertEquals(4, reload(merged, "aa.top").getNodes().size());
	}

	/**
	 * The constraint editor shows a node's saved prefix, is dirty after a change of the prefix
	 * alone and saves it, and empties the file when every row is deleted.
	 */
	@Test
	void constraintEditorSavesPrefixAndEmptyForm() throws IOException {
		Path tcs = dir.resolve("e.tcs");
		Files.writeString(tcs, "<constraints><computer type=\"pc3000\" max=\"4\" fanout=\"2\" realize=\"any\"/></constraints>");
		TestbedConstraintEditor editor = new TestbedConstraintEditor();
		editor.setInput(stub(IFileEditorInput.class, "getFile", file(tcs)));
		Shell shell = new Shell(Display.getDefault());
		editor.createPartControl(shell);
		Composite root = (Composite) ((ScrolledComposite) shell.getChildren()[0]).getContent();
		Control[] row = ((Composite) root.getChildren()[1]).getChildren();
		Combo prefix = (Combo) row[2];
		assertEquals("pc3000", prefix.getText());
		assertFalse(editor.isDirty());
		prefix.setText("pc850");
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertEquals("pc850", TestbedConstraintsPersistence.load(tcs.toString()).getComputers().get(0).getType());
		row[9].notifyListeners(SWT.Selection, new Event());
		editor.doSave(null);
		assertTrue(TestbedConstraintsPersistence.load(tcs.toString()).getComputers().isEmpty());
		shell.dispose();
	}

	/**
	 * Merge with one topology file and a file without an extension shows the error for too few
	 * topology files.
	 */
	@Test
	void mergeOfOneTopologyAndAFileWithoutExtension() {
		Shell shell = new Shell(Display.getDefault());
		MergeAction action = new MergeAction();
		action.setActivePart(null, stub(IWorkbenchPart.class, "getSite", stub(IWorkbenchPartSite.class, "getShell", shell)));
		action.selectionChanged(null, new StructuredSelection(new Object[] { file(dir.resolve("a.top")), file(dir.resolve("notes")) }));
		String[] shown = new String[1];
		shell.getDisplay().asyncExec(() -> {
			for (Shell s : shell.getDisplay().getShells()) {
				if (s.getData() instanceof MessageDialog) {
					shown[0] = s.getText();
					((MessageDialog) s.getData()).close();
				}
			}
		});
		action.run(null);
		assertEquals("Error", shown[0]);
		shell.dispose();
	}

	/**
	 * Returns a workspace file stand-in for a file on disk.
	 */
	private static IFile file(Path path) {
		String name = path.getFileName().toString();
		return stub(IFile.class, "getName", name, "getLocation", IPath.fromOSString(path.toString()), "getFileExtension",
				name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null);
	}

	/**
	 * Returns a stand-in of the interface that answers the named methods with the values given
	 * after them, and any other with null.
	 */
	private static <T> T stub(Class<T> type, Object... answers) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < answers.length; i += 2) {
			map.put(answers[i], answers[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> map.get(m.getName())));
	}

	/**
	 * Returns a diagram of two linked nodes.
	 */
	private static TopologyDiagram pair(String first, String second) {
		TopologyDiagram diagram = new TopologyDiagram(null);
		NodeElement a = new NodeElement(first), b = new NodeElement(second);
		diagram.addNode(a);
		diagram.addNode(b);
		diagram.addConnection(new TopologyConnection(a, b));
		return diagram;
	}

	/**
	 * Writes the diagram to a .top file of this name and reads it back.
	 */
	private TopologyDiagram reload(TopologyDiagram diagram, String name) {
		String top = dir.resolve(name).toString();
		Persistence.export(diagram, top);
		return Persistence.experimentToTopologyDiagram(Persistence.load(top), name);
	}

	/**
	 * Returns the node names and the links ("x-y", in name order) of a diagram.
	 */
	private static Set<String> names(TopologyDiagram diagram) {
		Set<String> result = new TreeSet<String>();
		for (NodeElement node : diagram.getNodes()) {
			result.add(node.getId());
			for (TopologyConnection c : node.getSourceConnections()) {
				String s = c.getSource().getId(), t = c.getTarget().getId();
				result.add(s.compareTo(t) < 0 ? s + "-" + t : t + "-" + s);
			}
		}
		return result;
	}
}
