package lorvivik.projects.builder.topo;

/*
 * This is the root object for the mapping file
 * */

public class Topo {
	/**
	 * Experiment name and constraint file, filled in when the mapping file is unmarshalled into a
	 * Topo.
	 */
	private String experiment;
	private String constraint;
	
	public Topo() {
	}
	
	public void setExperiment(String name) { this.experiment = name; }
	public String getExperiment() { return this.experiment; }

	public void setConstraint(String file) { this.constraint = file; }
	public String getConstraint() { return this.constraint; }
}
