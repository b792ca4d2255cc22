/*
 * Icon item that fills its background with a fixed colour before its text is painted over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BackgroundIconItem extends IconItem {
   BackgroundIconItem(int y, int width) {
      super(y, width);
   }

   public final void paintText(Graphics graphics) {
      this.fillBackground(graphics, 15527148);
      super.paintText(graphics);
   }
}
