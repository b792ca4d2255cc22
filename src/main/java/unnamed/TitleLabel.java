/*
 * A section heading. It fills a band across its screen's full width at its y, using the same
 * background value as KeyPanel, then draws its text at the fixed offset textX, centred vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TitleLabel extends ListItem {

    private BaseScreen screen;
    private final int textX;

    TitleLabel(BaseScreen screen, String text, int textX) {
        super(3749173, text);
        this.screen = screen;
        this.textX = textX;
    }

    public final void paintText(Graphics g) {
        paint(g);
    }

    public final void paint(Graphics g) {
        g.setColor(12105912);
        g.fillRect(0, y, screen.width, height);
        g.setColor(3749173);
        int h = g.getFont().getHeight();
        g.drawString(text, textX, y + (height - h >> 1), Graphics.LEFT | Graphics.TOP);
    }
}
