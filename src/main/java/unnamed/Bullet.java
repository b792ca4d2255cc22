/*
 * Models one moving projectile: the constructor picks an animation row from type and direction,
 * draw moves the bullet along its direction and paints the next frame, and update then decides
 * whether it is finished. The position is kept as a center, and updateCorners rebuilds a box of
 * four corner points from it. update tests that box against the screen edge, the base and the map
 * tiles. The image and frame tables are static and shared by all instances, so loadImages must run
 * before any draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {
  int posX;
  int posY;
  /**
   * Box size for corner and edge tests; updateCorners offsets the top-left by a fixed 5, so the
   * box is centered on posX/posY only while these stay 10.
   */
  static int hitWidth = 10;
  static int hitHeight = 10;
  private int[] centerPoint = new int[2];
  private int speed;
  int direction;
  private static Image bulletImage;
  private static short[][] frameRows;
  private static short[][] frameData;
  private static short[] parts;
  private int frameIndex;
  private int animRow;
  boolean hit;
  /**
   * Taken from the firing tank's base animation; impact effects start on it with mode 0 at the box
   * center, 1 at the base center and 2 when a block is cleared.
   */
  private Animation effectLayer;
  /**
   * Captured at creation, so the blocking threshold stays that of the level the bullet was fired
   * in.
   */
  private int tileLimitIndex = TankGameCanvas.currentLevel;
  private int relX;
  private int relY;
  int[] topLeft = new int[2];
  private int[] topRight = new int[2];
  private int[] bottomLeft = new int[2];
  private int[] bottomRight = new int[2];
  private boolean collided;
  private int tileValue;
  private int tileIndex;

  public Bullet(int x, int y, int dir, int type, Enemy tank) {
    this.posX = x;
    this.posY = y;
    this.direction = dir;
    this.speed = 8;
    // types below 3 share one row, later types have one row per direction
    int row;
    if(type < 3) {
      row = type;
    } else {
      // Example: type 4, direction 2 gives row 3 + ((4 - 3) << 2) + 2 = 9; each type from 3 up
      // owns four consecutive rows, one per direction 0..3.
      row = 3;
      type -= 3;
      type <<= 2;
      row += type;
      row += dir;
    }

    this.animRow = row;
    this.effectLayer = tank.baseAnim;
    int currentRow = this.animRow;
    if(this.animRow != currentRow) {
      this.animRow = currentRow;
      this.frameIndex = 0;
    }

    // Builds the box right away, so update sees valid corners even before the first draw.
    this.updateCorners();
  }

  /**
   * The image is fetched again on every call with the given mode, while the three frame tables are
   * parsed only once because later calls find them non-null.
   */
  static void loadImages(byte mode) {
    bulletImage = TankGameCanvas.manageImage("/bullet.png", mode);
    if(frameRows == null) {
      frameRows = SpriteUtil.loadFrames("/bullet.mdat");
    }

    if(frameData == null) {
      frameData = SpriteUtil.loadFrames("/bullet.fdat");
    }

    if(parts == null) {
      parts = SpriteUtil.loadParts("/bullet.pdat");
    }

  }

  /**
   * With sizes of 10, a bullet at (100, 40) gets top-left (95, 35), bottom-right (105, 45) and
   * center (100, 40).
   */
  private void updateCorners() {
    this.topLeft[0] = this.posX - 5;
    this.topLeft[1] = this.posY - 5;
    this.topRight[0] = this.topLeft[0] + hitWidth;
    this.topRight[1] = this.topLeft[1];
    this.bottomLeft[0] = this.topLeft[0];
    this.bottomLeft[1] = this.topLeft[1] + hitHeight;
    this.bottomRight[0] = this.topLeft[0] + hitWidth;
    this.bottomRight[1] = this.topLeft[1] + hitHeight;
    this.centerPoint[0] = this.topLeft[0] + hitWidth / 2;
    this.centerPoint[1] = this.topLeft[1] + hitHeight / 2;
  }

  /**
   * Movement happens here, before painting, so the bullet advances 8 pixels per draw call;
   * direction 0 lowers y, 1 raises y, 2 lowers x, 3 raises x, and any other value leaves it still.
   */
  public final void draw(Graphics g) {
    switch(this.direction) {
    case 0:
      this.moveBy(0, -this.speed);
      break;
    case 1:
      this.moveBy(0, this.speed);
      break;
    case 2:
      this.moveBy(-this.speed, 0);
      break;
    case 3:
      this.moveBy(this.speed, 0);
    }

    this.updateCorners();
    // The screen position is the world position minus the map view offset; after the last frame of
    // the row, the index wraps to 0.
    SpriteUtil.drawFrame(g, bulletImage, frameData[frameRows[this.animRow][this.frameIndex]], parts, this.posX - GameMap.viewX, this.posY - GameMap.viewY, 0, false);
    ++this.frameIndex;
    if(this.frameIndex > frameRows[this.animRow].length - 1) {
      this.frameIndex = 0;
    }

    TankGameCanvas.resetClip(g);
  }

  private void moveBy(int dx, int dy) {
    this.posX += dx;
    this.posY += dy;
  }

  /**
   * Returns true once the bullet is finished and false while it flies. Checks run in order: the
   * hit flag, the edge in the travel direction, the base, then the four corners; once one ends the
   * bullet, the later ones are skipped.
   */
  public final boolean update() {
    if(this.hit) {
      this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
      return true;
    } else {
      this.updateCorners();
      this.relX = this.topLeft[0] - GameMap.viewX;
      this.relY = this.topLeft[1] - GameMap.viewY;
      // a bullet that reaches the screen edge in its direction is finished
      boolean done = false;
      switch(this.direction) {
      case 0:
        if(this.relY <= 0) {
          done = true;
        }
        break;
      case 1:
        if(this.relY + hitHeight >= GameMap.ch) {
          done = true;
        }
        break;
      case 2:
        if(this.relX <= 0) {
          done = true;
        }
        break;
      case 3:
        if(this.relX + hitWidth >= GameMap.cw) {
          done = true;
        }
      }

      // Hitting the base starts effect mode 1 at the base center, starts the defeat sequence and
      // sets baseCoord[2] to 1.
      if(!done && GameMap.isAtBase(this)) {
        this.effectLayer.start(GameMap.getBaseCenterX(), GameMap.getBaseCenterY(), 1);
        BattleScene.instance.startDefeat();
        GameMap.baseCoord[2] = 1;
        done = true;
      }

      int blockIndex;
      if(!done) {
        // check each corner for a blocking tile; breakable tiles are cleared
        this.collided = false;
        this.tileValue = GameMap.getTileValue(this.topLeft);
        this.tileIndex = GameMap.getBlockValue(this.topLeft);
        // A corner blocks when its tile value reaches the level's threshold or it holds a block
        // (index other than -1); all four corners are checked, so a bullet straddling two bricks
        // clears both.
        if(this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
          this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
          this.collided = true;
          blockIndex = this.tileIndex;
          // Only a block below defaultLimit, on a tile under the threshold, is removed.
          if(this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && blockIndex < GameMap.defaultLimit) {
            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
            GameMap.clearBlockAt(this.topLeft);
          }
        }

        this.tileValue = GameMap.getTileValue(this.topRight);
        this.tileIndex = GameMap.getBlockValue(this.topRight);
        if(this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
          this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
          this.collided = true;
          blockIndex = this.tileIndex;
          if(this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && blockIndex < GameMap.defaultLimit) {
            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
            GameMap.clearBlockAt(this.topRight);
          }
        }

        this.tileValue = GameMap.getTileValue(this.bottomLeft);
        this.tileIndex = GameMap.getBlockValue(this.bottomLeft);
        if(this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
          this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
          this.collided = true;
          blockIndex = this.tileIndex;
          if(this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && blockIndex < GameMap.defaultLimit) {
            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
            GameMap.clearBlockAt(this.bottomLeft);
          }
        }

        this.tileValue = GameMap.getTileValue(this.bottomRight);
        this.tileIndex = GameMap.getBlockValue(this.bottomRight);
        if(this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
          this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
          this.collided = true;
          blockIndex = this.tileIndex;
          if(this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && blockIndex < GameMap.defaultLimit) {
            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
            GameMap.clearBlockAt(this.bottomRight);
          }
        }

        done = this.collided;
      }

      if(!done) {
        this.updateCorners();
        this.relX = this.topLeft[0] - GameMap.viewX;
        this.relY = this.topLeft[1] - GameMap.viewY;
        boolean outOfView = false;
        switch(this.direction) {
        case 0:
          if(this.relY <= 0) {
            outOfView = true;
          }
          break;
        case 1:
          if(this.relY + hitHeight >= GameMap.ch) {
            outOfView = true;
          }
          break;
        case 2:
          if(this.relX <= 0) {
            outOfView = true;
          }
          break;
        case 3:
          if(this.relX + hitWidth >= GameMap.cw) {
            outOfView = true;
          }
        }

        // Edges are tested again on freshly computed corners; only a bullet still inside the view
        // stays alive.
        if(!outOfView) {
          return false;
        }
      }

      return true;
    }
  }
}
