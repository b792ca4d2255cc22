/*
 * A text row drawn in one fixed colour at x 10 from the canvas edge, ignoring the item's own x,
 * and centred vertically in its height; paintText and paint draw the same thing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class InsetLabel extends ListItem {

    private final int indent;

    InsetLabel(String text, Font font, int unused) {
        super(0, text, font);

        indent = 10;
    }

    public final void paintText(Graphics g) {
        paint(g);
    }

    public final void paint(Graphics g) {
        g.setColor(3749173);

        int h = g.getFont().getHeight();
        g.drawString(text, indent, y + (height - h >> 1), Graphics.LEFT | Graphics.TOP);
    }
}
