package lorvivik.catalog;

import lorvivik.catalog.index.CatalogIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The catalog repositories named by the catalog settings file and their local working copies,
 * checked out or updated with the command-line client of each repository's type.
 */
public class Catalog {

	/**
	 * System property naming the catalog settings file; without it the file shipped in the
	 * plug-in (SETTINGS) is read.
	 */
	public static final String SETTINGS_PROPERTY = "lorvivik.catalog.settings";

	/**
	 * The settings file shipped in the plug-in.
	 */
	public static final String SETTINGS = "lorvivik/catalog/catalog.settings";

	/**
	 * The index file at the root of each working copy.
	 */
	public static final String INDEX_FILE = "index.xml";

	/**
	 * The repositories last read by getRepositories.
	 */
	private static List<Repository> repositories;

	/**
	 * Reads the settings file (lines "type remote local-folder", # comments) and loads the index of
	 * each working copy already there.
	 * @return the repositories, in the order of the file
	 */
	public static List<Repository> getRepositories() {
		List<Repository> list = new ArrayList<Repository>();
		String file = System.getProperty(SETTINGS_PROPERTY);
		try (InputStream in = file != null ? new FileInputStream(file) : Catalog.class.getClassLoader().getResourceAsStream(SETTINGS);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s+", 3);
				if (f.length == 3 && !f[0].startsWith("#")) {
					File dir = new File(f[2]);
					if (!dir.isAbsolute()) {
						dir = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), f[2]);
					}
					Repository r = new Repository(f[0], dir, f[1]);
					loadIndex(r);
					list.add(r);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		repositories = list;
		return list;
	}

	/**
	 * Checks out each repository whose working copy is missing and updates the others, then loads
	 * their indexes. Client output goes to System.out.
	 * @param repositories the repositories
	 */
	public static void createOrPull(List<Repository> repositories) {
		for (Repository r : repositories) {
			File dir = r.getLocalDirectory().getAbsoluteFile();
			boolean pull = dir.isDirectory();
			String remote = r.getRepository();
			String[] command;
			if (Repository.GIT.equals(r.getType())) {
				command = pull ? new String[] {"git", "pull"} : new String[] {"git", "clone", remote, dir.getName()};
			} else if (Repository.SVN.equals(r.getType())) {
				command = pull ? new String[] {"svn", "update"} : new String[] {"svn", "checkout", remote, dir.getName()};
			} else if (Repository.CVS.equals(r.getType())) {
				int slash = remote.lastIndexOf('/');
				command = pull ? new String[] {"cvs", "update", "-d"}
						: new String[] {"cvs", "-d", remote.substring(0, slash), "checkout", "-d", dir.getName(), remote.substring(slash + 1)};
			} else {
				System.out.println("Catalog: unknown repository type " + r.getType() + " of " + remote);
				continue;
			}
			if (!pull) dir.getParentFile().mkdirs();
			run(command, pull ? dir : dir.getParentFile());
			loadIndex(r);
		}
	}

	/**
	 * Returns the repository whose working copy is the given folder.
	 * @param dir a folder
	 * @return the repository, or null when dir is no working copy of the catalog
	 */
	public static Repository getRepositoryOf(File dir) {
		if (repositories == null) getRepositories();
		for (Repository r : repositories) {
			if (r.getLocalDirectory().getAbsoluteFile().equals(dir.getAbsoluteFile())) return r;
		}
		return null;
	}

	/**
	 * Gives the repository the index of its working copy, or an empty one when it has none.
	 */
	private static void loadIndex(Repository r) {
		File file = new File(r.getLocalDirectory(), INDEX_FILE);
		CatalogIndex index = file.isFile() ? CatalogIndex.load(file.getPath()) : null;
		r.setIndex(index != null ? index : new CatalogIndex());
	}

	/**
	 * Runs a version-control client in a folder and waits for it, copying its output to System.out.
	 */
	private static void run(String[] command, File dir) {
		try {
			Process proc = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = out.readLine()) != null) {
				System.out.println(line);
			}
			if (proc.waitFor() != 0) {
				System.out.println("Catalog: " + String.join(" ", command) + " failed in " + dir);
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
