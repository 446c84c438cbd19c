/*
 * Checks that an AALFile built through its setters and adders survives a round trip through its
 * text form (toString into the String constructor) and its byte form (toBytes into the byte
 * constructor), with groups, agents and events read back by key.
 */
package lorvivik.projects.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The AAL event file written to events.txt and read back.
 */
class AALFileTest {

	@Test
	void dumpThenLoadKeepsGroupsAgentsAndEvents() {
		AALFile aal = new AALFile();
		aal.setGroup("g", Arrays.asList("n1", "n2"));
		aal.setAgent("web", "apache", "g", "web-dock", new Object[0], null, null);
		aal.addEvent("web", "startServer", null);
		aal.addDelay(500);
		aal.addTriggerWait("Done", Collections.singletonMap("name", "web"));

		AALFile back = new AALFile(aal.toString());
		assertEquals(Arrays.asList("n1", "n2"), back.getGroup("g"));
		assertEquals("web-dock", back.getAgent("web").get("dock"));
		// Only the event, the delay and the trigger wait count here, so setGroup and setAgent add
		// no events.
		assertEquals(3, back.getEvents().size());
		assertEquals("startServer", back.getEvents().get(0).get("method"));
		// The delay is read back as the event at index 1, with its 500 in "timeout".
		assertEquals(500, ((Number) back.getEvents().get(1).get("timeout")).intValue());
	}

	@Test
	void triggerWaitWithKeysIsWhatTheOrchestratorPlays() {
		AALFile aal = new AALFile();
		aal.addTriggerWait("Done", Collections.singletonMap("name", "web"));
		Map event = new AALFile(aal.toBytes()).getEvents().get(0);
		assertEquals("Done", event.get("triggerWait"));
		// The trigger wait gets a timeout of 0 because none was given.
		assertEquals(0, ((Number) event.get("timeout")).intValue());
		assertEquals("web", event.get("name"));
		// Three keys means the given "name" key sits flat beside triggerWait and timeout and is
		// not nested.
		assertEquals(3, event.size());
	}
}
