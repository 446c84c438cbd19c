// Stand-in for the SEER agent method call (net.solnetix.seer.application.MethodCall), written from its callers.
package net.solnetix.seer.application;

import java.util.LinkedHashMap;
import java.util.Map;

import net.solnetix.seer.messaging.yaml;

/**
 * A call of an agent method with named arguments, sent as the YAML map
 * {@code {method: <name>, args: {<arg>: <value>}}}.
 */
public class MethodCall {

	/** The method's name. */
	private String method;
	/** The arguments in the order they were added. */
	private Map<String, Object> args = new LinkedHashMap<String, Object>();

	/**
	 * Creates a call without arguments.
	 *
	 * @param method the method's name
	 */
	public MethodCall(String method) {
		this.method = method;
	}

	/**
	 * Adds an argument.
	 *
	 * @param name the argument's name
	 * @param value its value (plain data)
	 * @return this call
	 */
	public MethodCall addArg(String name, Object value) {
		args.put(name, value);
		return this;
	}

	/**
	 * Encodes the call.
	 *
	 * @return the YAML document's bytes
	 */
	public byte[] toYaml() {
		Map<String, Object> call = new LinkedHashMap<String, Object>();
		call.put("method", method);
		call.put("args", args);
		return yaml.dump(call);
	}
}
