/*
 * Holds one text row for SelectableList: a string, a colour, an optional font and a box whose x
 * and y the list assigns relative to its translated content origin, with paint variants for plain,
 * coloured and highlighted rows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single row displayed inside a SelectableList.
 */
public class ListItem extends Widget {

	/**
	 * paintColored treats this default as "leave the current Graphics colour", so rows left at it
	 * draw in whatever colour was last set.
	 */
	public int color = 0x01FF01;
	public String text;

	public int x;
	public int y;
	public int width;
	public int height;
	public SelectableList owner;

	public ListItem() {
		x = 5;
	}

	public ListItem(String text) {
		this.text = text;
	}

	public ListItem(int color, String text) {
		this.color = color;
		this.text  = text;
	}

	public ListItem(int color, String text, Font font) {
		this.color = color;
		this.font  = font;
		this.text  = text;
		// font must be non-null here; the measured height is what SelectableList.addItem adds to
		// its content height.
		width      = font.stringWidth(this.text);
		height     = font.getHeight();
	}

	public void paintSelected(Graphics g) {
		paintOnDark(g);
	}

	public void paintColored(Graphics g) {
		if (color != 0x01FF01) {
			g.setColor(color);
		}
		paintText(g);
	}

	public void paintText(Graphics g) {
		if (font != null) {
			g.setFont(font);
		}
		if (text != null) {
			g.drawString(text, x, y, 0);
		}
	}

	public void paintOnDark(Graphics g) {
		g.setColor(0xFFFFFF);
		paintText(g);
	}

	public void paint(Graphics g) {
		paintColored(g);
	}

	public void fillBackground(Graphics g, int bgColor) {
		g.setColor(bgColor);
		g.fillRect(x, y, width, height);
	}

	public boolean canMoveUp() {
		return true;
	}

	public boolean canMoveDown() {
		return true;
	}
}
