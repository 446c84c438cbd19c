package lorvivik.projects.launch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.internal.console.ConsoleManager;

/**
 * Test plumbing for the launch code outside a workbench: a console plug-in whose manager keeps
 * consoles in a list, and project, folder and file handles over a directory.
 */
final class Headless {

	/**
	 * Makes {@code EworkbenchUtilities.getConsole()} work without OSGi.
	 */
	static synchronized void console() throws Exception {
		if (ConsolePlugin.getDefault() != null)
			return;
		ConsolePlugin plugin = new ConsolePlugin();
		final List<IConsole> consoles = new ArrayList<IConsole>();
		Field f = ConsolePlugin.class.getDeclaredField("fConsoleManager");
		f.setAccessible(true);
		f.set(plugin, new ConsoleManager() {
			public void addConsoles(IConsole[] c) {
				consoles.addAll(Arrays.asList(c));
			}

			public IConsole[] getConsoles() {
				return consoles.toArray(new IConsole[0]);
			}

			public void warnOfContentChange(IConsole console) {
			}
		});
	}

	/**
	 * A handle of a project, folder or file at a directory-relative path.
	 *
	 * @param type IProject, IFolder or IFile
	 * @param dir the project directory
	 * @param rel the path in the project ("" for the project)
	 */
	static <T> T handle(Class<T> type, final java.nio.file.Path dir, final String rel) {
		final java.nio.file.Path abs = rel.isEmpty() ? dir : dir.resolve(rel);
		InvocationHandler h = (proxy, m, a) -> {
			switch (m.getName()) {
			case "getFile":
				return handle(IFile.class, dir, rel.isEmpty() ? (String) a[0] : rel + "/" + a[0]);
			case "getFolder":
				return handle(IFolder.class, dir, rel.isEmpty() ? (String) a[0] : rel + "/" + a[0]);
			case "exists":
				return Files.exists(abs);
			case "getLocation":
			case "getRawLocation":
				return new Path(abs.toString());
			case "getName":
				return abs.getFileName().toString();
			case "getProjectRelativePath":
				return new Path(rel);
			case "getFullPath":
				return new Path("/p/" + rel);
			case "hashCode":
				return abs.hashCode();
			case "equals":
				return proxy == a[0];
			case "toString":
				return abs.toString();
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		};
		return type.cast(Proxy.newProxyInstance(Headless.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	/**
	 * A project handle over a directory.
	 */
	static IProject project(java.nio.file.Path dir) {
		return handle(IProject.class, dir, "");
	}
}
