package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColoredPanel extends IconItem {

	ColoredPanel(int w, int h) {
		super(w, h);
	}

	public void paintText(Graphics g) {
		// Fills a light grey background before the text is drawn on top.
		fillBackground(g, 0xececec);
		super.paintText(g);
	}
}
