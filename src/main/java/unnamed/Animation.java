/*
 * Plays one sprite effect from sheet tables that all instances share, and those static tables must
 * be filled before `paint` runs. `start` places an effect at a fixed point, while `attach` ties it
 * to an enemy with action `facing + 12`. Each `paint` call may reposition the effect by action
 * range, draws one frame offset by the map view, and then advances, loops or ends the sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
  static Image sheetImage;
  static short[][] frames;
  static short[][] frameData;
  static short[] frameIndexMap;
  private int action;
  int currentAction;
  private int x;
  private int y;
  private boolean active;
  private int frameTick;
  private Enemy target;

  public final void start(int x, int y, int action)
  {
    this.x = x;
    this.y = y;
    this.frameTick = 0;
    this.active = true;
    // The action changes only when a different one is requested, so `currentAction` keeps the
    // value from the last `start` that changed it; `attach` never updates it.
    if (this.action != action) {
      this.action = action;
      this.currentAction = this.action;
    }
  }

  public final void attach(Enemy target, int facing)
  {
    // Only the first enemy is kept, and a later `attach` with another enemy still follows the
    // first one.
    if (this.target == null)
      this.target = target;
    if (!this.active)
      this.active = true;
    this.frameTick = 0;
    // For example, facing 2 gives action 14.
    if (this.action != facing + 12)
      this.action = (facing + 12);
  }

  public final boolean isFinished()
  {
    if (!this.active)
      return true;
    return false;
  }

  public final void stop()
  {
    this.active = false;
    this.frameTick = 0;
  }

  public final void paint(Graphics g)
  {
    if (!this.active)
      return;
    // Actions 10 and 5 are pinned to the battle scene centre on every frame.
    if ((this.action == 10) || (this.action == 5)) {
      this.x = BattleScene.centerX();
      this.y = BattleScene.centerY();
    }
    // Actions 6 to 9 sit on the target edge named by `facing`: the top centre, bottom centre, left
    // middle, or right middle.
    if ((this.action > 5) && (this.action < 10))
    {
      if (((Actor)this.target).facing == 0)
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width / 2);
        this.y = ((Actor)this.target).top;
      }
      else if (((Actor)this.target).facing == 1)
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width / 2);
        this.y = (((Actor)this.target).top + ((Actor)this.target).height);
      }
      else if (((Actor)this.target).facing == 2)
      {
        this.x = ((Actor)this.target).left;
        this.y = (((Actor)this.target).top + ((Actor)this.target).height / 2);
      }
      else
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width);
        this.y = (((Actor)this.target).top + ((Actor)this.target).height / 2);
      }
    }

    // Actions above 11 use the opposite edge; for example, facing 0 places the effect at the
    // bottom centre.
    if (this.action > 11)
    {
      if (((Actor)this.target).facing == 0)
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width / 2);
        this.y = (((Actor)this.target).top + ((Actor)this.target).height);
      }
      else if (((Actor)this.target).facing == 1)
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width / 2);
        this.y = ((Actor)this.target).top;
      }
      else if (((Actor)this.target).facing == 2)
      {
        this.x = (((Actor)this.target).left + ((Actor)this.target).width);
        this.y = (((Actor)this.target).top + ((Actor)this.target).height / 2);
      }
      else
      {
        this.x = ((Actor)this.target).left;
        this.y = (((Actor)this.target).top + ((Actor)this.target).height / 2);
      }
    }

    TankGameCanvas.resetClip(g);

    // `frames[action]` lists indices into `frameData`, and world coordinates become screen
    // coordinates by subtracting the view origin.
    SpriteUtil.drawFrame(g, sheetImage, frameData[frames[this.action][this.frameTick]], frameIndexMap, this.x - GameMap.viewX, this.y - GameMap.viewY, 0, false);

    this.frameTick += 1;

    // At the end of the sequence, actions from 5 on (except 11) keep looping;
    // those above 11 fall back to the action six below
    if (this.frameTick > frames[this.action].length - 1)
    {
      // For example, action 14 ends and becomes 8, which then loops on the facing edge. Actions
      // below 5, and action 11, deactivate instead.
      if ((this.action >= 5) && (this.action != 11))
      {
        if (this.action > 11)
          this.action -= 6;
      }
      else this.active = false;
      this.frameTick = 0;
    }
    TankGameCanvas.resetClip(g);
  }
}
