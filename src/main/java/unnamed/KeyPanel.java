/*
 * A horizontal selector. Each frame it updates the selected item; then LEFT or RIGHT moves the
 * selection by one, refreshes, and reports the new index to the listener. It paints a solid
 * background behind the list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class KeyPanel extends SelectableList {

    protected final void processKeys() {
        if (selectedItem != null) {
            selectedItem.update();
        }

        int action = GameCanvas.pressAction;
        // With altKeys set, it reacts to held-key repeats instead of single presses.
        if (altKeys) {
            action = GameCanvas.repeatAction;
        }

        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            if (action == Canvas.LEFT) {
                selectedIndex--;
            } else {
                selectedIndex++;
            }

            refresh();
            listener.onAction(this, selectedIndex);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(12105912);
        g.fillRect(originX, originY, width, height);
        super.paint(g);
    }
}
