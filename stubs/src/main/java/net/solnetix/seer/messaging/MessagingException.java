// Stand-in for the SEER messaging exception (net.solnetix.seer.messaging.MessagingException), written from its callers.
package net.solnetix.seer.messaging;

/**
 * A failure of the messaging service or of the connection to it.
 */
public class MessagingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message what failed
	 */
	public MessagingException(String message) {
		super(message);
	}
}
