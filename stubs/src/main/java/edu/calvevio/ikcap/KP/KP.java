// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): library settings.
package edu.calvevio.ikcap.KP;

/**
 * Library-wide settings of the graph-layout library. The layouts take their default source of
 * random numbers from here.
 */
public class KP {

	/**
	 * Source of random numbers for layouts that are given none; installed by setAWTImpls.
	 */
	private static IRandomImpl random;

	/**
	 * Installs the default helper implementations (the random source). Callers invoke it before
	 * creating graph objects.
	 */
	public static void setAWTImpls() {
		random = new IRandomImpl();
	}

	/**
	 * Returns the installed random source, installing the defaults first when none is set.
	 *
	 * @return the library's random source
	 */
	public static IRandomImpl getRandom() {
		if (random == null) {
			setAWTImpls();
		}
		return random;
	}

	/**
	 * Holds only static members.
	 */
	private KP() {
	}
}
