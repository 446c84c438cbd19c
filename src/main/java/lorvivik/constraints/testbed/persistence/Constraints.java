package lorvivik.constraints.testbed.persistence;

import java.util.ArrayList;

/**
 * Root of a testbed constraint file (.tcs): the limits per computer type, plus connection, LAN and
 * cloud constraints. The lists are never null, so an empty file (&lt;constraints/&gt;) gives empty
 * lists.
 */
public class Constraints {
	private ArrayList<Computer> computers = new ArrayList<Computer>();
	private ArrayList<Connection> connections = new ArrayList<Connection>();
	private ArrayList<Lan> lans = new ArrayList<Lan>();
	private ArrayList<Cloud> clouds = new ArrayList<Cloud>();

	/**
	 * Creates empty constraints.
	 */
	public Constraints() {
	}

	/**
	 * Returns the computer-type limits.
	 */
	public ArrayList<Computer> getComputers() { return computers; }

	/**
	 * Replaces the computer-type limits.
	 */
	public void setComputers(ArrayList<Computer> computers) { this.computers = computers; }

	/**
	 * Appends a computer-type limit.
	 */
	public void addComputer(Computer computer) { computers.add(computer); }

	/**
	 * Returns the connection constraints.
	 */
	public ArrayList<Connection> getConnections() { return connections; }

	/**
	 * Replaces the connection constraints.
	 */
	public void setConnections(ArrayList<Connection> connections) { this.connections = connections; }

	/**
	 * Appends a connection constraint.
	 */
	public void addConnection(Connection connection) { connections.add(connection); }

	/**
	 * Returns the LAN constraints.
	 */
	public ArrayList<Lan> getLans() { return lans; }

	/**
	 * Replaces the LAN constraints.
	 */
	public void setLans(ArrayList<Lan> lans) { this.lans = lans; }

	/**
	 * Appends a LAN constraint.
	 */
	public void addLan(Lan lan) { lans.add(lan); }

	/**
	 * Returns the cloud constraints.
	 */
	public ArrayList<Cloud> getClouds() { return clouds; }

	/**
	 * Replaces the cloud constraints.
	 */
	public void setClouds(ArrayList<Cloud> clouds) { this.clouds = clouds; }

	/**
	 * Appends a cloud constraint.
	 */
	public void addCloud(Cloud cloud) { clouds.add(cloud); }
}
