package lorvivik.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorvivik.catalog.index.CatalogIndex;
import lorvivik.catalog.index.Item;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Catalog repositories: index files, and working copies of a local git repository made here.
 */
class CatalogTest {
	@TempDir
	Path dir;

	/**
	 * Forgets the settings file the test named.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty(Catalog.SETTINGS_PROPERTY);
	}

	/**
	 * An index of the given files of remote repository repo, each with a descriptor and a meta.
	 */
	private static String index(String repo, String... paths) {
		StringBuilder s = new StringBuilder("<catalog>\n");
		for (String p : paths) {
			s.append("<item repository=\"" + repo + "\" repoType=\"git\" path=\"" + p + "\" type=\"topology\">"
					+ "<descriptor>Ring of five nodes</descriptor><meta>author: jane</meta></item>\n");
		}
		return s.append("</catalog>\n").toString();
	}

	/**
	 * Items are found by path and repository together, with their descriptors and metadata.
	 */
	@Test
	void loadsIndexAndFindsItems() throws IOException {
		Path file = dir.resolve("index.xml");
		Files.writeString(file, index("/srv/a.git", "tops/ring.top", "b.tfc"));
		CatalogIndex index = CatalogIndex.load(file.toString());
		Item item = index.findItem("tops/ring.top", "/srv/a.git");
		assertEquals("topology git", item.getType() + " " + item.getRepoType());
		assertTrue(item.searchDescriptors("five") && item.searchMeta("JANE"));
		assertNull(index.findItem("tops/ring.top", "/srv/other.git"));
		assertNull(index.findItem("ring.top", "/srv/a.git"));
	}

	/**
	 * The first update clones the repository named in the settings and loads its index, the
	 * second pulls a new commit; the working copy, not its subfolders, maps to the repository.
	 */
	@Test
	void clonesThenPulls() throws Exception {
		Path origin = Files.createDirectories(dir.resolve("origin"));
		git(origin, "init", "-q");
		Files.writeString(origin.resolve("ring.top"), "<experiment/>");
		Files.writeString(origin.resolve("index.xml"), index(origin.toString(), "ring.top"));
		git(origin, "add", ".");
		git(origin, "commit", "-q", "-m", "one");
		Path settings = dir.resolve("catalog.settings");
		File wc = dir.resolve("copies/parts").toFile();
		Files.writeString(settings, "# test\ngit " + origin + " " + wc + "\n");
		System.setProperty(Catalog.SETTINGS_PROPERTY, settings.toString());

		List<Repository> repositories = Catalog.getRepositories();
		Catalog.createOrPull(repositories);
		Repository repository = repositories.get(0);
		assertTrue(new File(wc, "ring.top").isFile());
		assertNotNull(repository.getIndex().findItem("ring.top", origin.toString()));

		Files.writeString(origin.resolve("star.top"), "<experiment/>");
		Files.writeString(origin.resolve("index.xml"), index(origin.toString(), "ring.top", "star.top"));
		git(origin, "add", ".");
		git(origin, "commit", "-q", "-m", "two");
		Catalog.createOrPull(repositories);
		assertTrue(new File(wc, "star.top").isFile());
		assertNotNull(repository.getIndex().findItem("star.top", origin.toString()));

		assertSame(repository, Catalog.getRepositoryOf(wc));
		assertNull(Catalog.getRepositoryOf(wc.getParentFile()));
		assertFalse(Catalog.getRepositoryOf(wc).getIndex().getItems().isEmpty());
	}

	/**
	 * The Catalog view searches by a type typed into its combo as by a picked one: "File Name"
	 * with keyword "ring" keeps ring.top alone.
	 */
	@Test
	void searchesByTypedType() throws Exception {
		Path wc = Files.createDirectories(dir.resolve("parts"));
		Files.writeString(wc.resolve("ring.top"), "<experiment/>");
		Files.writeString(wc.resolve("star.top"), "<experiment/>");
		Files.writeString(wc.resolve("index.xml"), index("/srv/a.git", "ring.top", "star.top"));
		Path settings = Files.writeString(dir.resolve("catalog.settings"), "git /srv/a.git " + wc + "\n");
		System.setProperty(Catalog.SETTINGS_PROPERTY, settings.toString());
		Catalog.getRepositories();
		Shell shell = new Shell();
		CatalogViewPart view = new CatalogViewPart();
		view.init(proxy(IViewSite.class, proxy(IWorkbenchWindow.class, proxy(ISelectionService.class, null))));
		view.createPartControl(shell);
		view.selectionChanged(new CatalogNavigatorViewPart(), new StructuredSelection(wc.toFile()));

		Control[] bar = ((Composite) shell.getChildren()[0]).getChildren();
		((Text) bar[0]).setText("ring");
		((Combo) bar[1]).setText("File Name");
		bar[2].notifyListeners(SWT.Selection, new Event());
		Table table = (Table) shell.getChildren()[1];
		assertEquals(1, table.getItemCount());
		assertEquals("ring.top", table.getItem(0).getText());
		shell.dispose();
	}

	/**
	 * Returns an object of the interface whose methods return the value where its type fits, else
	 * null.
	 */
	private static <T> T proxy(Class<T> type, Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType().isInstance(value) ? value : null));
	}

	/**
	 * Runs git with a fixed identity in a folder and waits for it.
	 */
	private static void git(Path in, String... args) throws Exception {
		String[] command = new String[args.length + 5];
		System.arraycopy(new String[] {"git", "-c", "user.name=t", "-c", "user.email=t@example.org"}, 0, command, 0, 5);
		System.arraycopy(args, 0, command, 5, args.length);
		assertEquals(0, new ProcessBuilder(command).directory(in.toFile()).inheritIO().start().waitFor());
	}
}
