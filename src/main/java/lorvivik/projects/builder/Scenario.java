/*
 * Wraps one Experiment and prints its id, its constraint and then each fragment, one per line, to
 * standard output. setExperiment must be called before print.
 */
package lorvivik.projects.builder;

public class Scenario {
	private Experiment experiment;
	
	public Scenario() {
	}
	
	public void setExperiment(Experiment expr) { this.experiment = expr; }
	public Experiment getExperiment() { return this.experiment; }
	 
	public void print() {
		System.out.println(this.experiment.getId());
		System.out.println(this.experiment.getConstraint());
		for (String frag : this.experiment.getFragments()) {
			System.out.println(frag);
		}
	}
}
