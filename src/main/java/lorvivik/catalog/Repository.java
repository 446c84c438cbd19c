/*
 * Groups one catalogued repository's type, local checkout directory and remote repository string
 * with the CatalogIndex that setIndex attaches after construction.
 */
package lorvivik.catalog;

import lorvivik.catalog.index.CatalogIndex;

import java.io.File;

public class Repository {
	
	public static String SVN = "svn";
	public static String CVS = "cvs";
	public static String GIT = "git";
	
	private String type;
	private File localDir;
	private String repository;
	
	/**
	 * Stays null until setIndex is called, so getIndex returns null before then.
	 */
	private CatalogIndex index;
	
	
	public Repository(String type, File localDir, String repository) {
		this.type = type;
		this.localDir = localDir;
		this.repository = repository;
	}
	
	
	public String getType() { return type; }

	public File getLocalDirectory() { return localDir; }
	
	public String getRepository() { return repository; }
	
	public void setIndex(CatalogIndex index) {
		this.index = index;
	}
	
	
	public CatalogIndex getIndex() { return index; }
	
}
