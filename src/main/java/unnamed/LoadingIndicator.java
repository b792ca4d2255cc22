/*
 * Times an icon from the /pro.png sheet over an owning Actor. State 0 waits, start() records the
 * time, and paint then draws the icon steadily, then blinking, then marks it done for isDone().
 * Each icon is a 14x14 row of the sheet, chosen by shifting the image up inside a one-tile clip,
 * and drawn in world coordinates offset by GameMap's view position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed icon drawn over its owner: once started it is shown steadily for five
 * seconds, blinks until eight seconds have passed, and then reports done.
 */
public final class LoadingIndicator {

	static LoadingIndicator instance;

	static int width  = 14;
	static int height = 14;

	public static Image image;

	private long startTime;
	private long elapsed;

	byte rowIndex;
	int drawX;
	int drawY;

	private byte state;
	private boolean blinkOn;
	private Actor owner;
	private int frame;

	static {
		String[] powerUpNames = {"\u4fee\u7406\u5668", "\u65f6\u7a7a\u673a", "\u8d85\u7ea7\u76fe", "\u7a33\u56fa\u540e\u9632",
				"\u9884\u8bbe\u70b8\u5f39", "\u6838\u80fd\u7535\u6c60", "\u52a0\u901f\u5668"};
	}

	/**
	 * Only the first indicator created is kept in instance; the owner's dropTrigger is set as soon
	 * as any one is made.
	 */
	public LoadingIndicator(Actor owner, byte rowIndex) {
		if (instance == null) {
			instance = this;
		}
		owner.dropTrigger = true;
		this.rowIndex = rowIndex;
		state        = 0;
		this.owner   = owner;
	}

	static void loadImage(byte mode) {
		image = TankGameCanvas.manageImage("/pro.png", mode);
	}

	public final boolean isDone() {
		return state == 3;
	}

	public final void start() {
		state       = 1;
		startTime   = System.currentTimeMillis();
	}

	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			// Position is only computed while waiting, so at least one paint before start() is
			// needed to centre the icon on the owner.
			drawX = owner.left + (owner.width  - width)  / 2;
			drawY = owner.top  + (owner.height - height) / 2;
			break;
		default:
			elapsed = System.currentTimeMillis() - startTime;
			switch (state) {
			case 1:
				drawIcon(g);
				break;
			case 2:
				if (elapsed % 1000L <= 500L) {
					if (!blinkOn) {
						blinkOn = true;
					}
				} else if (blinkOn) {
					blinkOn = false;
				}
				if (blinkOn) {
					drawIcon(g);
				}
				break;
			}

			// State changes come after drawing, so a new phase shows from the next paint: from
			// 5000 to 7999 ms the icon blinks, and from 8000 ms it is done.
			if (elapsed >= 5000L && elapsed < 8000L && state != 2) {
				state = 2;
			}
			if (elapsed >= 8000L && state != 3) {
				state = 3;
			}
		}
	}

	public final void paintFrame(Graphics g, int unused1, int unused2,
			int tileIndex) {
		// frame runs 1..9 and then 0, and the icon is drawn for 1 to 5 and for 0, so on six calls
		// in every ten.
		++frame;
		if (frame == 10) {
			frame = 0;
		}
		if (frame <= 5) {
			g.setClip(89, 294, width, height);
			g.drawImage(image, 89, 294 - tileIndex * height, 0);
			TankGameCanvas.resetClip(g);
		}
	}

	public static void drawFrame(Graphics g, int drawX, int drawY, int tileIndex) {
		g.setClip(drawX, drawY, width, height);
		g.drawImage(image, drawX, drawY - tileIndex * height, 0);
		TankGameCanvas.resetClip(g);
	}

	private void drawIcon(Graphics g) {
		TankGameCanvas.resetClip(g);
		g.setClip(drawX - GameMap.viewX, drawY - GameMap.viewY, width, height);
		// Example: rowIndex 2 moves the sheet up 28 pixels, so the clip shows its third row.
		g.drawImage(image, drawX - GameMap.viewX, drawY - GameMap.viewY - rowIndex * height, 0);
		TankGameCanvas.resetClip(g);
		g.setColor(0xFF0000);
		g.drawRect(drawX - GameMap.viewX, drawY - GameMap.viewY, width - 1, height - 1);
	}
}
