// Stand-in for the SEER messaging client interface (net.solnetix.seer.messaging.Messenger), written from its callers.
package net.solnetix.seer.messaging;

import java.util.List;

/**
 * A client of the experiment's messaging service: it joins groups, builds node groups, sends
 * messages and hands over the messages addressed to it.
 */
public interface Messenger {

	/**
	 * Anything a messenger hands out from {@link #nextMessage}: messages, delivery status and build
	 * status.
	 */
	public interface MessageObject {
	}

	/**
	 * Joins a group and listens on the dock of the same name, so messages sent to either reach this
	 * client.
	 *
	 * @param group the group (and dock) name
	 * @param caller the name of the joining part of the client
	 * @throws MessagingException if the request cannot be sent
	 */
	void join(String group, String caller) throws MessagingException;

	/**
	 * Asks the service to form a group of nodes; a {@link BuildStatus} answers it.
	 *
	 * @param group the group name
	 * @param nodes the node names of the group
	 * @throws MessagingException if the request cannot be sent
	 */
	void build(String group, List<String> nodes) throws MessagingException;

	/**
	 * Sends a message to its destination groups and docks.
	 *
	 * @param msg the message
	 * @param requests delivery requests (acknowledgements wanted); may be empty
	 * @throws MessagingException if the message cannot be sent
	 */
	void send(SEERMessage msg, DeliveryRequest[] requests) throws MessagingException;

	/**
	 * Takes the next received object of the wanted class.
	 *
	 * @param block whether to wait for one
	 * @param timeoutMs the longest wait in milliseconds
	 * @param filter the wanted class, or null for any; other objects stay queued
	 * @return the object, or null when none came in time
	 * @throws MessagingException if the connection is gone and nothing wanted is left
	 */
	MessageObject nextMessage(boolean block, int timeoutMs, Class<?> filter) throws MessagingException;
}
