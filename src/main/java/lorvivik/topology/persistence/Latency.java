/*
 * Holds a time and a kind as two strings; the no-argument constructor leaves both null until the
 * setters fill them.
 */
package lorvivik.topology.persistence;

public class Latency {
	// attributes
	private String time;
	private String kind;

	// constructors
	public Latency(){}
	public Latency(String time, String kind){
		this.time = time;
		this.kind = kind;
	}

	// methods
	public void setTime(String time) { this.time = time; }
	public String getTime() { return time; }
	public void setKind(String kind) { this.kind = kind; }
	public String getKind() { return kind; }

}
