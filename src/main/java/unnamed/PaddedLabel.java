/*
 * Draws like InsetLabel, except the 10-pixel indent is added to the item's own x, so the text
 * moves with the item; it is centred vertically and drawn in one fixed colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PaddedLabel extends ListItem {

    private final int indent;

    PaddedLabel(String text, Font font, int unused) {
        super(0, text, font);

        indent = 10;
    }

    public final void paintText(Graphics g) {
        paint(g);
    }

    public final void paint(Graphics g) {
        g.setColor(3749173);

        int h = g.getFont().getHeight();
        g.drawString(text, x + indent, y + (height - h >> 1),
                Graphics.LEFT | Graphics.TOP);
    }
}
