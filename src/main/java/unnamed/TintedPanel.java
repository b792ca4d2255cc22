/*
 * Fills its background with a fixed color before the usual icon-item text painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TintedPanel extends IconItem {
  TintedPanel(int y, int width) {
    super(y, width);
  }

  public final void paintText(Graphics g) {
    this.fillBackground(g, 15527148);
    super.paintText(g);
  }
}
