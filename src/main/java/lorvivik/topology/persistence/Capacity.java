/*
 * Holds a rate and a kind as two strings; the no-argument constructor leaves both null until the
 * setters fill them.
 */
package lorvivik.topology.persistence;

public class Capacity {
	// attributes
	private String rate;
	private String kind;

	// constructors
	public Capacity(){}
	public Capacity(String rate, String kind){
		this.rate = rate;
		this.kind = kind;
	}

	// methods
	public void setRate(String rate) { this.rate = rate; }
	public String getRate() { return rate; }
	public void setKind(String kind) { this.kind = kind; }
	public String getKind() { return kind; }

}
