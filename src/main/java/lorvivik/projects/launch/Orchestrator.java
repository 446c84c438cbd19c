/*
 * Runs an AALFile scenario over a Messenger. It joins the trigger and data groups, builds every
 * node group, loads every agent, and then walks the event list, sending method calls and blocking
 * on trigger waits. The order matters: agents are sent to groups that buildGroups has just built,
 * and events go to loaded agents. While waiting, non-trigger messages are passed to the DataSink,
 * and triggers that match nothing are kept in queued for a later wait. A cancel on the monitor, an
 * interrupt or a MessagingException ends run with a console message.
 */
package lorvivik.projects.launch;

import lorvivik.EworkbenchUtilities;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.solnetix.seer.application.MethodCall;
import net.solnetix.seer.messaging.BuildStatus;
import net.solnetix.seer.messaging.DeliveryRequest;
import net.solnetix.seer.messaging.MessageStatus;
import net.solnetix.seer.messaging.MessagingException;
import net.solnetix.seer.messaging.Messenger;
import net.solnetix.seer.messaging.SEERMessage;

import org.eclipse.core.runtime.IProgressMonitor;

public class Orchestrator implements Runnable {
	private static Logger log = Logger.getLogger(Orchestrator.class.getCanonicalName());
	
	private IProgressMonitor monitor;
	private Messenger messaging;
	private AALFile eventStream;
	private DataSink dataSink;
	private PrintStream consoleOut;
	/**
	 * List of trigger messages that we have picked up while waiting for a different trigger.
	 * (i.e. we received them out of order)
	 * 
	 * If an trigger occurs that we are waiting for, it will check here first.
	 * */
	private List<SEERMessage> queued;
	
	public Orchestrator(IProgressMonitor mon, Messenger messenger, AALFile events, DataSink sink) {
		this.monitor = mon;
		this.messaging = messenger;
		this.eventStream = events;
		this.dataSink = sink;
		queued = new ArrayList<SEERMessage>();
		try {
			// If the workbench console cannot be opened, messages go to System.err.
			this.consoleOut = new PrintStream(EworkbenchUtilities.getConsole().newMessageStream());
		} catch (Exception e) {
			this.consoleOut = System.err;
		}
	}
	
	public void run() {
		try {
			messaging.join("trigger", "orchestrator");
			messaging.join("data", "orchestrator");
		
			log.info("Building groups...");
			monitor.subTask("Building groups...");
			buildGroups();
		
			log.info("Loading agents...");
			monitor.subTask("Loading agents...");
			loadAgents();
		
			log.info("Running events...");
			monitor.subTask("Running events...");
			runEvents();
		} catch (InterruptedException e) {
			consoleOut.println("Interrupted while in orchestrator event loop");
		} catch (MessagingException me) {
			consoleOut.println("Exception in orchestrator: "+me);
			me.printStackTrace();
		}
	}
	
	/**
	 * Asks the daemon dock on every node, through the group __ALL__, to stream logs to the data
	 * group, passing level 20 and period 5.
	 */
	protected void startLogging() throws MessagingException {
		MethodCall call = new MethodCall("logStream");
		call.addArg("dstgroups", "data");
		call.addArg("level", 20);
		call.addArg("period", 5);
		SEERMessage msg = new SEERMessage();
		msg.addGroup("__ALL__");
		msg.addDock("daemon");
		msg.setData((byte) 5, call.toYaml());
		messaging.send(msg, new DeliveryRequest[0]);
	}
	
