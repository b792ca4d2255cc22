package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of rows that hold an ItemBlock (IconItem, MenuCell): the selected row's block is active
 * while the list is and gets LEFT/RIGHT; FIRE reports the row to the listener.
 */
public class ItemListNavigator extends SelectableList {

    public void update() {
        ItemBlock block = blockOf(getSelectedItem());
        // Only the selected row's block is updated, so only it takes LEFT/RIGHT.
        if (active && block != null) {
            block.active = true;
            block.update();
        }
        super.update();
    }

    public void paint(Graphics g) {
        // Every row's block is reset, so a row that lost the selection stops drawing as active.
        for (int i = 0; i < items.size(); i++) {
            ItemBlock block = blockOf((ListItem) items.elementAt(i));
            if (block != null) {
                block.active = active && i == selectedIndex;
            }
        }
        super.paint(g);
    }

    /**
     * Rows of other types, such as the empty notice, have no block and give null.
     */
    private static ItemBlock blockOf(ListItem row) {
        if (row instanceof IconItem) {
            return ((IconItem) row).textBlock;
        }
        if (row instanceof MenuCell) {
            return ((MenuCell) row).block;
        }
        return null;
    }
}
