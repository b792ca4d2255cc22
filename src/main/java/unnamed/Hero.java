/*
 * Runs the player character of a tile-map battle: each tick it reads keys, moves with clamping
 * against the map edges, enemies, walls and the base, and fires Projectiles that grow stronger
 * while fire is held. Stats come from the static upgrades array as base plus level times step, and
 * the body size level follows upgrades[0]. Skills share static state: activeSkill picks a skill
 * index, skillStates holds each skill's phase with -1 meaning idle, and cooldowns are measured
 * from skillStartMs against cooldownMs. loadAssets must run before paintBody, which draws from the
 * loaded images and frame tables, and placeAt resets the hero for a spawn. paintBody advances
 * combo charge, hurt flashes, the special beam and animation frames, while paintOverlay advances
 * projectiles and the charge effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position, size, hit size, the eight anchor points and the dying and hurt flags come from Actor;
 * this class keeps them consistent through setLevel and updateAnchors.
 */
public final class Hero extends Actor {
  /**
   * Shared upgrade levels, indexed as in getStat: 0 health, 1 attack, 2 charge time, 3 combo, 4
   * attack duration. Half of entry 0 picks the body size level and half of entry 1 picks
   * chargeLevel.
   */
  static int[] upgrades;
  /**
   * Per-level increments for the five stats; the negative entries shorten charge time and attack
   * duration, so upgrades[4] = 2 gives 48 + 2 * -6 = 36 ticks.
   */
  int[] upgradeSteps;
  int[][] levelSteps;
  int moveSpeed;
  int health;
  /**
   * 0 up, 1 down, 2 left, 3 right, as set in handleInput; it is also the column used in walkFrames
   * and attackFrames.
   */
  private int direction;
  private static long[] cooldownMs;
  /**
   * 1 while the free shot is available; firing sets 0, and paintOverlay sets it back to 1 when a
   * projectile finishes.
   */
  int attackState;
  /**
   * Extra shots stored by paintBody's charge counter, capped at maxCombo and spent when no free
   * shot is left.
   */
  int comboCount;
  /**
   * Ticks the fire key has been held, up to attackDuration; movement is only allowed while it is
   * 0.
   */
  int attackTimer;
  private int chargeCounter;
  BattleScene game;
  private GameMap map;
  Vector projectiles;
  private Effect effect;
  private int level;
  /**
   * Square side in pixels for each body level, chosen by setLevel; three levels, so upgrades[0]
   * must stay at 5 or below.
   */
  private int[] sizes;
  /**
   * Row indices into animFrames, indexed [level][direction].
   */
  private int[][] walkFrames;
  private int[][] attackFrames;
  private Image sprite;
  private Image spriteHurt;
  private Image spriteAlt;
  /**
   * Each row lists indices into frameData for one animation; animRow and animFrame select the
   * current entry.
   */
  private short[][] animFrames;
  private short[][] frameData;
  private short[] parts;
  Animation impactFx;
  Animation dustFx;
  Animation trailFx;
  /**
   * Holds the Vector that BattleScene.enemyList referenced at construction, so enemies added to
   * that same Vector are seen here.
   */
  private Vector obstacles;
  private int animRow;
  private int animFrame;
  /**
   * True while the attack row plays once; it blocks movement until paintBody reaches the row's
   * end.
   */
  private boolean casting;
  boolean started;
  boolean flashing;
  /**
   * Phase of each skill: -1 idle; handleInput sets 0 for skill 0, 1 for skill 1, 3 for skill 3 and
   * 4 for skill 4.
   */
  static int[] skillStates;
  /**
   * Index of the selected skill into skillStates and cooldownMs, or -1 for none.
   */
  static int activeSkill;
  int shakeAmount;
  private int flashTick;
  /**
   * Time in ms that cooldowns are measured from; skills 2 and 4 restart it when used.
   */
  private static long skillStartMs;
  private int skillProgress;
  boolean hitPending;
  /**
   * Projectile frame for shots fired before full charge while below 3; set from upgrades[1] / 2 in
   * placeAt.
   */
  int chargeLevel;
  private boolean moved;
  private int lastLeft;
  int contactDamage;
  int keyFlags;
  private SpecialFx specialFx;

  /**
   * Returns every skill to idle; called when the special beam ends and from resetState.
   */
  public static void resetSkillStates() {
    for(int index = 0; index < skillStates.length; ++index) {
      skillStates[index] = -1;
    }

  }