	protected void runEvents() throws MessagingException, InterruptedException {
		for (Map event : eventStream.getEvents()) {
			//check for a non method call
			if (event.containsKey("triggerWait")) {
				// Removing the two keys leaves only the extra match keys, which become
				// additionalKeys. This changes the AALFile's event map. For example, {triggerWait:
				// Done, timeout: 0, node: n1} waits for event Done with node n1.
				String eventName = (String) event.remove("triggerWait");
				long timeout = ((Number) event.remove("timeout")).longValue();
				
				// The returned message is ignored, so a wait that times out just moves on to the
				// next event.
				waitForTrigger(eventName, event, timeout);
				
				continue;
			}
			
			String method = (String) event.get("method");
			Map argset = (Map) event.get("args");
			if (method != null && argset != null) {
				log.log(Level.INFO, "Sending {0}", method);
				MethodCall call = new MethodCall(method);
				Set<Map.Entry<String,Object>> args = argset.entrySet();
				for (Map.Entry<String, Object> arg : args) {
					call.addArg(arg.getKey(), arg.getValue());
				}

				// The event's agent name picks the agent, and that agent's group and dock address
				// the message.
				Map agent = eventStream.getAgent((String) event.get("agent"));

				SEERMessage msg = new SEERMessage();
				msg.addGroup((String) agent.get("group"));
				msg.addDock((String) agent.get("dock"));
				msg.setData((byte) 5, call.toYaml());

				messaging.send(msg, new DeliveryRequest[0]);
			} else {
				log.warning("Event without a method or arguments, skipping. "+event);
			}
		}
		//give stragglers time to send results before exiting.
		Thread.sleep(1000);
	}
	
