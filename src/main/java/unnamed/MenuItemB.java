package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Same drawing as MenuItem; used for the first entry of a two-entry menu.
 */
final class MenuItemB extends ListItem {

    MenuItemB(String text, Font font) {
        super(0, text, font);
    }

    public final void paintText(Graphics g) {
        if (this.owner.getSelectedItem() == this) {
            if (this.owner.active) {
                g.setColor(4158986);
            } else {
                g.setColor(16777215);
            }

            g.fillRect(this.x - 2, this.y + 1, this.width + 2 + 2, this.height - 1);
        }

        g.setColor(0);

        int fontHeight = g.getFont().getHeight();
        g.drawString(this.text, this.x, this.y + (this.height - fontHeight >> 1), Graphics.LEFT | Graphics.TOP);
    }
}
