/*
 * Draws an image region using its own rotation codes, translated to MIDP `Sprite` transform
 * constants. The clip is set to the destination rectangle, so only the region appears even when
 * the whole image is drawn. Two codes are computed in the static block, which runs before any
 * draw.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class SpriteTransform
{
  public static int TRANS_MIRROR = 8192;
  public static int TRANS_MIRROR_ROT180;
  public static int TRANS_NONE = 0;
  public static int TRANS_ROT180 = 180;
  public static int TRANS_ROT270 = 270;
  public static int TRANS_ROT90 = 90;
  public static int TRANS_MIRROR_ROT90 = 8282;
  public static int TRANS_FLIP_ROT90;

  public static void drawTransformed(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int rotation)
  {
    // Quarter turns swap the clip to h×w; for example, a 16×24 region rotated 90 clips to 24×16. A
    // value matching none of the eight codes leaves the clip as it was.
    if ((rotation == TRANS_NONE) || (rotation == TRANS_MIRROR) || (rotation == TRANS_MIRROR_ROT180) || (rotation == TRANS_ROT180))
    {
      g.setClip(dx, dy, w, h);
    }
    else if ((rotation == TRANS_ROT90) || (rotation == TRANS_ROT270) || (rotation == TRANS_MIRROR_ROT90) || (rotation == TRANS_FLIP_ROT90))
    {
      g.setClip(dx, dy, h, w);
    }
    int transform = rotation;

    if (rotation == TRANS_NONE)
    {
      // Shifting the whole image by (-sx, -sy) puts the region at (dx, dy), and the clip hides the
      // rest.
      g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      // Translate the rotation value into a drawRegion transform code
      if (rotation == TRANS_MIRROR) {
        transform = Sprite.TRANS_MIRROR; } else {
        if (rotation == TRANS_MIRROR_ROT180) {
          transform = Sprite.TRANS_MIRROR_ROT180; } else {
          if (rotation == TRANS_ROT180) {
            transform = Sprite.TRANS_ROT180; } else {
            // The local 90 and 270 codes map to the opposite `Sprite` rotations.
            if (rotation == TRANS_ROT90) {
              transform = Sprite.TRANS_ROT270; } else {
              if (rotation == TRANS_ROT270) {
                transform = Sprite.TRANS_ROT90; } else {
                if (rotation == TRANS_MIRROR_ROT90) {
                  transform = Sprite.TRANS_MIRROR_ROT90; } else if (rotation == TRANS_FLIP_ROT90) {
                  transform = Sprite.TRANS_MIRROR_ROT270;
                }
              }
            }
          }
        }
      }
      try
      {
        // Any exception from `drawRegion` is caught, and nothing is drawn.
        g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
      }
      catch (Exception e)
      {
      }
    }
  }

  static
  {
    new Random();

    TRANS_MIRROR_ROT180 = 16384;

    // 90 | 16384 gives 16474, which differs from every other code.
    TRANS_FLIP_ROT90 = TRANS_ROT90 | TRANS_MIRROR_ROT180;
  }
}
