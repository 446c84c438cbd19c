// Stand-in for the SEER interface counters (net.solnetix.seer.application.CounterData), written from its callers.
package net.solnetix.seer.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface counters reported by a counters agent: the decoded value is a map from interface name
 * to a list of records {@code {timestamp: <s>, packetcount: <n>, bytecount: <n>}}.
 */
public class CounterData {

	/**
	 * One sample of an interface's counters.
	 */
	public static class CounterRecord {
		/** Sample time in seconds since the epoch. */
		public long timestamp;
		/** Packets in the sampled period. */
		public long packetcount;
		/** Bytes in the sampled period. */
		public long bytecount;
	}

	/** The records per interface. */
	private Map<String, List<CounterRecord>> counters = new LinkedHashMap<String, List<CounterRecord>>();

	/**
	 * Reads decoded counter data.
	 *
	 * @param value the decoded value
	 * @throws IllegalArgumentException if the value has not the expected shape
	 */
	public CounterData(Object value) {
		if (!(value instanceof Map))
			throw new IllegalArgumentException("Counter data is not a map: " + value);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
			List<CounterRecord> records = new ArrayList<CounterRecord>();
			for (Object o : (List<?>) e.getValue()) {
				Map<?, ?> m = (Map<?, ?>) o;
				CounterRecord r = new CounterRecord();
				r.timestamp = ((Number) m.get("timestamp")).longValue();
				r.packetcount = ((Number) m.get("packetcount")).longValue();
				r.bytecount = ((Number) m.get("bytecount")).longValue();
				records.add(r);
			}
			counters.put(String.valueOf(e.getKey()), records);
		}
	}

	/**
	 * Returns the interface names.
	 *
	 * @return the names
	 */
	public Set<String> getNames() {
		return counters.keySet();
	}

	/**
	 * Returns the records of one interface.
	 *
	 * @param name the interface name
	 * @return its records (empty if unknown)
	 */
	public List<CounterRecord> getCounters(String name) {
		List<CounterRecord> records = counters.get(name);
		return records != null ? records : new ArrayList<CounterRecord>();
	}
}
