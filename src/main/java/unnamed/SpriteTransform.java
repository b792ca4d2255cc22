package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

  /**
   * Draws a w-by-h region from (sx, sy) at (dx, dy) with the top-left anchor; 90 and 270 degree
   * cases swap width and height for the clip.
   */
  public static void drawTransformed(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    if ((paramInt7 == TRANS_NONE) || (paramInt7 == TRANS_MIRROR) || (paramInt7 == TRANS_MIRROR_ROT180) || (paramInt7 == TRANS_ROT180))
    {
      paramGraphics.setClip(paramInt5, paramInt6, paramInt3, paramInt4);
    }
    else if ((paramInt7 == TRANS_ROT90) || (paramInt7 == TRANS_ROT270) || (paramInt7 == TRANS_MIRROR_ROT90) || (paramInt7 == TRANS_FLIP_ROT90))
    {
      paramGraphics.setClip(paramInt5, paramInt6, paramInt4, paramInt3);
    }
    int i = paramInt7;

    if (paramInt7 == TRANS_NONE)
    {
      // Without a transform the whole image is offset so only the clipped region shows.
      paramGraphics.drawImage(paramImage, paramInt5 - paramInt1, paramInt6 - paramInt2, 20);
    }
    else
    {
      // Translate the rotation value into a drawRegion transform code
      if (paramInt7 == TRANS_MIRROR) {
        i = 2; } else {
        if (paramInt7 == TRANS_MIRROR_ROT180) {
          i = 1; } else {
          if (paramInt7 == TRANS_ROT180) {
            i = 3; } else {
            if (paramInt7 == TRANS_ROT90) {
              i = 6; } else {
              if (paramInt7 == TRANS_ROT270) {
                i = 5; } else {
                if (paramInt7 == TRANS_MIRROR_ROT90) {
                  i = 7; } else if (paramInt7 == TRANS_FLIP_ROT90) {
                  i = 4;
                }
              }
            }
          }
        }
      }
      // Drawing failures are swallowed, so a bad region draws nothing.
      try
      {
        paramGraphics.drawRegion(paramImage, paramInt1, paramInt2, paramInt3, paramInt4, i, paramInt5, paramInt6, 20);
      }
      catch (Exception localException)
      {
      }
    }
  }

  static
  {
    new Random();

    TRANS_MIRROR_ROT180 = 16384;

    // 90 | 16384 gives 16474, distinct from every other code.
    TRANS_FLIP_ROT90 = TRANS_ROT90 | TRANS_MIRROR_ROT180;
  }
}