	/**
	 * Matches when incoming is a map whose "event" equals event and which holds every additional
	 * key with an equal value. Trigger {event: Done, node: n1} matches additionalKeys {node: n1},
	 * but {event: Done} does not. A null event never matches.
	 */
	protected boolean triggerMatch(String event, Map<String, Object> additionalKeys, Object incoming) {
		if (event == null)
			return false;
		if (!(incoming instanceof Map)) {
			log.warning("Incoming trigger data is not a map.  Got "+incoming);
			return false;
		}
		Map<String, Object> trigger = (Map<String, Object>) incoming;
		if (!trigger.get("event").equals(event)) {
			log.log(Level.FINEST, "Non matching events ({0}, {1})", new Object[]{trigger.get("event"), event});
			return false;
		}
		
		if (additionalKeys == null)
			return true;
		
		for (String key : additionalKeys.keySet()) {
			if (!trigger.containsKey(key)) {
				log.log(Level.FINEST, "Extra trigger key missing {0}", key);
				return false;
			}
			// Values are compared with equals. addTriggerWait stores String values, so a trigger
			// carrying the number 1 does not match "1".
			if (!trigger.get(key).equals(additionalKeys.get(key))) {
				log.log(Level.FINEST, "Extra trigger key incorrect {0}", key);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Watches the message channel for a trigger and returns when it arrives.
	 * Non-trigger messages received meanwhile are passed to the data sink.
	 * 
	 * @param eventName name of the event we are waiting for, null to only wait out the timeout.
	 * @param additionalKeys keys that the trigger must match.  These are from the YAML event encoding.
	 * @param timeoutms the timeout for the wait in milliseconds, a value of 0 or less indicates wait forever.
	 * */
	protected SEERMessage waitForTrigger(String eventName, Map<String, Object> additionalKeys, long timeoutms) throws MessagingException {
		// Queued triggers are checked first, in arrival order. Returning right after remove keeps
		// the loop from going on over the changed list.
		for (SEERMessage m : queued) {
			if (triggerMatch(eventName, additionalKeys, m.getDecodedData())) {
				queued.remove(m);
				return m;
			}
		}
		
		// A timeout of 1000 ms gives now plus 1000. A timeout of 0 or less never expires, so only
		// a cancel ends the wait.
		long until = System.currentTimeMillis();
		if (timeoutms <= 0)
			until = Long.MAX_VALUE;
		else
			until += timeoutms;
		while (System.currentTimeMillis() < until) {
			if (monitor != null && monitor.isCanceled()) {
				// The cancel becomes a MessagingException, which run catches and reports.
				throw new MessagingException("Canceled by user");
			}
			// Waits at most the time left, capped to an int. On a null result the loop re-checks
			// the deadline and the cancel flag.
			Messenger.MessageObject mobj = messaging.nextMessage(true, (int) Math.min(until-System.currentTimeMillis(), Integer.MAX_VALUE), null);
			//if we timeout
			if (mobj == null)
				continue;
			
			if (mobj instanceof SEERMessage) {
				SEERMessage msg = (SEERMessage) mobj;
				// Non-trigger messages, such as counter data, go to the sink and are not kept.
				if (!msg.containsDestDock("trigger")) {
					dataSink.incomingData(msg);
					continue;
				}

				if (triggerMatch(eventName, additionalKeys, msg.getDecodedData())) {
					return msg;
				} else {
					// During a pure delay (null eventName), every trigger that arrives is queued
					// for later waits.
					queued.add(msg);
				}
			} else if (mobj instanceof MessageStatus) {
				log.info("Message status received: "+mobj);
			} else if (mobj instanceof BuildStatus) {
				log.info("Build status received: "+mobj);
			}
		}
		// Null means the deadline passed without a match.
		return null;
	}
	
	/**
	 * Asks the messenger to build each group. It then waits at most 10 s in total, polling once a
	 * second, for a BuildStatus naming each group. Groups still unreported when time runs out are
	 * dropped without a log entry, and loading goes on.
	 */
	protected void buildGroups() throws MessagingException {
		Set<String> awaiting = new HashSet<String>();
		for (String group : this.eventStream.getGroups()) {
			List<String> nodes = eventStream.getGroup(group);
			messaging.build(group, nodes);
			awaiting.add(group);
		}
		
		long until = System.currentTimeMillis() + 10000;
		while (awaiting.size() > 0 && System.currentTimeMillis() < until) {
			Messenger.MessageObject mobj = messaging.nextMessage(true, 1000, BuildStatus.class);
			if (mobj instanceof BuildStatus) {
				awaiting.remove(((BuildStatus) mobj).getGroupname());
			}
		}
	}
	
	/**
	 * Sends a loadAgent call to the daemon dock of each agent's group and records the group's
	 * nodes as pending for that agent. It then waits up to 60 s for LoadComplete triggers and logs
	 * any agent whose nodes did not all report.
	 */
	protected void loadAgents() throws MessagingException {
		Map<String, Set<String>> awaiting = new HashMap<String, Set<String>>(); 
		for (String name : this.eventStream.getAgents()) {
			Map<String, Object> agent = eventStream.getAgent(name);
			MethodCall call = new MethodCall("loadAgent")
				.addArg("name", name)
				.addArg("code", agent.get("code"))
				.addArg("dock", agent.get("dock"))
				.addArg("args", agent.get("args"));
			
			// tardata is preferred, and path is sent only when there is no tardata.
			if (agent.containsKey("tardata")) {
				call.addArg("tardata", agent.get("tardata"));
			} else if (agent.containsKey("path")) {
				call.addArg("path", agent.get("path"));
			}
			
			String group = (String) agent.get("group");
			List<String> nodes = eventStream.getGroup(group);
			
			SEERMessage msg = new SEERMessage();
			msg.addGroup((String) agent.get("group"));
			msg.addDock("daemon");
			msg.setData((byte) 5, call.toYaml());
			messaging.send(msg, new DeliveryRequest[0]);
			
			awaiting.put(name, new HashSet<String>(nodes));
		}
		
		long until = System.currentTimeMillis() + 60000;
		while (awaiting.size() > 0 && System.currentTimeMillis() < until) {
			// A cancel returns at once, without logging the agents still pending.
			if (monitor.isCanceled())
				return;
			
			// One-second waits let the cancel flag and the 60 s deadline be checked often. Other
			// triggers seen here are queued, so runEvents can still match them.
			SEERMessage next = waitForTrigger("LoadComplete", null, 1000);
			if (next == null)
				continue;
			
			Map<String, Object> event = (Map<String, Object>) next.getDecodedData();
			String agentname = (String) event.get("name");
			List<String> nodes = (List<String>) event.get("nodes");
			log.log(Level.INFO, "LoadComplete message for: {0} -> {1}", new Object[]{agentname, nodes});
				
			Set<String> nodeset = awaiting.get(agentname);
			// A LoadComplete for an agent not pending is ignored. For an agent on nodes [n1, n2],
			// a report for [n1] leaves {n2}, and a report for [n2] then removes the agent.
			if (nodeset != null) {
				nodeset.removeAll(nodes);
				if (nodeset.size() == 0) {
					awaiting.remove(agentname);
				}
			}
			log.log(Level.INFO, "Outstanding agents: {0}", awaiting.keySet());
		}
		
		if (awaiting.size() > 0) {
			StringBuilder b = new StringBuilder();
			for (String name : awaiting.keySet()) {
				// Each pending agent gives one line, such as a tab, then "A: [n2]".
				b.append(String.format("\t%s: %s\n", name, awaiting.get(name)));
			}
			log.log(Level.SEVERE, "Some modules failed to load or respond after loading:\n{0}", b.toString());
		}
	}
}
