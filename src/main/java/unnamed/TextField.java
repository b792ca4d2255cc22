/*
 * Draws a label followed by a white box holding the text, with a green border when focused and a
 * grey one otherwise. The box starts labelWidth pixels in and takes the rest of the width unless
 * setFieldWidth sets it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * "label [box]": the box shows text, which the text entry (MessageActionState) writes. fieldWidth
 * is the width of the box, which starts labelWidth pixels in.
 */
public class TextField extends ListItem {

    private String label;
    public Image icon;
    public int labelWidth;
    public int fieldWidth;
    public int caretPos;
    public int caretX;
    public boolean focused;

    public TextField(String label, Font font, int width) {
        this.label = label;
        this.font = font;
        this.color = 0;
        this.width = width;
        // Two pixels above and below the font, matching the y + 2 used to draw the label and text.
        this.height = font.getHeight() + 4;
        labelWidth = label == null ? 0 : font.stringWidth(label);
        fieldWidth = width - labelWidth;
    }

    public void setFieldWidth(int w) {
        // Adds 3 px on each side for the text inset: a 40 px text gives a 46 px box.
        fieldWidth = w + 6;
    }

    public void paintText(Graphics g) {
        g.setFont(font);
        if (label != null) {
            g.drawString(label, x, y + 2, Graphics.LEFT | Graphics.TOP);
        }
        int boxX = x + labelWidth;
        g.setColor(0xFFFFFF);
        g.fillRect(boxX, y, fieldWidth, height);
        g.setColor(focused ? 0x3F760A : 0x999999);
        // One pixel less so the border falls inside the filled box.
        g.drawRect(boxX, y, fieldWidth - 1, height - 1);
        g.setColor(0);
        if (text != null) {
            g.drawString(text, boxX + 3, y + 2, Graphics.LEFT | Graphics.TOP);
        }
    }
}
