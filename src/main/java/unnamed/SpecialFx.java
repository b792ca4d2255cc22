package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The laser of sub-weapon 4: a 10 px wide beam in screen space from the emitter to the screen
 * edge in the facing direction (variant 0 up, 1 down, 2 left, 3 right). Hero advances frame and
 * ends it after frame 9.
 */
final class SpecialFx {
	boolean active;
	int variant;
	int frame;
	int x;
	int y;
	int width;
	int height;

	SpecialFx(Hero hero) {
	}

	/**
	 * Converts the emitter to screen space by subtracting the view origin, and centres the beam on
	 * it across its 10 px. For example, an emitter at screen (100, 80) facing up gives x 95, y 0,
	 * width 10 and height 80.
	 */
	final void trigger(int worldX, int worldY, int dir) {
		int sx = worldX - GameMap.viewX;
		int sy = worldY - GameMap.viewY;
		active = true;
		frame = 0;
		variant = dir;
		switch (dir) {
		case 0:
			x = sx - 5;
			y = 0;
			width = 10;
			height = sy;
			break;
		case 1:
			x = sx - 5;
			y = sy;
			width = 10;
			height = GameMap.ch - sy;
			break;
		case 2:
			x = 0;
			y = sy - 5;
			width = sx;
			height = 10;
			break;
		// Any dir other than 0, 1 or 2 fires right, from the emitter to the right edge.
		default:
			x = sx;
			y = sy - 5;
			width = GameMap.cw - sx;
			height = 10;
		}
	}

	// Frames 0 and 9: the thin core only.
	final void paintFlash(Graphics g) {
		g.setColor(16777215);
		g.fillRect(x, y + 4, width, 2);
	}

	/**
	 * Three bands, each painted over the last: 10, 6 and 4 px tall, all centred in the 10 px beam.
	 */
	final void paintPulseA(Graphics g) {
		g.setColor(16767544);
		g.fillRect(x, y, width, 10);
		g.setColor(16775296);
		g.fillRect(x, y + 2, width, 6);
		g.setColor(16777215);
		g.fillRect(x, y + 3, width, 4);
	}

	final void paintPulseB(Graphics g) {
		g.setColor(16767544);
		g.fillRect(x, y + 1, width, 8);
		g.setColor(16777215);
		g.fillRect(x, y + 3, width, 4);
	}

	final void paintFlashVertical(Graphics g) {
		g.setColor(16777215);
		g.fillRect(x + 4, y, 2, height);
	}

	final void paintPulseVertA(Graphics g) {
		g.setColor(16767544);
		g.fillRect(x, y, 10, height);
		g.setColor(16775296);
		g.fillRect(x + 2, y, 6, height);
		g.setColor(16777215);
		g.fillRect(x + 3, y, 4, height);
	}

	final void paintPulseVertB(Graphics g) {
		g.setColor(16767544);
		g.fillRect(x + 1, y, 8, height);
		g.setColor(16777215);
		g.fillRect(x + 3, y, 4, height);
	}
}
