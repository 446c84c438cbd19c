/*
 * Keeps a scenario as a nested map that is dumped to and loaded from YAML. It has three top-level
 * keys: groups (name to node list), agents (name to settings map) and events (an ordered list of
 * maps). The no-argument constructor puts empty collections into top. The other constructors take
 * a map or YAML and let parseTop pick the three collections out of it. In both cases the fields
 * and top share the same objects, so setGroup, setAgent and the add methods change what toBytes
 * dumps. If a key is absent, its field is null. Events are method calls, delays or trigger waits,
 * and Orchestrator runs them in list order.
 */
package lorvivik.projects.launch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solnetix.seer.messaging.yaml;

/**
 * Represents and AAL file in something resembling the appropriate format
 * */
public class AALFile {
	Map top;
	Map<String, List> groups;
	Map<String, Map> agents;
	List<Map> events;
	
	public AALFile() {
		this.top = new HashMap();
		this.groups = new HashMap<String, List>();
		this.agents = new HashMap<String, Map>();
		this.events = new ArrayList<Map>();
		
		// The same collection objects go into top, so later edits through the fields show up in
		// the dumped YAML without rebuilding top.
		this.top.put("groups", this.groups);
		this.top.put("agents", this.agents);
		this.top.put("events", this.events);
	}
	
	public AALFile(Map obj) {
		this.top = obj;
		parseTop();
	}
	
	public AALFile(String str) {
		// The loaded document must be a YAML mapping at the top level, or the cast throws
		// ClassCastException.
		this.top = (Map) yaml.load(str);
		parseTop();
	}
	
	public AALFile(byte[] data) {
		this.top = (Map) yaml.load(data);
		parseTop();
	} 
	
	public String toString() {
		// The bytes are turned into text with the platform default charset.
		return new String(toBytes());
	}
	
	public byte[] toBytes() {
		return yaml.dump(this.top);
	}
	
	/**
	 * Pulls common elements out of the overall map
	 * */
	protected void parseTop() {
		this.groups = (Map<String, List>) this.top.get("groups");
		this.agents = (Map<String, Map>) this.top.get("agents");
		this.events = (List<Map>) this.top.get("events");
	}
	
	public void setGroup(String name, List<String> nodes) {
		this.groups.put(name, nodes);
	}
	
	/**
	 * tardata and path are stored only when they are non-null. If both are given,
	 * Orchestrator.loadAgents sends only tardata.
	 */
	public void setAgent(String name, String code, String group, String dock, Object[] args, byte[] tardata, String path) {
		Map<String, Object> agent = new HashMap<String, Object>();
		agent.put("code", code);
		agent.put("group", group);
		agent.put("dock", dock);
		agent.put("args", args);
		if (tardata != null) {
			agent.put("tardata", tardata);
		}
		if (path != null) {
			agent.put("path", path);
		}
		this.agents.put(name, agent);
	}
	
	public void addEvent(String agent, String method, Map<String, Object> args) {
		Map<String, Object> call = new HashMap<String, Object>();
		call.put("agent", agent);
		call.put("method", method);
		// A null args becomes an empty map, so Orchestrator.runEvents, which skips events whose
		// args are null, still sends this call.
		if (args == null) {
			args = new HashMap<String, Object>();
		}
		call.put("args", args);
		this.events.add(call);
	}
	
	public void addDelay(long ms) {
		Map<String, Object> delay = new HashMap<String, Object>();
		// The triggerWait key is present but null, so Orchestrator treats this entry as a wait,
		// and triggerMatch never matches a null event. For example, addDelay(5000) just waits out
		// 5000 ms.
		delay.put("triggerWait", null);
		delay.put("timeout", ms);
		this.events.add(delay);
	}
	
	/**
	 * In Orchestrator.waitForTrigger, an ms of 0 or less waits with no time limit.
	 */
	public void addTriggerWait(String event, long ms) {
		Map<String, Object> trigger = new HashMap<String, Object>();
		trigger.put("triggerWait", event);
		trigger.put("timeout", ms);
		this.events.add(trigger);
	}
	
	/**
	 * Adds a trigger wait event that will match any keys found in otherkeys
	 * in addition to the event type.
	 * */
	public void addTriggerWait(String event, Map<String, String> otherKeys) {
		// otherKeys is copied, so later changes to the caller's map are not seen. A timeout of 0
		// waits for the trigger without limit.
		Map<String, Object> trigger = new HashMap<String, Object>(otherKeys);
		trigger.put("triggerWait", event);
		trigger.put("timeout", 0L);
		this.events.add(trigger);
	}
	
	public Collection<String> getGroups() { return this.groups.keySet(); }
	public List<String> getGroup(String name) { return this.groups.get(name); }
	
	public Collection<String> getAgents() { return this.agents.keySet(); }
	public Map<String, Object> getAgent(String name) { return this.agents.get(name); }
	
	public List<Map> getEvents() { return this.events; }
}
