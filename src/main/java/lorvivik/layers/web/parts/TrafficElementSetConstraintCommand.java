package lorvivik.layers.web.parts;

import lorvivik.layers.web.model.TrafficElement;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves or resizes a web server or client; undo restores the old bounds.
 */
class TrafficElementSetConstraintCommand extends Command {

	private final TrafficElement element;
	private final Rectangle bounds;
	private Point oldLocation;
	private Dimension oldSize;

	/**
	 * Creates the command.
	 *
	 * @param element the element moved or resized
	 * @param bounds the new bounds
	 */
	TrafficElementSetConstraintCommand(TrafficElement element, Rectangle bounds) {
		this.element = element;
		this.bounds = bounds;
		setLabel("move / resize");
	}

	/**
	 * Applies the new bounds.
	 */
	public void execute() {
		oldLocation = element.getLocation();
		oldSize = element.getSize();
		redo();
	}

	/**
	 * Applies the new bounds again.
	 */
	public void redo() {
		element.setLocation(bounds.getLocation());
		element.setSize(bounds.getSize());
	}

	/**
	 * Restores the old bounds.
	 */
	public void undo() {
		element.setLocation(oldLocation);
		element.setSize(oldSize);
	}
}
