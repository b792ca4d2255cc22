/*
 * IconItem that fills its background with one fixed colour before the inherited text painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColorPanel extends IconItem {

    ColorPanel(int y, int width) {
        super(y, width);
    }

    public final void paintText(Graphics g) {
        fillBackground(g, 15527148);
        super.paintText(g);
    }
}
