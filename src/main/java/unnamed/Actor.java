package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for on-map objects; left, top, width and height form the box animations anchor to.
 */
public abstract class Actor
{
  int left;
  int top;
  int width;
  int height;
  /**
   * Scale defaults to 1.
   */
  int scale = 1;

  int velocityX;
  int velocityY;
  int[] pathX = new int[2];
  int[] pathY = new int[2];
  int[] pointX = new int[2];
  int[] pointY = new int[2];

  int[] bboxX = new int[2];
  int[] bboxY = new int[2];
  int[] offsetX = new int[2];
  int[] offsetY = new int[2];

  int stateTime;
  Animation baseAnim;
  Animation currentAnim;
  boolean hitFlag;
  boolean flipped;
  int state;
  boolean visible;
  int frame;
  int anchor;
  int hitOffsetX;
  int zOrder;
  boolean paused;
  int spawnDelay;
  int maxHealth;
  int health;
  int speedX;
  int speedY;

  /**
   * Subclasses supply liveness, per-tick update and two paint passes.
   */
  abstract boolean isAlive();

  abstract void update(int paramInt);

  abstract void paintOverlay(Graphics paramGraphics);

  abstract void paintBody(Graphics paramGraphics);
}