  /**
   * setLevel(0) starts the body at 22 pixels, and placeAt must still run to position the hero and
   * fill health.
   */
  public Hero(BattleScene game, GameMap map) {
    this.upgradeSteps = new int[]{100, 30, -3, 1, -6};
    this.levelSteps = new int[][]{{2000, 4000, 6000, 8000}, {1000, 3000, 6000, 9000}, {1000, 2000, 4000, 8000}, {2000, 4000, 6000, 8000}, {1000, 2000, 4000, 6000}};
    this.direction = 0;
    this.attackState = 1;
    this.comboCount = 0;
    this.projectiles = new Vector();
    this.effect = new Effect();
    this.sizes = new int[]{22, 26, 30};
    this.walkFrames = new int[][]{{4, 5, 6, 7}, {12, 13, 14, 15}, {20, 21, 22, 23}};
    this.attackFrames = new int[][]{{0, 1, 2, 3}, {8, 9, 10, 11}, {16, 17, 18, 19}};
    this.impactFx = new Animation();
    this.dustFx = new Animation();
    this.trailFx = new Animation();
    this.started = false;
    this.flashing = false;
    this.flashTick = 0;
    this.chargeLevel = 0;
    this.contactDamage = 20;
    this.specialFx = new SpecialFx(this);
    this.game = game;
    this.map = map;
    this.setLevel(0);
    this.obstacles = BattleScene.enemyList;
  }

/**
 * Images are fetched again on every call with the given mode, but the frame, data and part tables
 * are loaded only on the first call and then kept.
 */
final void loadAssets(byte mode) {
  this.sprite = TankGameCanvas.manageImage("/hero.png", mode);
  this.spriteHurt = TankGameCanvas.manageImage("/hero0.png", mode);
  this.spriteAlt = TankGameCanvas.manageImage("/hero1.png", mode);
  if (this.animFrames == null) {
  this.animFrames = SpriteUtil.loadFrames("/hero.mdat");
  }

  if (this.frameData == null) {
  this.frameData = SpriteUtil.loadFrames("/hero.fdat");
  }

  if (this.parts == null) {
  this.parts = SpriteUtil.loadParts("/hero.pdat");
  }

  }

  public static void resetUpgrades() {
    for(int index = 0; index < Hero.upgrades.length; ++index) {
    Hero.upgrades[index] = 0;
    }

  }

  /**
   * Health is refilled on every call; the body grows only when upgrades[0] / 2 passes the current
   * level, e.g. upgrades[0] = 2 moves level 0 to 1 and the size from 22 to 26.
   */
  public final void checkLevelUp() {
    this.health = this.maxHealth();
    if(upgrades[0] / 2 > this.level) {
      this.level = upgrades[0] / 2;
      this.setLevel(this.level);
      this.attackState = 1;
      this.comboCount = 0;
      this.dying = false;
      this.casting = false;
      this.health = this.maxHealth();
      this.updateAnchors();
      // the bigger body may now overlap walls; push it back onto free tiles
      if(!GameMap.isWalkable(this.rightMid) || !GameMap.isWalkable(this.topRight) || !GameMap.isWalkable(this.bottomRight)) {
        // Puts the right edge back at the left boundary of the tile rightMid landed in; with tiles
        // 16 wide and rightMid x 50, 50 / 16 * 16 = 48 and left becomes 48 minus the width.
        this.left = this.rightMid[0] / GameMap.w * GameMap.w - this.width;
        this.updateAnchors();
      }

      if(!GameMap.isWalkable(this.bottomMid) || !GameMap.isWalkable(this.bottomLeft) || !GameMap.isWalkable(this.bottomRight)) {
        // Same snap downward: the bottom is moved up to the top of the tile that bottomMid landed
        // in.
        this.top = this.bottomMid[1] / GameMap.h * GameMap.h - this.height;
        this.updateAnchors();
      }

      // Keeps the view offset 120 and 147 pixels up and left of the hero, as placeAt and move also
      // do.
      GameMap.setViewPosition(this.left - 120, this.top - 147);
      this.setAnimRow(this.walkFrames[this.level][this.direction]);
    }

  }

  /**
   * The hitbox is inset by scale on every side, so a 22-pixel body with scale 2 has an 18-pixel
   * hit size; updateAnchors must follow before any wall test.
   */
  private void setLevel(int newLevel) {
    this.level = newLevel;
    super.height = super.width = this.sizes[this.level];
    super.hitWidth = super.width - (scale << 1);
    super.hitHeight = super.height - (scale << 1);
  }

  /**
   * 200 plus 100 per level, e.g. upgrades[0] = 3 gives 500.
   */
  public final int maxHealth() {
    return 200 + upgrades[0] * this.upgradeSteps[0];
  }

  public final int attackPower() {
    return 80 + upgrades[1] * this.upgradeSteps[1];
  }

  /**
   * Ticks of charge per stored combo shot: 24, 3 fewer per level, e.g. upgrades[2] = 2 gives 18.
   */
  private int maxCharge() {
    return 24 + upgrades[2] * this.upgradeSteps[2];
  }

  public final int maxCombo() {
    return 1 + upgrades[3] * this.upgradeSteps[3];
  }

