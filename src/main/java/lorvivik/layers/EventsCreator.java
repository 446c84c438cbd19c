package lorvivik.layers;

import lorvivik.projects.launch.AALFile;

/**
 * Writes the events of one layer (its groups, agents and events) into the event script of a
 * scenario run.
 */
public interface EventsCreator {

	/**
	 * Adds this layer's groups, agents and events to the script.
	 *
	 * @param eventsFile the script being built
	 */
	void create(AALFile eventsFile);
}
