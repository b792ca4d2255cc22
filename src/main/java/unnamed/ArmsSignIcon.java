package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sub-weapon icons: a vertical strip of 14x14 cells, one per skill 0 to 4.
 */
final class ArmsSignIcon {
	static Image armsSignImage;

	static void loadSign(byte mode) {
		armsSignImage = TankGameCanvas.manageImage("/armsSign.png", mode);
	}

	static void drawSign(Graphics g, int x, int y, int index) {
		g.setClip(x, y, 14, 14);
		// The clip shows one 14x14 cell while the strip is shifted up by index * 14. For example,
		// index 2 draws the strip from y - 28.
		g.drawImage(armsSignImage, x, y - index * 14, 0);
		TankGameCanvas.resetClip(g);
	}
}
