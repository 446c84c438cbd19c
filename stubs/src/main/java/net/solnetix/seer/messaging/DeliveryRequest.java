// Stand-in for the SEER delivery request (net.solnetix.seer.messaging.DeliveryRequest), written from its callers.
package net.solnetix.seer.messaging;

/**
 * A wish about how a sent message is delivered; the callers send none.
 */
public class DeliveryRequest {

	/** The kind of request, e.g. "ack". */
	private String kind;

	/**
	 * Creates a request.
	 *
	 * @param kind the kind of request
	 */
	public DeliveryRequest(String kind) {
		this.kind = kind;
	}

	/**
	 * Returns the kind of request.
	 *
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}
}
