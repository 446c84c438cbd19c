package lorvivik.topology.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Figure of a computer (square or circle), LAN (rounded bar) or cloud, filled with the background
 * colour, outlined in the foreground colour and, when the label is shown, with the element's id in
 * its middle.
 */
class TopologyElementFigure extends Figure {

	/**
	 * Kind of a square computer.
	 */
	static final String SQUARE = "square";

	/**
	 * Kind of a round computer.
	 */
	static final String CIRCLE = "circle";

	/**
	 * Kind of a LAN.
	 */
	static final String LAN = "lan";

	/**
	 * Kind of a cloud.
	 */
	static final String CLOUD = "cloud";

	/**
	 * What is drawn: SQUARE, CIRCLE, LAN or CLOUD.
	 */
	private String kind = SQUARE;

	/**
	 * The label text.
	 */
	private String text;

	/**
	 * Whether the label is drawn.
	 */
	private boolean showLabel = true;

	/**
	 * Sets what is drawn.
	 *
	 * @param kind SQUARE, CIRCLE, LAN or CLOUD
	 */
	void setKind(String kind) {
		this.kind = kind;
		repaint();
	}

	/**
	 * Returns what is drawn.
	 *
	 * @return SQUARE, CIRCLE, LAN or CLOUD
	 */
	String getKind() {
		return kind;
	}

	/**
	 * Sets the label and whether it is drawn.
	 *
	 * @param text the label text
	 * @param showLabel true to draw it
	 */
	void setLabel(String text, boolean showLabel) {
		this.text = text;
		this.showLabel = showLabel;
		repaint();
	}

	/**
	 * Paints the shape and the label.
	 *
	 * @param g the graphics to paint on
	 */
	protected void paintFigure(Graphics g) {
		Rectangle r = getBounds().getCopy();
		r.width -= 1;
		r.height -= 1;
		g.setBackgroundColor(getBackgroundColor());
		g.setForegroundColor(getForegroundColor());
		if (CIRCLE.equals(kind)) {
			g.fillOval(r);
			g.drawOval(r);
		} else if (LAN.equals(kind)) {
			g.fillRoundRectangle(r, 12, 12);
			g.drawRoundRectangle(r, 12, 12);
		} else if (CLOUD.equals(kind)) {
			Rectangle[] puffs = {
					new Rectangle(r.x, r.y + r.height / 3, r.width, r.height * 2 / 3),
					new Rectangle(r.x + r.width / 8, r.y + r.height / 6, r.width / 2, r.height / 2),
					new Rectangle(r.x + r.width * 3 / 8, r.y, r.width / 2, r.height * 2 / 3) };
			// Outline first, then the fill of each puff one pixel in, so only the outer edge stays.
			g.setBackgroundColor(getForegroundColor());
			for (Rectangle p : puffs) {
				g.fillOval(p);
			}
			g.setBackgroundColor(getBackgroundColor());
			for (Rectangle p : puffs) {
				g.fillOval(p.getCropped(new org.eclipse.draw2d.geometry.Insets(1)));
			}
		} else {
			g.fillRectangle(r);
			g.drawRectangle(r);
		}
		if (showLabel && text != null && getFont() != null) {
			Dimension t = FigureUtilities.getTextExtents(text, getFont());
			g.drawText(text, r.x + (r.width - t.width) / 2, r.y + (r.height - t.height) / 2);
		}
	}
}
