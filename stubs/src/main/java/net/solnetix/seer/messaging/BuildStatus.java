// Stand-in for the SEER build status (net.solnetix.seer.messaging.BuildStatus), written from its callers.
package net.solnetix.seer.messaging;

/**
 * The service's answer to a group build.
 */
public class BuildStatus implements Messenger.MessageObject {

	/** The built group. */
	private String groupname;

	/**
	 * Creates the status of one group.
	 *
	 * @param groupname the built group
	 */
	public BuildStatus(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * Returns the built group's name.
	 *
	 * @return the group name
	 */
	public String getGroupname() {
		return groupname;
	}

	/**
	 * Describes the status.
	 *
	 * @return a short text
	 */
	@Override
	public String toString() {
		return "BuildStatus[" + groupname + "]";
	}
}