  /**
   * Ticks fire must be held for a full charge: 48, 6 fewer per level.
   */
  private int attackDuration() {
    return 48 + upgrades[4] * this.upgradeSteps[4];
  }

  /**
   * Uses the same indices as upgrades; any other index gives 0.
   */
  public final int getStat(int stat) {
    if(stat == 0) {
      return this.maxHealth();
    } else if(stat == 1) {
      return this.attackPower();
    } else if(stat == 2) {
      return this.maxCharge();
    } else if(stat == 3) {
      return this.maxCombo();
    } else {
      return stat == 4?this.attackDuration():0;
    }
  }

  /**
   * Converts tile coordinates to pixels with the tile size and clears all combat, hurt, flash and
   * skill state, so a respawn starts fresh at full health and speed 6.
   */
  public final void placeAt(int[] tile, int spawnId) {
    this.left = tile[0] * GameMap.w;
    this.top = tile[1] * GameMap.h;
    this.moveSpeed = 6;
    GameMap.setViewPosition(this.left - 120, this.top - 147);
    this.attackState = 1;
    this.comboCount = 0;
    this.dying = false;
    this.casting = false;
    this.started = true;
    this.hitPending = false;
    this.hurt = false;
    this.flashing = false;
    this.attackTimer = 0;
    this.health = this.maxHealth();
    // Size level and charge level are taken again from the current upgrades, so upgrades bought
    // earlier apply on spawn.
    this.level = upgrades[0] / 2;
    this.chargeLevel = upgrades[1] / 2;
    this.setLevel(this.level);
    this.updateAnchors();
    this.setDirection(0);
    this.setAnimRow(this.walkFrames[this.level][this.direction]);
    this.resetState();
    this.dustFx.stop();
    this.trailFx.stop();
  }

  private void setDirection(int newDirection) {
    if(this.direction != newDirection) {
      this.direction = newDirection;
    }

  }

  /**
   * The frame restarts only when the row changes, so calling this every tick while walking one way
   * does not freeze the animation on frame 0.
   */
  private void setAnimRow(int row) {
    if(this.animRow != row) {
      this.animRow = row;
      this.animFrame = 0;
    }

  }

  /**
   * Ignored while hurt is set, which gives invulnerability until paintBody has shown three hurt
   * frames; any charge in progress is cancelled and health stops at 0. Shake is damage / 10, e.g.
   * 35 gives 3.
   */
  public final void takeDamage(int damage) {
    if(!this.hurt) {
      BattleScene.triggerHealthFlash();
      this.hurt = true;
      this.moved = false;
      this.flashTick = 0;
      this.attackTimer = 0;
      this.health -= damage;
      this.health = this.health < 0?0:this.health;
      this.shakeAmount = damage / 10;
    }
  }

  /**
   * Starts dust action 11 at the body centre; isDead turns true only once that effect finishes.
   */
  public final void startDeath() {
    this.dying = true;
    this.animFrame = 0;
    this.setAnimRow(this.walkFrames[this.level][this.direction]);
    this.dustFx.start(this.left + this.width / 2, this.top + this.height / 2, 11);
  }

  public final boolean isDead() {
    // True only once the death has started and its dust effect has run out. paintBody skips all
    // drawing and ticking while this holds.
    return this.dying && this.dustFx.isFinished();
  }

  /**
   * Combo charge in thousandths, e.g. 12 of 24 ticks gives 500.
   */
  public final int getChargeRatio() {
    return this.chargeCounter * 1000 / this.maxCharge();
  }

