/*
 * An icon item whose text area is filled with a light grey background before the inherited text
 * painting runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColoredPanel extends IconItem {

	ColoredPanel(int y, int width) {
		super(y, width);
	}

	public void paintText(Graphics g) {
		fillBackground(g, 0xececec);
		super.paintText(g);
	}
}
