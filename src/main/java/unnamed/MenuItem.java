/*
 * A menu entry. When it is its owner's selected item, it fills a highlight that is 2 pixels wider
 * on each side, coloured by whether the owner is active. It then draws its text in black, centred
 * in its height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MenuItem extends ListItem {

    MenuItem(String text, Font font) {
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
