/*
 * Base state shared by game units: a bounding box and scale, a hit box with corner and
 * edge-midpoint coordinate pairs, speed, animations, and health and health-bar display values.
 * Subclasses define death, damage and two paint passes; Animation reads `left`, `top`, `width`,
 * `height` and `facing` to place its effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
  int left;
  int top;
  int width;
  int height;
  int scale = 1;

  int hitWidth;
  int hitHeight;
  int[] topLeft = new int[2];
  int[] topRight = new int[2];
  int[] bottomLeft = new int[2];
  int[] bottomRight = new int[2];

  int[] topMid = new int[2];
  int[] bottomMid = new int[2];
  int[] leftMid = new int[2];
  int[] rightMid = new int[2];

  int speed;
  Animation baseAnim;
  Animation currentAnim;
  boolean hurt;
  boolean dying;
  int score;
  boolean showHealthBar;
  int barHeight;
  /**
   * `Animation.paint` treats 0, 1 and 2 as top, bottom and left, and any other value as right.
   */
  int facing;
  int barY;
  int displayHealth;
  boolean dropTrigger;
  int healthStep;
  int maxHealth;
  int health;
  int flashPhase;
  int detectRange;

  /**
   * Subclasses supply the death check, damage and two paint passes.
   */
  abstract boolean isDead();

  abstract void takeDamage(int damage);

  abstract void paintOverlay(Graphics g);

  abstract void paintBody(Graphics g);
}
