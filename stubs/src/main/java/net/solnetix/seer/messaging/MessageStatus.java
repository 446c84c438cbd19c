// Stand-in for the SEER message status (net.solnetix.seer.messaging.MessageStatus), written from its callers.
package net.solnetix.seer.messaging;

/**
 * A delivery or processing report of the service about a sent message.
 */
public class MessageStatus implements Messenger.MessageObject {

	/** The report. */
	private String status;

	/**
	 * Creates a status.
	 *
	 * @param status the report
	 */
	public MessageStatus(String status) {
		this.status = status;
	}

	/**
	 * Describes the status.
	 *
	 * @return the report
	 */
	@Override
	public String toString() {
		return "MessageStatus[" + status + "]";
	}
}
