/*
 * Fills the row background with a fixed color, then draws the normal icon-item text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TintedRowPanel extends IconItem {
  TintedRowPanel(int y, int width) {
    super(y, width);
  }

  public final void paintText(Graphics g) {
    this.fillBackground(g, 15527148);
    super.paintText(g);
  }
}
