/*
 * A SelectableList that fills its bounds with one solid colour before its items are painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BackgroundPanel extends SelectableList {

    public final void paint(Graphics g) {
        g.setColor(0xB8B8B8);
        g.fillRect(originX, originY, width, height);
        super.paint(g);
    }
}
