package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficDiagram;
import lorvivik.layers.web.model.TrafficElement;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Adds a web server or client to a traffic diagram at the given bounds; undo removes it again.
 */
class TrafficElementCreateCommand extends Command {

	private final TrafficElement element;
	private final TrafficDiagram diagram;
	private final Rectangle bounds;

	/**
	 * Creates the command.
	 *
	 * @param element the new element
	 * @param diagram the diagram it is added to
	 * @param bounds its location, and its size unless width or height is below 1
	 */
	TrafficElementCreateCommand(TrafficElement element, TrafficDiagram diagram, Rectangle bounds) {
		this.element = element;
		this.diagram = diagram;
		this.bounds = bounds;
		setLabel("element creation");
	}

	/**
	 * Places the element and adds it.
	 */
	public void execute() {
		element.setLocation(bounds.getLocation());
		if (bounds.width > 0 && bounds.height > 0) {
			element.setSize(bounds.getSize());
		}
		redo();
	}

	/**
	 * Adds the element again.
	 */
	public void redo() {
		diagram.addElement(element);
	}

	/**
	 * Removes the element.
	 */
	public void undo() {
		diagram.removeElement(element);
	}
}
