/*
 * List row that wraps an ItemBlock. setBlock sizes the row to the block's content plus padding and
 * places the block inside it, and paintText re-centres the block vertically on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuCell extends ListItem {
   public ItemBlock block;
   private int inset = 9;
   private int rightGap = 4;
   private int spacing = 3;

   public final void setBlock(ItemBlock block) {
      this.block = block;
      int blockHeight = 0;
      if (this.block != null) {
         blockHeight = this.block.contentHeight;
      }

      // For example, a block with contentHeight 20 makes a row 26 pixels high.
      this.height = blockHeight + this.spacing + this.spacing;
      block.setAvailableHeight(this.height);
      // Subtraction binds before the shift, so the offset is (row height - block height) / 2; a
      // 26-pixel row and a 20-pixel block give 3. The width leaves 9 pixels on the left and 4 on
      // the right.
      this.block.setBounds(this.inset, this.y + (this.height - this.block.height >> 1), this.width - this.inset - rightGap, this.height);
   }

   public final void paintText(Graphics graphics) {
      super.paintText(graphics);
      ItemBlock current = this.block;
      // Recomputed from the current y on each paint, so the block follows the row when its y
      // changes after setBlock.
      current.originY = this.y + (this.height - current.height >> 1);
      current.paint(graphics);
   }
}
