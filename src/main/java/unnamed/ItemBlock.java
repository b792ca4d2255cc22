package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * A block of rows of text and icons (items) of which some are links (itemList, the selectables):
 * LEFT and RIGHT step between the links, FIRE reports the selected one to the listener.
 */
public class ItemBlock extends SelectableList {

    public ItemBlock() {
        itemList = new Vector();
        fillSelection = false;
        font = font2;
    }

    /** A block holding text in rows no wider than width, in the given font. */
    public static ItemBlock ofText(String text, int width, Font font) {
        ItemBlock block = new ItemBlock();
        block.font2 = font;
        // The extra 5 pixels cover the 5-pixel inset that fillBlock's rows start at.
        block.setWidth(width + 5);
        Resources.fillBlock(block, text, width, 0);
        return block;
    }

    public void setAvailableHeight(int h) {
        setHeight(h);
    }

    /** UP and DOWN stay with the owner of the block. */
    protected void processKeys() {
        // With altKeys the repeating action is read instead of the pressed one.
        int action = altKeys ? GameCanvas.repeatAction : GameCanvas.pressAction;
        // Selection stops at the first and last link and never wraps.
        if (action == Canvas.LEFT && selectedIndex > 0) {
            selectedIndex--;
        } else if (action == Canvas.RIGHT && selectedIndex < itemList.size() - 1) {
            selectedIndex++;
        }
    }
}
