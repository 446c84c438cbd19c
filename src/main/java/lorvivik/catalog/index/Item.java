/*
 * Holds one indexed file's repository, repository type, path, icon and type strings with its
 * descriptor and meta lists, and searches those lists' values without regard to case.
 */
package lorvivik.catalog.index;

import java.util.ArrayList;

public class Item {
	
	private String repository;
	private String repotype;
	private String path;
	private String icon;	
	private String type;
	private ArrayList<Descriptor> descriptors;
	private ArrayList<Meta> metas;
	
	/**
	 * The lists start empty so a fresh item's searches return false; the strings stay null until
	 * set.
	 */
	public Item() {
		this.repository = null;
		this.repotype = null;
		this.path = null;
		this.icon = null;
		this.type = null;
		this.descriptors = new ArrayList<Descriptor>();
		this.metas = new ArrayList<Meta>();
	}
	
	
	public void setRepoType(String t) { repotype = t; }
	
	public String getRepoType(){ return repotype; }
	
	public void setRepository(String r) { repository = r; }
	
	public String getRepository() { return repository; }
	
	
	public void setPath(String p) { path = p; }
	
	public String getPath() { return path; }
	
	
	public void setIcon(String i) { icon = i; }
	
	public String getIcon() { return icon; }
	
	
	public void setType(String t) { type = t; }
	
	public String getType() { return type; }
	
	
	public void setDescriptors(ArrayList<Descriptor> d) { descriptors = d; }
	
	public ArrayList<Descriptor> getDescriptors() { return descriptors; }
	
	
	public void setMetas(ArrayList<Meta> m) { metas = m; }
	
	public ArrayList<Meta> getMetas() { return metas; }
	
	
	/**
	 * Lowercases each value and the key and returns true at the first value containing the key, so
	 * key "PDF" matches "report.pdf"; an empty list gives false.
	 */
	public boolean searchDescriptors(String key) {
		for (Descriptor d: descriptors) {
			if (d.getValue().toLowerCase().contains(key.toLowerCase())) return true;
		}
		return false;
	}
	
	
	/**
	 * Same matching as searchDescriptors, applied to the meta values.
	 */
	public boolean searchMeta(String key) {
		for (Meta m : metas) {
			if (m.getValue().toLowerCase().contains(key.toLowerCase())) return true;
		}
		return false;
	}
	
}