  /**
   * Draws nothing and advances nothing once isDead holds; otherwise each call is one game tick for
   * charge, flashes, the beam and animation.
   */
  public final void paintBody(Graphics g) {
    if(!this.isDead()) {
      // Combo shots build up only while the free shot is unused, one per maxCharge ticks, and stop
      // at maxCombo.
      if(this.attackState == 1 && this.comboCount < this.maxCombo()) {
        ++this.chargeCounter;
        if(this.chargeCounter >= this.maxCharge()) {
          this.chargeCounter = 0;
          ++this.comboCount;
        }
      }

      if(!this.hurt) {
        // A flash draws the alternate image, the normal one, then the alternate again over three
        // calls, then clears itself.
        if(this.flashing) {
          if(this.flashTick == 0) {
            SpriteUtil.drawFrame(g, this.spriteAlt, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
          } else if(this.flashTick == 1) {
            SpriteUtil.drawFrame(g, this.sprite, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
          } else if(this.flashTick == 2) {
            SpriteUtil.drawFrame(g, this.spriteAlt, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
          }

          ++this.flashTick;
          if(this.flashTick == 3) {
            this.flashTick = 0;
            this.flashing = false;
          }
        } else {
          SpriteUtil.drawFrame(g, this.sprite, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
        }
      }

      // Hurt draws the hurt image, the normal one and the hurt image again; clearing hurt after
      // the third ends the invulnerability set by takeDamage.
      if(this.hurt) {
        if(this.flashTick == 0) {
          SpriteUtil.drawFrame(g, this.spriteHurt, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
        } else if(this.flashTick == 1) {
          SpriteUtil.drawFrame(g, this.sprite, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
        } else if(this.flashTick == 2) {
          SpriteUtil.drawFrame(g, this.spriteHurt, this.frameData[this.animFrames[this.animRow][this.animFrame]], this.parts, this.left - GameMap.viewX, this.top - GameMap.viewY, 0, false);
        }

        ++this.flashTick;
        if(this.flashTick == 3) {
          this.flashTick = 0;
          this.hurt = false;
        }
      }

      // The beam rectangle is in screen coordinates, so it is drawn with no view offset. Variants
      // 2 and 3 come from facing left or right and draw a horizontal beam; 0 and 1 draw a vertical
      // one.
      SpecialFx fx = this.specialFx;
      if(fx.active) {
        TankGameCanvas.resetClip(g);
        if(fx.variant > 1) {
          switch (fx.frame) {
          case 0:
          case 9:
            fx.paintFlash(g);
            break;
          case 1:
          {
            // Frame 1 draws three bands of shrinking height, each centred on the one before.
            g.setColor(16767544);
            g.fillRect(fx.x, fx.y + 2, fx.width, 6);
            g.setColor(16775296);
            g.fillRect(fx.x, fx.y + 3, fx.width, 4);
            g.setColor(16777215);
            g.fillRect(fx.x, fx.y + 4, fx.width, 2);
          }
            break;
          case 2:
          case 4:
          case 6:
          case 8:
            fx.paintPulseA(g);
            break;
          case 3:
          case 5:
          case 7:
            fx.paintPulseB(g);
          }

        } else {
          switch (fx.frame) {
          case 1:
          {
            // Vertical form of frame 1, with bands of shrinking width.
            g.setColor(16767544);
            g.fillRect(fx.x + 2, fx.y, 6, fx.height);
            g.setColor(16775296);
            g.fillRect(fx.x + 3, fx.y, 4, fx.height);
            g.setColor(16777215);
            g.fillRect(fx.x + 4, fx.y, 2, fx.height);
          }
            break;
          case 2:
          case 4:
          case 6:
          case 8:
            fx.paintPulseVertA(g);
            break;
          case 3:
          case 5:
          case 7:
            fx.paintPulseVertB(g);
            break;
          case 0:
          case 9:
            fx.paintFlashVertical(g);
          }

        }

        ++fx.frame;
        // The beam runs for ten painted frames, 0 through 9; ending it returns every skill to
        // idle, which lets handleInput move the hero again after skill 4.
        if(fx.frame > 9) {
          fx.active = false;
          resetSkillStates();
        }
      }

      // The attack row plays once and then returns to the walk row; the walk row advances only on
      // ticks in which move ran, and wraps.
      if(this.casting) {
        ++this.animFrame;
        if(this.animFrame > this.animFrames[this.animRow].length - 1) {
          this.casting = false;
          this.animFrame = 0;
          this.setAnimRow(this.walkFrames[this.level][this.direction]);
        }
      } else {
        if(this.moved) {
          ++this.animFrame;
        }

        if(this.animFrame > this.animFrames[this.animRow].length - 1) {
          this.animFrame = 0;
        }
      }

    }
  }

  public final void paintOverlay(Graphics g) {
    TankGameCanvas.resetClip(g);
    Projectile projectile;
    int index;
    // Finished projectiles are removed first and the rest are drawn in a second pass.
    if(!this.projectiles.isEmpty()) {
      for(index = 0; index < this.projectiles.size(); ++index) {
        if((projectile = (Projectile)this.projectiles.elementAt(index)).update()) {
          this.projectiles.removeElementAt(index);
          if(this.attackState == 0) {
            this.attackState = 1;
          }

          // A finished heavy projectile clears attackTimer, which lets the hero move again after a
          // full-charge shot.
          if(projectile.isHeavy()) {
            this.attackTimer = 0;
          }
        }
      }

      for(index = 0; index < this.projectiles.size(); ++index) {
        (projectile = (Projectile)this.projectiles.elementAt(index)).draw(g);
      }
    }

    TankGameCanvas.resetClip(g);
    // Charge effect timeline for a duration of 48: init at tick 5, update on ticks 6 to 47, impact
    // action 3 at tick 45, final draw at tick 48.
    if(this.attackTimer == 5) {
      this.effect.init(this.topMid[0], this.leftMid[1], this.attackDuration());
    }

    if(this.attackTimer > 5 && this.attackTimer < this.attackDuration()) {
      this.effect.update(g);
    }

    if(this.attackTimer == this.attackDuration() - 3) {
      this.impactFx.start(this.left + this.width / 2, this.top + this.height / 2, 3);
    }

    if(this.attackTimer == this.attackDuration()) {
      this.effect.draw(g);
    }

  }

  /**
   * Backdates the start by the whole cooldown so the selected skill is ready at once; move calls
   * it when a tower is captured. Skill 3 and no selection are left alone.
   */
  public static void updateSkillTimer() {
    if(activeSkill != 3 && activeSkill != -1) {
      skillStartMs = System.currentTimeMillis() - cooldownMs[activeSkill];
    }
  }

  public final void heal(int amount) {
    this.health += amount;
    if(this.health > this.maxHealth()) {
      this.health = this.maxHealth();
    }

  }

  /**
   * Needs a selected skill, since activeSkill indexes skillStates.
   */
  public static void resetSkillTimer() {
    skillStartMs = System.currentTimeMillis();
    skillStates[activeSkill] = -1;
  }

  private static boolean isSkillReady() {
    return System.currentTimeMillis() - skillStartMs >= cooldownMs[activeSkill];
  }

  /**
   * Cooldown progress in thousandths, capped at 1000, e.g. 15000 ms into a 30000 ms cooldown gives
   * 500.
   */
  public final int getSkillProgress() {
    this.skillProgress = (int)((System.currentTimeMillis() - skillStartMs) * 1000L / cooldownMs[activeSkill]);
    if(this.skillProgress >= 1000) {
      return 1000;
    } else {
      return this.skillProgress;
    }
  }

  /**
   * Clears the selected skill, every skill phase, the dust effect and the cursor.
   */
  public final void resetState() {
    activeSkill= -1;
    resetSkillStates();
    this.dustFx.stop();
    this.game.showCursor = false;
  }

  public static boolean isSkillFinished() {
    if(activeSkill == -1) {
      return false;
    } else {
      return skillStates[activeSkill] == 0;
    }
  }

  public static boolean isSkillRunning() {
    if(activeSkill == -1) {
      return false;
    } else {
      return skillStates[activeSkill] == 1;
    }
  }

  /**
   * Four frames per attack level plus the direction, e.g. upgrades[1] = 3 gives 3 + 4 + 2 = 9 when
   * facing left.
   */
  public final int getAttackFrame() {
    return 3 + (upgrades[1] / 2 << 2) + this.direction;
  }

  /**
   * Acts only while health is above 0 and the battle screen state is 1. The skill key is handled
   * first; skills 0 and 4 then hold the hero in place, and otherwise movement, charging and firing
   * follow.
   */
  public final void handleInput() {
    if(this.health > 0 && BattleScene.screenState == 1) {
      if(activeSkill != -1) {
        if(TankGameCanvas.isKey1()) {
          this.attackTimer = 0;
          switch (activeSkill) {
            // The first press arms skill 0 if it is off cooldown and the hero is not hurt. Later
            // presses either move dundiState from 1 to 2 when no live enemy overlaps the hero, or
            // set hitPending.
            case 0:
              if(skillStates[activeSkill] == -1) {
                if(isSkillReady() && !this.hurt) {
                  skillStates[activeSkill]=0;
                }
                break;
              }
              int index = 0;

              boolean blocked;
              while(true) {
                if(index >= this.obstacles.size()) {
                  blocked = false;
                  break;
                }

                if(this.overlapsObstacle((Actor)this.obstacles.elementAt(index))) {
                  blocked = true;
                  break;
                }

                ++index;
              }

              if(!blocked && this.game.dundiState == 1) {
                this.game.dundiState = 2;
                break;
              }

              this.hitPending = true;
              break;
            // Skill 1 starts only from idle and off cooldown, with dust action 10 at the body
            // centre; the cooldown start is not touched here.
            case 1:
              if(skillStates[activeSkill] == -1 && isSkillReady()) {
                skillStates[activeSkill] = 1;
                this.dustFx.start(this.left + this.width / 2, this.top + this.height / 2, 10);
              }
              break;
            // Skill 2 is a full heal that restarts its cooldown; it is not used when health is
            // already full, and its phase never changes.
            case 2:
              if(isSkillReady() && this.health < this.maxHealth()) {
                this.health = this.maxHealth();
                skillStartMs = System.currentTimeMillis();
              }
              break;
            // Every press moves the cursor to the hitbox centre, whether or not the skill was
            // idle.
            case 3:
              if(skillStates[activeSkill] == -1) {
                skillStates[activeSkill] = 3;
              }

              this.game.setCursor(this.topMid[0], this.leftMid[1]);
              break;
            // Skill 4 restarts its cooldown and fires the beam from the facing edge with variant
            // equal to the direction; direction values outside 0 to 2 give variant 3.
            case 4:
              if(skillStates[activeSkill] == -1 && isSkillReady()) {
                skillStates[activeSkill] = 4;
                skillStartMs = System.currentTimeMillis();
                if(this.direction == 0) {
                  this.specialFx.trigger(this.getSpawnX(), this.getSpawnY(), 0);
                } else if(this.direction == 1) {
                  this.specialFx.trigger(this.getSpawnX(), this.getSpawnY(), 1);
                } else if(this.direction == 2) {
                  this.specialFx.trigger(this.getSpawnX(), this.getSpawnY(), 2);
                } else {
                  this.specialFx.trigger(this.getSpawnX(), this.getSpawnY(), 3);
                }
              }
          }
        }

        // While skill 0 is armed, or the beam of skill 4 runs, the hero can neither move nor fire.
        if(isSkillFinished()) {
          return;
        }

        boolean specialActive = activeSkill != -1 && skillStates[activeSkill] == 4;
        if(specialActive) {
          return;
        }
      }

      // Cleared each tick so the walk animation advances only on ticks with movement.
      this.moved = false;
      if(!this.casting && this.attackTimer == 0) {
        // Only one direction is taken per tick, in the order up, down, left, right, so held
        // diagonals move vertically.
        if(TankGameCanvas.isUpHeld()) {
          this.setDirection(0);
          this.move(0, -this.moveSpeed);
          this.setAnimRow(this.walkFrames[this.level][this.direction]);
        } else if(TankGameCanvas.isDownHeld()) {
          this.setDirection(1);
          this.move(0, this.moveSpeed);
          this.setAnimRow(this.walkFrames[this.level][this.direction]);
        } else if(TankGameCanvas.isLeftHeld()) {
          this.setDirection(2);
          this.move(-this.moveSpeed, 0);
          this.setAnimRow(this.walkFrames[this.level][this.direction]);
        } else if(TankGameCanvas.isRightHeld()) {
          this.setDirection(3);
          this.move(this.moveSpeed, 0);
          this.setAnimRow(this.walkFrames[this.level][this.direction]);
        }
      }

      // Holding fire counts up to attackDuration and stops there; the tick before full charge
      // resets the effect phase.
      if(TankGameCanvas.isFireHeld() && this.attackTimer < this.attackDuration()) {
        ++this.attackTimer;
        if(this.attackTimer == this.attackDuration() - 1) {
          this.effect.phase = 0;
        }
      }

      if(TankGameCanvas.isFireReleased()) {
        boolean canFire;
        // A shot needs the free shot or a stored combo; otherwise the release just drops the
        // charge.
        if(this.attackState == 1 || this.comboCount > 0) {
          canFire = true;
        } else {
          canFire = false;
        }

        if(canFire) {
          this.casting = true;
          this.setAnimRow(this.attackFrames[this.level][this.direction]);
          // A full charge fires the attack-level projectile and leaves attackTimer at full, so
          // movement stays blocked until something clears it. A partial charge fires the
          // chargeLevel projectile, or the attack one once chargeLevel reaches 3, and clears the
          // timer.
          if(this.attackTimer == this.attackDuration()) {
            // The impact effect steps from action 3, started by paintOverlay three ticks before
            // full charge, to action 4.
            if(this.impactFx.currentAction == 3) {
              this.impactFx.start(this.left + this.width / 2, this.top + this.height / 2, 4);
            }

            this.projectiles.addElement(new Projectile(this.getSpawnX(), this.getSpawnY(), this.direction, this.getAttackFrame(), this));
          } else {
            this.projectiles.addElement(new Projectile(this.getSpawnX(), this.getSpawnY(), this.direction, this.chargeLevel < 3 ? this.chargeLevel : this.getAttackFrame(), this));
            this.attackTimer = 0;
          }

          // The free shot is spent before any combo shot.
          if(this.attackState == 1) {
            this.attackState = 0;
          } else {
            --this.comboCount;
          }

          this.chargeCounter = 0;
        } else {
          this.attackTimer = 0;
        }
      }

    }
  }

  /**
   * Projectiles start at the middle of the edge the hero faces; a direction outside 0 to 3 gives
   * 0.
   */
  private int getSpawnX() {
    if(this.direction == 0) {
      return this.topMid[0];
    } else if(this.direction == 1) {
      return this.bottomMid[0];
    } else if(this.direction == 2) {
      return this.leftMid[0];
    } else {
      return this.direction == 3?this.rightMid[0]:0;
    }
  }

  private int getSpawnY() {
    if(this.direction == 0) {
      return this.topMid[1];
    } else if(this.direction == 1) {
      return this.bottomMid[1];
    } else if(this.direction == 2) {
      return this.leftMid[1];
    } else {
      return this.direction == 3?this.rightMid[1]:0;
    }
  }

  /**
   * Charge progress in thousandths, e.g. 24 of 48 ticks gives 500.
   */
  public final int getAttackProgress() {
    return this.attackTimer * 1000 / this.attackDuration();
  }

  /**
   * Scales any health value to thousandths of maxHealth, e.g. 250 of 500 gives 500.
   */
  public final int toHealthRatio(int value) {
    return value * 1000 / this.maxHealth();
  }

  /**
   * Corners and edge midpoints of the hitbox, inset by scale from left and top; all wall tests
   * read these, so this must run after any change to position or size.
   */
  private void updateAnchors() {
    this.topLeft[0] = this.left + scale;
    this.topLeft[1] = this.top + scale;
    this.topRight[0] = this.topLeft[0] + this.hitWidth;
    this.topRight[1] = this.topLeft[1];
    this.bottomLeft[0] = this.topLeft[0];
    this.bottomLeft[1] = this.topLeft[1] + this.hitHeight;
    this.bottomRight[0] = this.topLeft[0] + this.hitWidth;
    this.bottomRight[1] = this.topLeft[1] + this.hitHeight;
    this.topMid[0] = this.topLeft[0] + this.hitWidth / 2;
    this.topMid[1] = this.topLeft[1];
    this.bottomMid[0] = this.topMid[0];
    this.bottomMid[1] = this.bottomLeft[1];
    this.leftMid[0] = this.topLeft[0];
    this.leftMid[1] = this.topLeft[1] + this.hitHeight / 2;
    this.rightMid[0] = this.topRight[0];
    this.rightMid[1] = this.leftMid[1];
  }

  /**
   * Uses the full body rectangle, not the inset hitbox.
   */
  private boolean overlapsObstacle(Actor other) {
    // Dying actors are skipped, so the hero passes through them.
    return other.dying?false:TankGameCanvas.rectsOverlap(this.left, this.top, this.width, this.height, other.left, other.top, other.width, other.height);
  }

  /**
   * Applies the step, then corrects it against the map edges, enemies, walls and the base in that
   * order, updating the view and leaving a track mark if the hero really moved.
   */
  private void move(int dx, int dy) {
    this.lastLeft = this.left;
    int lastTop = this.top;
    this.moved = true;
    this.left += dx;
    this.top += dy;
    // Map size in pixels is tile count times tile size; the body is kept fully inside it.
    this.left = this.left < 0?0:this.left;
    this.left = this.left > GameMap.mw * GameMap.w - this.width?GameMap.mw * GameMap.w - this.width:this.left;
    this.top = this.top < 0?0:this.top;
    this.top = this.top > GameMap.mh * GameMap.h - this.height?GameMap.mh * GameMap.h - this.height:this.top;

    int index;
    Actor obstacle;
    // An overlapped enemy pushes the hero back to 1 pixel beyond the side it came from, e.g.
    // moving up into an enemy sets top to 1 below that enemy's bottom.
    for(index = 0; index < this.obstacles.size(); ++index) {
      obstacle = (Actor)this.obstacles.elementAt(index);
      if(this.overlapsObstacle(obstacle)) {
        switch (this.direction) {
        case 0:
          this.top = obstacle.top + obstacle.height + 1;
          break;
        case 1:
          this.top = obstacle.top - this.height - 1;
          break;
        case 2:
          this.left = obstacle.left + obstacle.width + 1;
          break;
        case 3:
          this.left = obstacle.left - this.width - 1;
        }

        this.updateAnchors();
      }
    }

    this.updateAnchors();
    // against walls: slide one pixel around corners, then snap to the tile edge
    if(this.direction == 0 && (!GameMap.isWalkable(this.topMid) || !GameMap.isWalkable(this.topLeft) || !GameMap.isWalkable(this.topRight))) {
      // If only one front corner is blocked, the hero slides 1 pixel toward the open side, undone
      // if that side then hits a wall, so it can round corners over several ticks.
      if(GameMap.isWalkable(this.topMid)) {
        if(GameMap.isWalkable(this.topLeft)) {
          --this.left;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.leftMid) || !GameMap.isWalkable(this.bottomLeft)) {
            ++this.left;
          }
        } else if(GameMap.isWalkable(this.topRight)) {
          ++this.left;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.rightMid) || !GameMap.isWalkable(this.bottomRight)) {
            --this.left;
          }
        }
      }

      // With tiles 16 high and top 37: (37 / 16 + 1) * 16 - 1 = 47.
      this.top = (this.top / GameMap.h + 1) * GameMap.h - 1;
    }

    if(this.direction == 1 && (!GameMap.isWalkable(this.bottomMid) || !GameMap.isWalkable(this.bottomLeft) || !GameMap.isWalkable(this.bottomRight))) {
      if(GameMap.isWalkable(this.bottomMid)) {
        if(GameMap.isWalkable(this.bottomLeft)) {
          --this.left;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.leftMid) || !GameMap.isWalkable(this.topLeft)) {
            ++this.left;
          }
        } else if(GameMap.isWalkable(this.bottomRight)) {
          ++this.left;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.rightMid) || !GameMap.isWalkable(this.topRight)) {
            --this.left;
          }
        }
      }

