// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A delay: a time and whether it is a maximum or an average.
 */
public class LatencyType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The time */
	private double time;
	/** Max or average */
	private KindType kind;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public LatencyType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param time the time
	 * @param kind max or average
	 */
	public LatencyType(double time, KindType kind) {
		this.time = time;
		this.kind = kind;
	}

	/**
	 * Returns the time.
	 *
	 * @return the time
	 */
	public double getTime() {
		return time;
	}

	/**
	 * Sets the time.
	 *
	 * @param time the time
	 */
	public void setTime(double time) {
		this.time = time;
	}

	/**
	 * Returns max or average.
	 *
	 * @return max or average
	 */
	public KindType getKind() {
		return kind;
	}

	/**
	 * Sets max or average.
	 *
	 * @param kind max or average
	 */
	public void setKind(KindType kind) {
		this.kind = kind;
	}
}
