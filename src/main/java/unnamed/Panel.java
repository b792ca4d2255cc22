/*
 * Sizes a full-screen or centred dialog box from the GameCanvas dimensions. It derives an inner
 * clip inset by one pixel and by AppFonts.border, then paints its child Widgets in order inside
 * that clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A dialog container that lays out a clip region and paints a collection of
 * child Widgets inside it.
 */
public class Panel extends Widget {

	public Vector children = new Vector();

	public int width;
	public int height;
	public int x;
	public int y;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;

	private String title;

	public Panel() {
		layout((byte) 0);
	}

	public final void layout(byte type) {
		short screenW = GameCanvas.width;
		short screenH = GameCanvas.height;

		if (type == 0) {
			y      = 0;
			x      = 0;
			width  = screenW;
			height = screenH;
		} else if (type == 1) {
			width  = (screenW << 1) / 3;
			height = screenH / 3;
			// Shift binds looser than minus, so this is (screenW - width) / 2; a 240x320 screen
			// gives a 160x106 box at (40, 107).
			x      = screenW - width >> 1;
			y      = screenH - height >> 1;
		} else if (type == 4) {
			width  = (screenW << 3) / 9;
			height = (screenH * 3) / 5;
			x      = screenW - width >> 1;
			y      = (screenH - height) / 3;
		}

		// Any other type keeps the previous box but still clears the title and recomputes the
		// clip.
		title = null;

		clipX      = x + 1;
		clipWidth  = width - 2;
		clipY      = y + 1 + AppFonts.border;
		clipHeight = height - 1 - 1 - AppFonts.border - AppFonts.border;
	}

	public void paintBackground(Graphics g) {
	}

	public void paint(Graphics g) {
		paintBackground(g);

		g.setClip(clipX, clipY, clipWidth, clipHeight);

		for (int i = 0; i < children.size(); ++i) {
			((Widget) children.elementAt(i)).paint(g);
		}
	}
}
