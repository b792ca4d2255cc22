/*
 * Data holder with title, subtitle, description, URL and icon; its texts start empty and the icon
 * starts null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageItem
{
  public String title = "";
  public String subtitle = "";
  public String description = "";
  public String url = "";
  public Image icon = null;
}
