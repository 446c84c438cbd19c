/*
 * Holds one experiment's id, traffic, constraint and an ordered list of fragment strings behind
 * plain setters and getters. The fragment list starts empty, so addFragment can be called at once,
 * and setFragments stores the caller's list object itself, so later additions change that list.
 */
package lorvivik.projects.builder;

import java.util.ArrayList;

public class Experiment {
	private String id;
	private String traffic;
	private ArrayList<String> fragments;
	private String constraint;
	
	public Experiment() {
		this.fragments = new ArrayList<String>();
	}
	
	public void setId(String id) { this.id = id; }
	public String getId() { return this.id; }
	
	public void setTraffic(String t) { this.traffic = t; }
	public String getTraffic() { return this.traffic; }
	
	public void setFragments(ArrayList<String> fragments) { this.fragments = fragments; }
	public ArrayList<String> getFragments() { return this.fragments; }
	public void addFragment(String frag) { this.fragments.add(frag); }
	
	public void setConstraint(String constr) { this.constraint = constr; }
	public String getConstraint() { return this.constraint; }
}
