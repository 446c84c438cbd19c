package lorvivik.layers.web.persistence;

import java.util.ArrayList;

/**
 * A web server as written to a .tfc file: id, bounds, mapped topology nodes and attributes.
 */
public class Server {

	private String id;
	private int sizeX;
	private int sizeY;
	private int locationX;
	private int locationY;
	private ArrayList<String> mappedNodes = new ArrayList<String>();
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	/**
	 * Makes an empty server (for Castor).
	 */
	public Server() {
	}

	/**
	 * Makes a server with this id.
	 *
	 * @param id the server's name
	 */
	public Server(String id) {
		this.id = id;
	}

	/** @return the server's name */
	public String getId() {
		return id;
	}

	/** @param id the server's name */
	public void setId(String id) {
		this.id = id;
	}

	/** @return the width */
	public int getSizeX() {
		return sizeX;
	}

	/** @param sizeX the width */
	public void setSizeX(int sizeX) {
		this.sizeX = sizeX;
	}

	/** @return the height */
	public int getSizeY() {
		return sizeY;
	}

	/** @param sizeY the height */
	public void setSizeY(int sizeY) {
		this.sizeY = sizeY;
	}

	/** @return the left edge */
	public int getLocationX() {
		return locationX;
	}

	/** @param locationX the left edge */
	public void setLocationX(int locationX) {
		this.locationX = locationX;
	}

	/** @return the top edge */
	public int getLocationY() {
		return locationY;
	}

	/** @param locationY the top edge */
	public void setLocationY(int locationY) {
		this.locationY = locationY;
	}

	/** @return the mapped nodes as "file.top:nodeId" */
	public ArrayList<String> getMappedNodes() {
		return mappedNodes;
	}

	/** @param mappedNodes the mapped nodes as "file.top:nodeId" */
	public void setMappedNodes(ArrayList<String> mappedNodes) {
		this.mappedNodes = mappedNodes;
	}

	/** @return the attributes */
	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	/** @param attributes the attributes */
	public void setAttributes(ArrayList<Attribute> attributes) {
		this.attributes = attributes;
	}

	/** @param attribute one more attribute */
	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
	}
}
