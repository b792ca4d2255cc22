package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon in running text (an ItemBlock row): text that follows on the same line starts right of it.
 */
public class IconStyle extends ListItem {

    private Image image;

    public IconStyle(int x, Image image) {
        this.x = x;
        this.image = image;
        // With a null image the size stays as ListItem sets it and nothing is drawn.
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public void paintText(Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
