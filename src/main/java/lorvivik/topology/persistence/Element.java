/*
 * Wraps one Computer, which stays null under the empty constructor until setComputer is called.
 */
package lorvivik.topology.persistence;

public class Element {
	// attributes
	private Computer computer;

	// constructors
	public Element(){}
	public Element(Computer computer){
		this.computer = computer;
	}

	// methods
	public void setComputer(Computer c) { this.computer = c; }
	public Computer getComputer() { return this.computer; }

}
