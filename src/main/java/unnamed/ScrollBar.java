package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The 5-pixel scroll bar of a list: a grey track with a green thumb for the visible part.
 */
final class ScrollBar {

    static void draw(Graphics g, int x, int y, int height, int scrollOffset, int contentHeight, int viewHeight) {
        g.setColor(0xD5D5D5);
        g.fillRect(x, y, 5, height);
        g.setColor(0x3F760A);
        // The thumb sits at the offset's share of the track and is at least 4 px tall. Content 400
        // in a 100 view on a 100 track gives 25 px. contentHeight 0 throws ArithmeticException.
        g.fillRect(x, y + scrollOffset * height / contentHeight, 5, Math.max(4, viewHeight * height / contentHeight));
    }
}
