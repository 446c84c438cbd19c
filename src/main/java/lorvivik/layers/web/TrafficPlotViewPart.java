package lorvivik.layers.web;

import lorvivik.EworkbenchUtilities;
import lorvivik.layers.web.persistence.Traffic;
import lorvivik.projects.launch.AALFile;
import lorvivik.projects.launch.DataSink;
import lorvivik.projects.launch.Orchestrator;
import lorvivik.projects.launch.ScenarioRunJob;
import lorvivik.testbed.seer.SshConnection;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyDiagram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.solnetix.seer.messaging.ClientConnection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Plays a traffic layer on a running experiment and plots the packet counters of its interfaces
 * live. The events go through the same SSH tunnel, messaging and {@link Orchestrator} as a scenario
 * run; a {@link DataSink} collects the counters (and writes them to a {@code plot_<date>} folder of
 * the workspace project named like the testbed project, created if missing).
 */
public class TrafficPlotViewPart extends ViewPart {

	/** The view's id. */
	public static final String ID = "lorvivik.layers.web.TrafficPlotViewPart";

	/** The plotted series. */
	private TimeSeriesCollection shown = new TimeSeriesCollection();
	/** The running play, or null. */
	private PlotJob job;

	/**
	 * A data sink whose series the view can reach.
	 */
	static class PlotSink extends DataSink {
		/**
		 * Creates the sink.
		 *
		 * @param proj the project
		 * @param expName the experiment
		 * @param folder the folder for the counter files
		 * @throws CoreException if the console cannot be reached
		 */
		PlotSink(IProject proj, String expName, IFolder folder) throws CoreException {
			super(proj, expName, folder);
		}

		/**
		 * Returns the per-interface series.
		 *
		 * @return the sink's series
		 */
		TimeSeriesCollection series() {
			return tsc;
		}
	}

	/**
	 * Creates the chart.
	 *
	 * @param parent the view's composite
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		JFreeChart chart = ChartFactory.createTimeSeriesChart("Traffic", "Time", "Packets", shown, true, true,
				false);
		new ChartComposite(parent, SWT.NONE, chart, true);
	}

	/**
	 * Nothing to focus.
	 */
	@Override
	public void setFocus() {
	}

	/**
	 * Starts playing a traffic layer on an experiment and plotting its counters; a play already
	 * running is stopped first.
	 *
	 * @param project the testbed project
	 * @param experiment the experiment id
	 * @param traffic the traffic layer (nothing is played if null)
	 * @param interfaces interface address to (node, interface) of the experiment
	 */
	public void start(String project, String experiment, Traffic traffic, HashMap<String, StringPair> interfaces) {
		stop();
		MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
		if (traffic == null) {
			consoleOut.println("No traffic to play");
			return;
		}
		shown.removeAllSeries();
		job = new PlotJob(project, experiment, traffic, interfaces);
		job.setUser(true);
		job.schedule();
		Display.getCurrent().timerExec(1000, new Refresh(job));
	}

	/**
	 * Stops the running play, if any.
	 */
	public void stop() {
		if (job != null) {
			job.end();
			job = null;
		}
	}

	/**
	 * Stops the play when the view closes.
	 */
	@Override
	public void dispose() {
		stop();
		super.dispose();
	}

	/**
	 * Adds the sink's new series to the chart, labelled from the interfaces, every second while its
	 * play runs; runs on the UI thread.
	 */
	class Refresh implements Runnable {
		/** The play. */
		private final PlotJob play;

		/**
		 * Creates the refresher.
		 *
		 * @param play the play
		 */
		Refresh(PlotJob play) {
			this.play = play;
		}

		/**
		 * Adds new series and runs again in a second.
		 */
		public void run() {
			if (play.sink != null) {
				TimeSeriesCollection tsc = play.sink.series();
				for (int i = 0; i < tsc.getSeriesCount(); i++) {
					TimeSeries ts = tsc.getSeries(i);
					if (shown.indexOf(ts) < 0) {
						ts.setKey(play.label(String.valueOf(ts.getKey())));
						shown.addSeries(ts);
					}
				}
			}
			if (play.getResult() == null && job == play)
				Display.getCurrent().timerExec(1000, this);
		}
	}

	/**
	 * Plays the traffic through the experiment's control node.
	 */
	class PlotJob extends Job {
		/** The testbed project. */
		private final String project;
		/** The experiment id. */
		private final String experiment;
		/** The traffic layer. */
		private final Traffic traffic;
		/** Interface address to (node, interface). */
		private final Map<String, StringPair> interfaces;
		/** The sink, once made. */
		volatile PlotSink sink;
		/** The messaging connection, once made. */
		private volatile ClientConnection messaging;

		/**
		 * Creates the play.
		 *
		 * @param project the testbed project
		 * @param experiment the experiment id
		 * @param traffic the traffic layer
		 * @param interfaces interface address to (node, interface)
		 */
		PlotJob(String project, String experiment, Traffic traffic, Map<String, StringPair> interfaces) {
			super("Traffic plot " + experiment);
			this.project = project;
			this.experiment = experiment;
			this.traffic = traffic;
			this.interfaces = interfaces;
		}

		/**
		 * Labels a counter series: "node:interface" for a known address, otherwise its name.
		 *
		 * @param name the counter's interface name
		 * @return the label
		 */
		String label(String name) {
			StringPair pair = interfaces.get(name);
			return pair != null ? pair.getString1() + ":" + pair.getString2() : name;
		}

		/**
		 * Ends the play: cancels it and closes its connection.
		 */
		void end() {
			cancel();
			if (messaging != null)
				messaging.disconnect();
		}

		/**
		 * Makes the events for the experiment's nodes, connects and plays them.
		 *
		 * @param monitor the progress monitor
		 * @return the status
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			MessageConsoleStream consoleOut = EworkbenchUtilities.getConsole().newMessageStream();
			SshConnection ssh = null;
			try {
				TopologyDiagram diagram = new TopologyDiagram(experiment);
				for (StringPair pair : interfaces.values()) {
					if (diagram.getNodeById(pair.getString1()) == null)
						diagram.addNode(new NodeElement(pair.getString1()));
				}
				AALFile events = new AALFile();
				new SeerWebTraffic(diagram, traffic).create(events);

				IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
				if (!proj.exists())
					proj.create(monitor);
				proj.open(monitor);
				IFolder folder = proj.getFolder("plot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
				folder.create(true, true, monitor);
				sink = new PlotSink(proj, experiment, folder);

				consoleOut.println("Connecting to experiment " + experiment);
				ssh = new SshConnection();
				messaging = (ClientConnection) new ScenarioRunJob(proj, folder).getConnection(ssh,
						"control." + experiment + "." + project);
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				consoleOut.println("Playing traffic on " + experiment);
				new Orchestrator(monitor, messaging, events, sink).run();
				consoleOut.println("Traffic plot of " + experiment + " ended");
			} catch (Exception e) {
				consoleOut.println("Traffic plot failed: " + e);
			} finally {
				if (sink != null)
					sink.close();
				if (messaging != null)
					messaging.disconnect();
				if (ssh != null && ssh.isConnected())
					ssh.disconnect();
			}
			return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
		}
	}
}
