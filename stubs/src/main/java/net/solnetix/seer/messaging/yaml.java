// Stand-in for the SEER YAML helper (net.solnetix.seer.messaging.yaml); the work is done by SnakeYAML.
package net.solnetix.seer.messaging;

import java.nio.charset.StandardCharsets;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Static YAML encoding of plain data (maps, lists, arrays, strings, numbers, byte arrays).
 */
public class yaml {

	/**
	 * Creates a parser and writer; SnakeYAML's instances are not thread-safe.
	 *
	 * @return a new instance writing block style
	 */
	private static Yaml create() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	/**
	 * Parses a YAML document.
	 *
	 * @param text the document
	 * @return its data
	 */
	public static Object load(String text) {
		return create().load(text);
	}

	/**
	 * Parses a UTF-8 YAML document.
	 *
	 * @param data the document's bytes
	 * @return its data
	 */
	public static Object load(byte[] data) {
		return load(new String(data, StandardCharsets.UTF_8));
	}

	/**
	 * Writes data as a YAML document.
	 *
	 * @param data the data
	 * @return the document's UTF-8 bytes
	 */
	public static byte[] dump(Object data) {
		return create().dump(data).getBytes(StandardCharsets.UTF_8);
	}
}
