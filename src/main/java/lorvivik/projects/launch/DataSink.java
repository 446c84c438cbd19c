/*
 * Takes messages handed over by Orchestrator and sorts them. Messages for the "worm" dock are
 * printed on the console. Counter data for the "data" dock becomes points in JFreeChart time
 * series, plus lines in packets.tdata and bytes.tdata in the run folder. The constructor only
 * works out the file paths. The writers open on the first counter record, and close must be called
 * to flush and release them. Chart updates run on the SWT display thread, while file writes run on
 * the caller's thread.
 */
package lorvivik.projects.launch;

import lorvivik.EworkbenchUtilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.solnetix.seer.application.CounterData;
import net.solnetix.seer.messaging.SEERMessage;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DataSink {
	
	private static Logger log = Logger.getLogger(DataSink.class.getCanonicalName());
	
	private String byteFile;
	private String pktFile;
	
	/**
	 * One series per counter name, added the first time that name is seen.
	 */
	protected TimeSeriesCollection tsc;
	
	/**
	 * Maps counter name to its series. It is read and written only inside the display-thread
	 * runnable.
	 */
	private Map<String, TimeSeries> timeSeries;
	
	MessageConsoleStream consoleOut;
	
	/**
	 * Both writers stay null until the first counter record arrives.
	 */
	private BufferedWriter pout = null;
	private BufferedWriter bout = null;
	
	public DataSink(IProject proj, String expName, IFolder runFolder) throws CoreException {
		consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
		
		// For a run folder at /w/run, this gives /w/run/packets.tdata.
		this.pktFile = String.format("%s/packets.tdata", runFolder.getLocation());
		this.byteFile = String.format("%s/bytes.tdata", runFolder.getLocation());
		
		timeSeries = new HashMap<String, TimeSeries>();
		tsc = new TimeSeriesCollection();
	}
	
	public void close() {
		// Each writer is closed in its own try, so a failure on one still lets the other close.
		try { if (pout != null) pout.close(); } catch (IOException ioe) {}
		try { if (bout != null) bout.close(); } catch (IOException ioe) {}
	}
	
	/*
	 * Parse data recieved from the messaging service
	 * and add it to the jfreechart time series
	 * */
	public void incomingData(SEERMessage msg) {
		// Worm messages are checked first and their decoded data is printed as a String.
		if (msg.containsDestDock("worm")) {
			consoleOut.println((String) msg.getDecodedData());
			return;
		}
		
		if (!msg.containsDestDock("data"))
			return;
		// Messages of any other content type are dropped without a log entry.
		if (msg.getContentType() != 5)
			return;
		try {
			// The decoded data is read as node, then agent type, then data. Only "counters"
			// entries are used. A failed cast or any other exception logs a warning and drops the
			// rest of the message.
			Map<String, Object> yaml = (Map<String, Object>) msg.getDecodedData();
			for (String node : yaml.keySet()) {
				Map<String, Object> types = (Map<String, Object>) yaml.get(node);
				for (String agenttype : types.keySet()) {
					if (agenttype.equals("counters")) {
						processCounterData(new CounterData(types.get(agenttype)));
					}
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Error processing data message: "+e, e);
		}
	}
	
	protected void processCounterData(CounterData counters) {
		for (String itf : counters.getNames()) {
			// r.timestamp is in seconds and is multiplied by 1000 for Date, so 1500 becomes
			// 1500000 ms.
			for (CounterData.CounterRecord r : counters.getCounters(itf)) {

				/*
				 * add a point to the time series
				 * */
				final Date time = new Date(r.timestamp*1000L);
				// The chart plots packet counts. Byte counts go only to the bytes file.
				final long value = r.packetcount;
				final String tsLabel = itf;
				/* The dataset must only be updated from the graphics thread. */
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The series is created here, so the map and the dataset are only
						// touched on the display thread.
						if (!timeSeries.containsKey(tsLabel)) {
							TimeSeries ts = new TimeSeries(tsLabel, null, null);
							timeSeries.put(tsLabel, ts);
							tsc.addSeries(ts);
						}
						TimeSeries ts = timeSeries.get(tsLabel);
						// Second truncates to whole seconds. Two records for one label within the
						// same second leave only the later value in the series.
						ts.addOrUpdate(new Second(time), value);
					}
				});

				try {
					// FileWriter opens without append, so the first record of a sink truncates
					// files left by an earlier run.
					if (pout == null)
						pout = new BufferedWriter(new FileWriter(pktFile));
					if (bout == null)
						bout = new BufferedWriter(new FileWriter(byteFile));
					if (pout != null) {
						// Each line reads "Date.toString(), counter name, count".
						pout.write(time + ", " + tsLabel + ", " + r.packetcount + "\n");
					}

					if (bout != null) {
						bout.write(time + ", " + tsLabel + ", " + r.bytecount + "\n");
					}
				} catch (IOException ioe) {
					// After a write error the loop goes on. A writer that failed to open stays
					// null and is tried again on the next record.
					consoleOut.println("Error writing counters to file: "+ ioe);
				}
			}
		}
	}

}
