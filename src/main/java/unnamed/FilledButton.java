/*
 * Button whose two paint states both fill the whole rectangle and centre the text at (width >> 1,
 * height >> 1) from its corner. The focused state draws text over a fill of 4158986; the normal
 * state uses that same colour for the text over a different fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//在Button类基础上设置了paintFocused与paintNormal中的颜色渲染方式
public final class FilledButton extends Button {
    public FilledButton() {
    }

    public final void paintFocused(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(4158986);
        g.fillRect(x, y, width, height);
        g.setColor(16777215);
        Resources.drawText(g, text, x + (width >> 1), y + (height >> 1));
    }

    public final void paintNormal(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(14013909);
        g.fillRect(x, y, width, height);
        g.setColor(4158986);
        Resources.drawText(g, text, x + (width >> 1), y + (height >> 1));
    }
}