      // With tiles 16 high and bottomMid y 70: 70 / 16 * 16 = 64, minus the body height.
      this.top = this.bottomMid[1] / GameMap.h * GameMap.h - this.height;
    }

    if(this.direction == 2 && (!GameMap.isWalkable(this.leftMid) || !GameMap.isWalkable(this.topLeft) || !GameMap.isWalkable(this.bottomLeft))) {
      // Horizontal form of the corner slide, nudging up or down by 1 pixel.
      if(GameMap.isWalkable(this.leftMid)) {
        if(GameMap.isWalkable(this.topLeft)) {
          --this.top;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.topMid) || !GameMap.isWalkable(this.topRight)) {
            ++this.top;
          }
        } else if(GameMap.isWalkable(this.bottomLeft)) {
          ++this.top;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.bottomMid) || !GameMap.isWalkable(this.bottomRight)) {
            --this.top;
          }
        }
      }

      // Same snap as for upward moves, on the x axis: left 37 with tiles 16 wide gives 47.
      this.left = (this.left / GameMap.w + 1) * GameMap.w - 1;
    }

    if(this.direction == 3 && (!GameMap.isWalkable(this.rightMid) || !GameMap.isWalkable(this.topRight) || !GameMap.isWalkable(this.bottomRight))) {
      if(GameMap.isWalkable(this.rightMid)) {
        if(GameMap.isWalkable(this.topRight)) {
          --this.top;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.topMid) || !GameMap.isWalkable(this.topLeft)) {
            ++this.top;
          }
        } else if(GameMap.isWalkable(this.bottomRight)) {
          ++this.top;
          this.updateAnchors();
          if(!GameMap.isWalkable(this.bottomMid) || !GameMap.isWalkable(this.bottomLeft)) {
            --this.top;
          }
        }
      }

      // Puts the right edge back at the left boundary of the tile that rightMid entered.
      this.left = this.rightMid[0] / GameMap.w * GameMap.w - this.width;
    }

    // Capturing a tower finishes the selected skill's cooldown at once.
    if(GameMap.captureTower(this)) {
      updateSkillTimer();
    }

    if(GameMap.isAtBase(this)) {
      // The base is treated as 30 pixels square; the hero is pushed 1 pixel outside the side it
      // came from.
      switch (this.direction) {
      case 0:
        this.top = GameMap.getBaseY() + 30 + 1;
        break;
      case 1:
        this.top = GameMap.getBaseY() - this.height - 1;
        break;
      case 2:
        this.left = GameMap.getBaseX() + 30 + 1;
        break;
      case 3:
        this.left = GameMap.getBaseX() - this.width - 1;
      }

      this.updateAnchors();
    }

    GameMap.setViewPosition(this.left - 120, this.top - 147);
    // lastTop is local while lastLeft is a field; a track mark is added only when the position
    // changed after all corrections.
    if(this.lastLeft != this.left || lastTop != this.top) {
      this.updateAnchors();
      switch (this.direction) {
      case 0:
        // The track mark is placed at the middle of the edge opposite the facing direction.
        this.game.addTrackMark(this.left + this.width / 2, this.top + this.height, this.direction);
        break;
      case 1:
        this.game.addTrackMark(this.left + this.width / 2, this.top, this.direction);
        break;
      case 2:
        this.game.addTrackMark(this.left + this.width, this.top + this.height / 2, this.direction);
        break;
      case 3:
        this.game.addTrackMark(this.left, this.top + this.height / 2, this.direction);
      }
    }

  }

  /**
   * The given rectangle is in world coordinates and is moved to screen coordinates to match the
   * beam; with no active beam the result is false.
   */
  final boolean overlapsHitbox(int x, int y, int w, int h) {
    return !this.specialFx.active?false:TankGameCanvas.rectsOverlap(x - GameMap.viewX, y - GameMap.viewY, w, h, this.specialFx.x, this.specialFx.y, this.specialFx.width, this.specialFx.height);
  }

  static {
    // All upgrades start at 0 and every skill starts idle with none selected.
    upgrades = new int[]{0, 0, 0, 0, 0};
    // Cooldowns in ms per skill index; skill 3 has none.
    cooldownMs = new long[]{30000L, 60000L, 90000L, 0L, 10000L};
    skillStates = new int[]{-1, -1, -1, -1, -1};
    activeSkill = -1;
  }
}
