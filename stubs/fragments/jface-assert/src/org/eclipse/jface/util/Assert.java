/*
 * Stand-in (stubs/, host gap): GEF 3.2 calls org.eclipse.jface.util.Assert, which Eclipse 4.31 no
 * longer has. This fragment on org.eclipse.jface supplies the four methods GEF calls.
 */
package org.eclipse.jface.util;

/**
 * Argument checks called by GEF 3.2; a failed check throws an {@link IllegalArgumentException}
 * or a {@link NullPointerException}, as the removed class did.
 */
public final class Assert {

	/**
	 * No instances.
	 */
	private Assert() {
	}

	/**
	 * Fails when the object is null.
	 * @param object the value to check
	 */
	public static void isNotNull(Object object) {
		isNotNull(object, "");
	}

	/**
	 * Fails when the object is null.
	 * @param object the value to check
	 * @param message what the failure says
	 */
	public static void isNotNull(Object object, String message) {
		if (object == null) {
			throw new NullPointerException("null argument: " + message);
		}
	}

	/**
	 * Fails when the expression is false.
	 * @param expression the condition to check
	 * @return true when it holds
	 */
	public static boolean isTrue(boolean expression) {
		return isTrue(expression, "");
	}

	/**
	 * Fails when the expression is false.
	 * @param expression the condition to check
	 * @param message what the failure says
	 * @return true when it holds
	 */
	public static boolean isTrue(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException("assertion failed: " + message);
		}
		return expression;
	}
}
