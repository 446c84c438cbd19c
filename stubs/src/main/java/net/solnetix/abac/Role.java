// Stand-in for the attribute-based credential library's Role (net.solnetix.abac); no registry serves it.
package net.solnetix.abac;

/**
 * A role: a principal ("keyid") or a principal's role ("keyid.role").
 */
public class Role {
	private final String name;

	/**
	 * A role from its text.
	 * @param name "principal" or "principal.role"
	 */
	public Role(String name) {
		this.name = name;
	}

	/** @return the role's text */
	@Override
	public String toString() {
		return name;
	}
}
