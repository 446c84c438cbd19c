// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): random source.
package edu.calvevio.ikcap.KP;

import java.util.Random;

/**
 * Source of random numbers used by the layouts, backed by java.util.Random.
 */
public class IRandomImpl {

	/**
	 * The underlying generator.
	 */
	private final Random random = new Random();

	/**
	 * Returns a uniformly distributed value in [0, 1).
	 *
	 * @return the next value
	 */
	public double nextDouble() {
		return random.nextDouble();
	}

	/**
	 * Returns a uniformly distributed value in [0, bound).
	 *
	 * @param bound the exclusive upper bound, positive
	 * @return the next value
	 */
	public int nextInt(int bound) {
		return random.nextInt(bound);
	}
}
