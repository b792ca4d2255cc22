package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button: green with white text when focused or selected, else a green outline. FIRE on it
 * reaches its listener through Widget.update.
 */
public class Button extends ListItem {

    /** For the home menu: whether the button may send its command. */
    public boolean pressed;
    public boolean focused;

    public Button() {
    }

    public Button(String text, Font font) {
        // Adds 12 pixels to the text width, 6 on each side.
        this(text, font, font.stringWidth(text) + 12);
    }

    public Button(String text, Font font, int width) {
        this.text = text;
        this.font = font;
        this.width = width;
        // The height is the font height plus 4, leaving 2 pixels above and below the text.
        this.height = font.getHeight() + 4;
    }

    public static Button create(String text, Font font) {
        return new Button(text, font);
    }

    public void paintText(Graphics g) {
        if (focused) {
            paintFocused(g);
        } else {
            paintNormal(g);
        }
    }

    public void paintOnDark(Graphics g) {
        // Always draws the focused look, whatever the focused flag says.
        paintFocused(g);
    }

    public void paintFocused(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(0x3F760A);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        Resources.drawText(g, text, x + (width >> 1), y + (height >> 1));
    }

    public void paintNormal(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(0x3F760A);
        // Uses width - 1 and height - 1 so the outline stays inside the same box that fillRect
        // covers when focused.
        g.drawRect(x, y, width - 1, height - 1);
        Resources.drawText(g, text, x + (width >> 1), y + (height >> 1));
    }
}
