package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row or header panel: an icon on the left and an ItemBlock right of it; the row is as high as the
 * taller of the two plus 3 pixels above and below. Highlighted rows end in a separator line.
 */
public class IconItem extends ListItem {

    public ItemBlock textBlock;
    public boolean highlighted;
    private Image icon;

    public IconItem() {
        x = 0;
    }

    public IconItem(int y, int width) {
        this();
        this.y = y;
        this.width = width;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setTextBlock(ItemBlock block) {
        textBlock = block;
        // The block is as wide as the row less the text's left edge, so the text ends at the row's
        // right edge. For example, a 176-pixel row with a 16-pixel icon gives a 152-pixel block.
        block.setWidth(width - textLeft());
        block.fitToContent();
        // Height and text width are fixed here. Call setIcon before setTextBlock, or they are
        // computed without the icon.
        height = Math.max(block.height, icon == null ? 0 : icon.getHeight()) + 6;
    }

    private int textLeft() {
        // Without an icon the text starts 4 px in; with one it starts 4 px after the icon, which
        // is itself 4 px in.
        return icon == null ? 4 : icon.getWidth() + 8;
    }

    public void paintText(Graphics g) {
        if (icon != null) {
            g.drawImage(icon, x + 4, y + 3, Graphics.LEFT | Graphics.TOP);
        }
        textBlock.originX = x + textLeft();
        textBlock.originY = y + 3;
        textBlock.paint(g);
        if (highlighted) {
            g.setColor(0xDDDDDD);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
    }
}
