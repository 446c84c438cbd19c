// Stand-in: replaces the topdl topology-description beans (edu.calvevio.www.topdl) that no registry serves; written from the callers in the Axis 1.x bean style.
package edu.calvevio.www.topdl;

/**
 * A bandwidth: a rate and whether it is a maximum or an average.
 */
public class CapacityType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The rate */
	private double rate;
	/** Max or average */
	private KindType kind;

	/**
	 * Makes an empty bean (arrays empty, other fields unset).
	 */
	public CapacityType() {
	}

	/**
	 * Makes a bean with all fields.
	 *
	 * @param rate the rate
	 * @param kind max or average
	 */
	public CapacityType(double rate, KindType kind) {
		this.rate = rate;
		this.kind = kind;
	}

	/**
	 * Returns the rate.
	 *
	 * @return the rate
	 */
	public double getRate() {
		return rate;
	}

	/**
	 * Sets the rate.
	 *
	 * @param rate the rate
	 */
	public void setRate(double rate) {
		this.rate = rate;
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
