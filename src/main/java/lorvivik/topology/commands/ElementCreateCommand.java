package lorvivik.topology.commands;

import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Adds a computer, LAN or cloud to a diagram at the given bounds; undo removes it again.
 */
public class ElementCreateCommand extends Command {

	/**
	 * The element added.
	 */
	private final TopologyElement element;

	/**
	 * The diagram the element is added to.
	 */
	private final TopologyDiagram diagram;

	/**
	 * Where the element goes; a width or height below 1 keeps the element's own size.
	 */
	private final Rectangle bounds;

	/**
	 * Creates the command.
	 *
	 * @param element the new element
	 * @param diagram the diagram it is added to
	 * @param bounds its location, and its size unless width or height is below 1 (as for a
	 *            palette drop without dragging a size)
	 */
	public ElementCreateCommand(TopologyElement element, TopologyDiagram diagram, Rectangle bounds) {
		this.element = element;
		this.diagram = diagram;
		this.bounds = bounds;
		setLabel("element creation");
	}

	/**
	 * The command can run when it has an element, a diagram and bounds.
	 *
	 * @return true when all are given
	 */
	public boolean canExecute() {
		return element != null && diagram != null && bounds != null;
	}

	/**
	 * Places the element and adds it to the diagram.
	 */
	public void execute() {
		element.setLocation(bounds.getLocation());
		if (bounds.width > 0 && bounds.height > 0) {
			element.setSize(bounds.getSize());
		}
		redo();
	}

	/**
	 * Adds the element to the diagram again.
	 */
	public void redo() {
		diagram.addElement(element);
	}

	/**
	 * Removes the element from the diagram.
	 */
	public void undo() {
		diagram.removeElement(element);
	}
}
