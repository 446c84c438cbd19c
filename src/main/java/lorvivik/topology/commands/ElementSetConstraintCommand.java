package lorvivik.topology.commands;

import lorvivik.topology.model.TopologyElement;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves and resizes an element (a drag in the editor); undo puts it back.
 */
public class ElementSetConstraintCommand extends Command {

	/**
	 * The element moved or resized.
	 */
	private final TopologyElement element;

	/**
	 * The element's new bounds.
	 */
	private final Rectangle bounds;

	/**
	 * The element's location before the command.
	 */
	private Point oldLocation;

	/**
	 * The element's size before the command.
	 */
	private Dimension oldSize;

	/**
	 * Creates the command.
	 *
	 * @param element the element
	 * @param bounds its new location and size
	 */
	public ElementSetConstraintCommand(TopologyElement element, Rectangle bounds) {
		this.element = element;
		this.bounds = bounds.getCopy();
		setLabel("move / resize");
	}

	/**
	 * Remembers the old bounds and applies the new ones.
	 */
	public void execute() {
		oldLocation = element.getLocation();
		oldSize = element.getSize();
		redo();
	}

	/**
	 * Applies the new bounds.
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
