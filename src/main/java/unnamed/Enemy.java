/*
 * Runs one on-map enemy of nine types, updating its behaviour and drawing it from the same
 * per-frame paint call. The constructor reads the type from a tile and copies that type's stats
 * from static tables. loadImages must have run first so that images and frame tables exist. Each
 * paintOverlay call first plays a spawn flash. After that, while the enemy is on screen, it fires
 * bullets, lets type 4 start a charge when the player lines up with a clear path, applies hits and
 * advances its own bullets, then moves through moveByDirection and move and draws the sprite and
 * health bar. move keeps the enemy inside the map and off other enemies, the player, unwalkable
 * tiles and the base, and changes direction through chooseNewDirection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Facing values follow moveByDirection: 0 moves up (y decreasing), 1 down, 2 left and 3 right. The
 * same numbers index directionFrameBases, attackFrameBases, turnChoices and getSpawnX/getSpawnY.
 */
public final class Enemy extends Actor {
	/**
	 * Index 0 to 8 into every per-type table. Type 4 charges, type 7 is hurt only by heavy
	 * projectiles, and type 8 fires four bullets at once.
	 */
	private int type;

	private static int[] speeds;
	private static int[] detectRanges;
	private static int[] maxHealths;
	private static int[] scores;
	private static int[] sizes;
	/**
	 * A type's animation row is its base plus type << 3, so each type owns eight rows: 0 to 3
	 * attack per facing and 4 to 7 movement per facing. For example, type 2 moving right uses 7 +
	 * 16 = 23.
	 */
	private static int[] directionFrameBases;
	private static int[] attackFrameBases;
	/**
	 * Row f lists the three facings other than f, so a random pick from it always turns the enemy.
	 */
	private static int[][] turnChoices;
	private static int[] bulletTypes;
	private static Image enemyImage;
	private static Image flashImage;
	private static Image altImage;
	private static short[][] animationTable;
	private static short[][] frameData;
	private static short[] parts;

	/**
	 * Row of animationTable being played; frameIndex is the position inside that row.
	 */
	private int animation;
	private int frameIndex;
	/**
	 * Set while an attack animation plays once. It stops type 8 from moving and is cleared when
	 * the row runs out.
	 */
	private boolean waiting;

	/**
	 * The single in-flight bullet for every type except 8; null means the enemy may fire again.
	 */
	private Bullet bullet;

	/**
	 * Created only for type 8, which keeps up to four bullets in flight at once.
	 */
	private Vector bullets;

	private Hero player;
	/**
	 * Counts frames with no bullet in flight; a shot is fired when it reaches 10, then it restarts
	 * at 0.
	 */
	private int idleTimer;

	/**
	 * Shared by all instances and reassigned by every constructor: actors holds the enemy list and
	 * projectiles the player's projectiles.
	 */
	private static Vector actors;
	private static Vector projectiles;
	/**
	 * While true, paintOverlay only draws the spawn flash and returns, so the enemy neither moves
	 * nor can be hit.
	 */
	private boolean introPlaying;

	private static Image[] showImages;
	private static int[] flashPattern;
	/**
	 * Index into flashPattern; the intro ends when it reaches the pattern length.
	 */
	private int introFrame;
	private int blinkCounter;

	/**
	 * Type 4 charge phase: 0 roaming, 1 accelerating toward shotTarget, 2 slowing down after
	 * reaching it.
	 */
	private byte attackState;
	/**
	 * The player's top-left corner captured when a charge starts; reaching it switches the charge
	 * to state 2.
	 */
	private int[] shotTarget;
	private int[] probePoint;
	/**
	 * Read backward from the last entry while accelerating and forward from dashIndex while
	 * slowing down.
	 */
	private int[] dashSpeeds;
	private int[] probeYs;
	/**
	 * Number of 15-pixel probes across the gap between enemy and player in the charge path scan.
	 */
	private int stepCount;
	private int startX;
	private int startY;
	/**
	 * Position in dashSpeeds for the current charge phase.
	 */
	private int dashIndex;

	private int direction;
	private int deltaX;
	private int deltaY;
	/**
	 * Time of the last direction choice; move forces a new choice after 6000 ms without one.
	 */
	private long lastMoveTime;

	public Enemy(int[] tile) {
		this.introPlaying = true;
		this.player = BattleScene.playerManager;
		// tile holds tile column and row; the resulting type must be 0 to 8 because it indexes
		// every static table.
		this.type = GameMap.getPathIndex(tile);
		
		super.health = super.maxHealth = maxHealths[this.type];
		super.baseAnim = new Animation();
		super.currentAnim = new Animation();
		super.speed = speeds[this.type];
		super.height = sizes[this.type];
		super.width = height;
		// The hitbox is inset by scale on each side, so it is 2 * scale smaller than the square
		// sprite.
		super.hitWidth = (super.width - this.scale * 2);
		this.hitHeight = super.height - this.scale * 2;
		this.waiting = false;
		this.detectRange = detectRanges[this.type];
		super.score = scores[this.type];
		// Pixel position is tile coordinate times tile size.
		super.left = tile[0] * GameMap.w;
		super.top = tile[1] * GameMap.h;
		this.updateCorners();
		this.setDirection(0);
		// Set explicitly because setDirection(0) changes nothing when facing is already 0.
		this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
		if (this.type == 4) {
			this.shotTarget = new int[2];
			this.probePoint = new int[2];
			this.probeYs = new int[3];
			// The dash speed curve runs from a standstill up to 8 and, after the target is
			// reached, back down to 0.
			this.dashSpeeds = new int[]{8, 8, 7, 7, 7, 6, 4, 2, 0};
		}

		if (this.type == 8) {
			this.bullets = new Vector();
		}

		// These statics are overwritten on every construction, so all enemies share the latest
		// scene lists.
		actors = BattleScene.enemyList;
		projectiles = this.player.projectiles;
		// Starts the 6000 ms timer that move uses to force a direction change.
		this.lastMoveTime = System.currentTimeMillis();
		super.barHeight = 4;
	}

	/**
	 * Images are fetched again on every call with the given mode, while the three frame tables
	 * load only once, on the first call.
	 */
	static void loadImages(byte mode) {
		enemyImage = TankGameCanvas.manageImage("/enemy.png", mode);
		flashImage = TankGameCanvas.manageImage("/enemy0.png", mode);
		altImage = TankGameCanvas.manageImage("/enemy1.png", mode);
		if (animationTable == null) {
			animationTable = SpriteUtil.loadFrames("/enemy.mdat");
		}

		if (frameData == null) {
			frameData = SpriteUtil.loadFrames("/enemy.fdat");
		}

		if (parts == null) {
			parts = SpriteUtil.loadParts("/enemy.pdat");
		}

		// showImages has three slots, filled from show0.png to show2.png.
		for(int i = 0; i < showImages.length; ++i) {
			showImages[i] = TankGameCanvas.manageImage(new StringBuffer().append("/show").append(i).append(".png").toString(), mode);
		}

	}

	/**
	 * Rebuilds the eight probe points from left and top, inset by scale. It must run after any
	 * position change and before walkability checks, or those checks test the old position. With
	 * left 100, scale 1 and hitWidth 26, topLeft x is 101, topRight x 127 and topMid x 114.
	 */
	private void updateCorners() {
		this.topLeft[0] = super.left + this.scale;
		this.topLeft[1] = super.top + this.scale;
		this.topRight[0] = this.topLeft[0] + super.hitWidth;
		this.topRight[1] = this.topLeft[1];
		this.bottomLeft[0] = this.topLeft[0];
		this.bottomLeft[1] = this.topLeft[1] + this.hitHeight;
		this.bottomRight[0] = this.topLeft[0] + super.hitWidth;
		this.bottomRight[1] = this.topLeft[1] + this.hitHeight;
		this.topMid[0] = this.topLeft[0] + super.hitWidth / 2;
		this.topMid[1] = this.topLeft[1];
		this.bottomMid[0] = this.topMid[0];
		this.bottomMid[1] = this.bottomLeft[1];
		this.leftMid[0] = this.topLeft[0];
		this.leftMid[1] = this.topLeft[1] + this.hitHeight / 2;
		this.rightMid[0] = this.topRight[0];
		this.rightMid[1] = this.leftMid[1];
	}

	/**
	 * Must be called before takeDamage() so that displayHealth keeps the health from before the hit.
	 * The trailing bar then shrinks from there down to the new value.
	 */
	private void showHealthBar() {
		super.showHealthBar = true;
		super.displayHealth = super.health;
	}

	/**
	 * Draws four layers: the full-width background, a trailing bar at displayHealth, the current
	 * health bar on top, and an outline. Each frame displayHealth drops by healthStep; once it
	 * falls below health it is snapped to health and the bar is hidden.
	 */
	private void drawHealthBar(Graphics g) {
		if (super.showHealthBar) {
			TankGameCanvas.resetClip(g);
			// Centres the bar vertically within the sprite.
			super.barY = super.top + (super.height - super.barHeight) / 2;
			g.setColor(9803157);
			g.fillRect(super.left - GameMap.viewX, super.barY - GameMap.viewY, super.width, super.barHeight);
			g.setColor(16711680);
			// Width is scaled through thousandths. With width 28, maxHealth 100 and displayHealth
			// 80, the ratio is 800 and the bar is 28 * 800 / 1000 = 22 pixels.
			g.fillRect(super.left - GameMap.viewX, super.barY - GameMap.viewY, super.width * this.toHealthRatio(super.displayHealth) / 1000, super.barHeight);
			g.setColor(8579708);
			g.fillRect(super.left - GameMap.viewX, super.barY - GameMap.viewY, super.width * this.toHealthRatio(super.health) / 1000, super.barHeight);
			g.setColor(0);
			g.drawRect(super.left - GameMap.viewX, super.barY - GameMap.viewY, super.width, super.barHeight);
			super.displayHealth = super.displayHealth - super.healthStep;
			if (super.displayHealth < super.health) {
				super.displayHealth = super.health;
				super.showHealthBar = false;
			}

		}
	}

	/**
	 * Returns value in thousandths of maxHealth, which comes from maxHealths and is never zero
	 * there.
	 */
	private int toHealthRatio(int value) {
		return value * 1000 / super.maxHealth;
	}

	/**
	 * Every hit restarts the three-frame hurt flash. Taking a tenth of the damage as healthStep
	 * lets the trailing bar catch up in about ten frames; for example, damage 20 gives step 2.
	 */
	public final void takeDamage(int damage) {
		super.hurt = true;
		super.health -= damage;
		super.flashPhase = 0;
		super.healthStep = damage / 10;
		// At zero health the enemy starts dying. The death animation row depends on type, and
		// currentAnim starts centred on the sprite.
		if (this.health <= 0) {
			this.dying = true;
			this.frameIndex = 0;
		   if (this.type < 7) {
		      this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
		   } else if (this.type == 7) {
		      this.setAnimation(56);
		   } else {
		      this.setAnimation(58);
		   }

		   // Only these heavier types shake the screen when destroyed.
		   if (this.type == 2 || this.type == 6 || this.type == 8) {
		      TankGameCanvas.startShake(4);
		   }

		   this.currentAnim.start(super.left + super.width / 2, super.top + this.height / 2, 11);
		}

	}

	/**
	 * A dying enemy is removable only after currentAnim finishes and all of its bullets are gone,
	 * so shots still in flight keep updating until they end.
	 */
	public final boolean isDead() {
		if (this.dying && this.currentAnim.isFinished()) {
			if (this.type == 8) {
				if (this.bullets.size() == 0) {
					return true;
				}
			} else if (this.bullet == null){
				return true;
			}
		}

		return false;
	}

	/**
	 * Every overlapping projectile is marked hit even when it does no damage. Type 4 is immune
	 * while charging, type 7 takes only heavy projectiles, and a heavy projectile adds 100 to the
	 * player's attack power.
	 */
	private void checkBulletHits() {
		for(int i = 0; i < projectiles.size(); ++i) {
			Projectile projectile = (Projectile)projectiles.elementAt(i);
			if (!dying && TankGameCanvas.rectsOverlap(super.left, super.top, super.width, height, projectile.topLeft[0], projectile.topLeft[1], Projectile.hitWidth, Projectile.hitHeight)) {
				projectile.hit = true;
				if (this.type == 4) {
					if (this.attackState == 0) {
						this.showHealthBar();
						this.takeDamage(projectile.isHeavy() ? this.player.attackPower() + 100 : this.player.attackPower());
					}
				} else if (this.type != 7) {
					this.showHealthBar();
					this.takeDamage(projectile.isHeavy() ? this.player.attackPower() + 100 : this.player.attackPower());
				} else if (projectile.isHeavy()) {
					this.showHealthBar();
					this.takeDamage(this.player.attackPower() + 100);
				}
			}
		}

		// Touching the player costs the enemy the player's contactDamage each frame the two
		// overlap.
		if (this.player.overlapsHitbox(super.left, super.top, super.width, height)) {
			this.showHealthBar();
			this.takeDamage(this.player.contactDamage);
		}

	}

	/**
	 * A bullet that reaches a live player is marked hit. Unless pendingAction is 2, it either
	 * damages the player by this enemy's score or, while the player's skill runs, stops dustFx and
	 * resets the skill timer instead.
	 */
	private void checkBulletHit(Bullet shot) {
		Projectile projectile;
		if (this.player.health > 0 && !Hero.isSkillFinished() && TankGameCanvas.rectsOverlap(shot.topLeft[0], shot.topLeft[1], Bullet.hitWidth, Bullet.hitHeight, this.player.left, this.player.top, this.player.width, this.player.height)) {
			shot.hit = true;
			if (BattleScene.pendingAction != 2) {
				if (!Hero.isSkillRunning()) {
					this.player.takeDamage(super.score);
				  TankGameCanvas.startShake(shot.direction);
				} else {
					this.player.dustFx.stop();
					Hero.resetSkillTimer();
				}
			}
		} else {
			// Otherwise the bullet is tested against each player projectile until one overlaps. A
			// normal projectile is destroyed with it, while a heavy one survives.
			for(int i = 0; i < projectiles.size(); ++i) {
				projectile = (Projectile)projectiles.elementAt(i);
				if (!shot.hit) {
					shot.hit = TankGameCanvas.rectsOverlap(shot.topLeft[0], shot.topLeft[1], Bullet.hitWidth, Bullet.hitHeight, projectile.topLeft[0], projectile.topLeft[1], Projectile.hitWidth, Projectile.hitHeight);
					if (shot.hit && !projectile.isHeavy()) {
						projectile.hit = true;
					}
				}
			}
		}

	}

	/**
	 * Draws only this enemy's bullets; the enemy sprite itself is drawn in paintOverlay.
	 */
	public final void paintBody(Graphics g) {
		TankGameCanvas.resetClip(g);
		if (this.type == 8) {
			if (this.bullets.size() == 0) {
				return;
			}

			for(int i = 0; i < this.bullets.size(); ++i) {
				((Bullet)this.bullets.elementAt(i)).draw(g);
			}
		} else {
			if (this.bullet == null) {
				return;
			}

			this.bullet.draw(g);
		}

	}

   /**
    * Called once per frame, it updates as well as draws: firing, hit checks, bullet updates,
    * movement, then sprite, hurt flash, health bar and frame advance, in that order.
    */
   public final void paintOverlay(Graphics g) {
   	  if (this.introPlaying) {
         TankGameCanvas.resetClip(g);
         if (this.introFrame % 2 == 0) {
            g.setColor(16711680);
         } else {
            g.setColor(65535);
         }

         // flashPattern picks which show image appears on each of its eight intro frames.
         g.drawImage(showImages[flashPattern[this.introFrame]], super.left - GameMap.viewX, super.top - GameMap.viewY, 0);
         ++this.introFrame;
         if (this.introFrame == flashPattern.length) {
            this.introPlaying = false;
         }

         return;
      }
      // Firing, hit checks and bullet updates happen only while the enemy is on screen; movement
      // below still runs off screen.
      if (isOnScreen()) {
         if (!this.dying) {
            // Firing and charge checks run only while player.started is false.
            if (!this.player.started) {
               this.updateCorners();
               if (this.type == 8) {
                  if (this.bullets.size() == 0) {
                     ++this.idleTimer;
                     if (this.idleTimer >= 10) {
                        this.idleTimer = 0;
                        this.waiting = true;
                        // Type 8 keeps its movement row while waiting, and the waiting flag holds
                        // it still until that row finishes once.
                        this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));

                        // One bullet per facing 0 to 3, each spawned at the middle of the matching
                        // side.
                        for(int i = 0; i < 4; ++i) {
                           this.bullets.addElement(
                              new Bullet(
                                 this.getSpawnX(i), this.getSpawnY(i), i, bulletTypes[this.type], this
                              )
                           );
                        }
                     }
                  }
               } else if (this.type != 4) {
                  // Other types fire one bullet along their current facing and play the attack row
                  // once.
                  if (this.bullet == null) {
                     ++this.idleTimer;
                     if (this.idleTimer >= 10) {
                        this.idleTimer = 0;
                        this.waiting = true;
                        this.setAnimation(attackFrameBases[super.facing] + (this.type << 3));
                        this.bullet = new Bullet(this.getSpawnX(super.facing), this.getSpawnY(super.facing), super.facing, bulletTypes[this.type], this);
                     }
                  }
               } else if (this.player.health > 0 && !Hero.isSkillFinished() && this.attackState == 0) {
                  // Start a charge when the player is in line and every probed tile between is walkable.
                  boolean clearPath = false;
                  // Facings 2 and 3 charge horizontally. The x arguments are 0 so the overlap test
                  // compares only the vertical bands of enemy and player.
                  if (super.facing > 1) {
                     if (TankGameCanvas.rectsOverlap(
                           0, super.top, super.width, this.height, 0, this.player.top, this.player.width, this.player.height
                        )) {
                        this.probeYs[0] = this.topLeft[1];
                        this.probeYs[1] = this.leftMid[1];
                        this.probeYs[2] = this.bottomLeft[1];
                        if (super.left > this.player.left) {
                           // For example, enemy left 200 and player left 100 with width 28 leave a
                           // 72-pixel gap. That gives 72 / 15 + 1 = 5 probes per row, at x 128,
                           // 143, 158, 173 and 188.
                           this.stepCount = (super.left - (this.player.left + this.player.width)) / 15 + 1;
                           this.startX = this.player.left + this.player.width;
                        } else {
                           this.stepCount = (this.player.left - (super.left + super.width)) / 15 + 1;
                           this.startX = super.left + super.width;
                        }

                        clearPath = true;
                        horizontalScan:
                        for(int row = 0; row < 3; ++row) {
                           for(int step = 0; step < this.stepCount; ++step) {
                              this.probePoint[0] = this.startX + step * 15;
                              this.probePoint[1] = this.probeYs[row];
                              if (!GameMap.isWalkable(this.probePoint)) {
                                 clearPath = false;
                                 break horizontalScan;
                              }
                           }
                        }
                     }

                     if (clearPath) {
                        this.attackState = 1;
                        // The charge starts at the last, zero-speed entry and accelerates as move
                        // walks dashIndex down.
                        this.dashIndex = this.dashSpeeds.length - 1;
                        this.setTarget(this.player.left, this.player.top);
                        if (super.left > this.player.left) {
                           this.setDirection(2);
                        } else {
                           this.setDirection(3);
                        }

                        // currentAnim follows the enemy during the charge; it is stopped when the
                        // charge ends or is cancelled.
                        this.currentAnim.attach(this, super.facing);
                     }
                  } else {
                     // Vertical charge: the y arguments are 0 so only horizontal bands are
                     // compared. The three probe columns are the left edge, middle and right edge
                     // x.
                     if (TankGameCanvas.rectsOverlap(
                           super.left, 0, super.width, this.height, this.player.left, 0, this.player.width, this.player.height
                        )) {
                        this.probeYs[0] = this.leftMid[0];
                        this.probeYs[1] = this.topMid[0];
                        this.probeYs[2] = this.rightMid[0];
                        if (super.top > this.player.top) {
                           this.stepCount = (super.top - (this.player.top + this.player.height)) / 15 + 1;
                           this.startY = this.player.top + this.player.height;
                        } else {
                           this.stepCount = (this.player.top - (super.top + this.height)) / 15 + 1;
                           this.startY = super.top + this.height;
                        }

                        clearPath = true;
                        verticalScan:
                        for(int step = 0; step < this.stepCount; ++step) {
                           for(int column = 0; column < 3; ++column) {
                              this.probePoint[0] = this.probeYs[column];
                              this.probePoint[1] = this.startY + step * 15;
                              if (!GameMap.isWalkable(this.probePoint)) {
                                 clearPath = false;
                                 break verticalScan;
                              }
                           }
                        }
                     }

                     if (clearPath) {
                        this.attackState = 1;
                        this.dashIndex = this.dashSpeeds.length - 1;
                        this.setTarget(this.player.left, this.player.top);
                        if (super.top > this.player.top) {
                           this.setDirection(0);
                        } else {
                           this.setDirection(1);
                        }

                        this.currentAnim.attach(this, super.facing);
                     }
                  }
               }
            }

            // Hits are checked every on-screen frame while alive, including frames when the enemy
            // is not firing.
            this.checkBulletHits();
            // Overlapping the game cursor while it is shown kills the enemy outright, hides the
            // cursor and sets the active skill's state to -1.
            if (this.player.game.showCursor
               && TankGameCanvas.rectsOverlap(
                  this.topLeft[0], this.topLeft[1], this.hitWidth, this.hitHeight, this.player.game.cursorX, this.player.game.cursorY, this.player.game.cursorWidth, this.player.game.cursorHeight
               )) {
               this.player.game.showCursor = false;
               Hero.skillStates[Hero.activeSkill] = -1;
               this.takeDamage(super.maxHealth);
            }
         }

         if (this.type == 8) {
            if (this.bullets.size() != 0) {
               for(int i = 0; i < this.bullets.size(); ++i) {
                  Bullet shot = (Bullet)this.bullets.elementAt(i);
                  this.checkBulletHit(shot);
                  if (!shot.hit) {
                     shot.hit = this.player.overlapsHitbox(shot.posX, shot.posY, Bullet.hitWidth, Bullet.hitHeight);
                  }

                  // update returns true when the bullet is finished. Removing it shifts later
                  // elements down, so i is stepped back to avoid skipping one.
                  if (shot.update()) {
                     this.bullets.removeElement(shot);
                     --i;
                  }
               }
            }
         } else if (this.bullet != null) {
            this.checkBulletHit(this.bullet);
            if (!this.bullet.hit) {
               this.bullet.hit = this.player.overlapsHitbox(this.bullet.posX, this.bullet.posY, Bullet.hitWidth, Bullet.hitHeight);
            }

            if (this.bullet.update()) {
               this.bullet = null;
            }
         }
      }

      // Once dying, the enemy neither moves nor draws its sprite, but the bullet block above still
      // runs so isDead can become true.
      if (this.dying) {
         return;
      }
      if (!this.player.started) {
         this.moveByDirection();
      }

      if (!isOnScreen()) {
         return;
      }
      // The normal sprite is skipped during the hurt flash, which draws its own frames below.
      if (!this.hurt) {
         if (!this.dropTrigger) {
            SpriteUtil.drawFrame(g, enemyImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
         } else {
            // While blinking, blinkCounter cycles 0 to 3: the normal image shows for 0 and 1, the
            // alternate image for 2 and 3.
            if (this.blinkCounter >= 0 && this.blinkCounter < 2) {
            	SpriteUtil.drawFrame(g, enemyImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
            } else if (this.blinkCounter >= 2 && this.blinkCounter < 4) {
            	SpriteUtil.drawFrame(g, altImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
            }

            ++this.blinkCounter;
            if (this.blinkCounter == 4) {
               this.blinkCounter = 0;
            }
         }
      }

      // The hurt flash lasts three frames, flash, normal, flash, then clears hurt.
      if (this.hurt) {
         if (super.flashPhase == 0) {
            SpriteUtil.drawFrame(g, flashImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
         } else if (super.flashPhase == 1) {
            SpriteUtil.drawFrame(g, enemyImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
         } else if (super.flashPhase == 2) {
            SpriteUtil.drawFrame(g, flashImage, this.frameData[this.animationTable[this.animation][this.frameIndex]], this.parts, super.left - GameMap.viewX, super.top - GameMap.viewY, 0, false);
         }

         ++super.flashPhase;
         if (super.flashPhase == 3) {
            super.flashPhase = 0;
            this.hurt = false;
         }
      }

      this.drawHealthBar(g);
      // An attack row plays once; when it runs past its end, the enemy returns to its movement row
      // for the current facing.
      if (this.waiting) {
         ++this.frameIndex;
         if (this.frameIndex > this.animationTable[this.animation].length - 1) {
            this.waiting = false;
            this.frameIndex = 0;
            this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
         }
      } else {
         // Movement rows loop, but they only advance while player.started is false.
         if (!this.player.started) {
            ++this.frameIndex;
         }

         if (this.frameIndex > this.animationTable[this.animation].length - 1) {
            this.frameIndex = 0;
         }
      }
   }

   /**
    * True when the sprite rectangle overlaps the viewport at viewX and viewY.
    */
   public final boolean isOnScreen() {
      return TankGameCanvas.rectsOverlap(GameMap.viewX, GameMap.viewY, GameMap.cw, GameMap.ch, super.left, super.top, super.width, super.height);
   }

	private void setTarget(int x, int y) {
		this.shotTarget[0] = x;
		this.shotTarget[1] = y;
	}

	/**
	 * Moves one speed step along facing. Type 8 stays put while its firing animation plays.
	 */
	private void moveByDirection() {
		if (this.type != 8 || !this.waiting) {
			switch(super.facing) {
				case 0:
					this.move(0, -super.speed);
					break;
				case 1:
					this.move(0, super.speed);
					break;
				case 2:
					this.move(-super.speed, 0);
					break;
				case 3:
					this.move(super.speed, 0);
					break;
				default:
					return;
			}

		}
	}

	/**
	 * Returns the middle of the side facing dir, nudged 1 pixel across the axis; a dir outside 0
	 * to 3 gives 0.
	 */
	private int getSpawnX(int dir) {
		if (dir == 0) {
			return this.topMid[0] + 1;
		} else if (dir == 1) {
			return this.bottomMid[0] + 1;
		} else if (dir == 2) {
			return this.leftMid[0];
		} else {
			return dir == 3 ? this.rightMid[0] : 0;
		}
	}

	private int getSpawnY(int dir) {
		if (dir == 0) {
			return this.topMid[1];
		} else if (dir == 1) {
			return this.bottomMid[1];
		} else if (dir == 2) {
			return this.leftMid[1] + 1;
		} else {
			return dir == 3 ? this.rightMid[1] + 1 : 0;
		}
	}

	/**
	 * The animation resets only when facing actually changes, so repeated calls with the same
	 * facing keep the current frame.
	 */
	private void setDirection(int newFacing) {
		if (super.facing != newFacing) {
			super.facing = newFacing;
			this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
		}
	}

	/**
	 * frameIndex is reset only on a real change, so asking for the playing row does not restart
	 * it.
	 */
	private void setAnimation(int newAnimation) {
		if (this.animation != newAnimation) {
			this.animation = newAnimation;
			this.frameIndex = 0;
		}
	}

	/**
	 * Picks the axis with the larger distance, with ties going vertical. For example, deltaX -50
	 * and deltaY 20 choose 3, moving right toward a player to the right.
	 */
	private int chooseDirectionToPlayer() {
		this.deltaX = super.left - this.player.left;
		this.deltaY = super.top - this.player.top;
		if (Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
			this.direction = this.deltaX > 0 ? 2 : 3;
		} else {
			this.direction = this.deltaY > 0 ? 0 : 1;
		}

		return this.direction;
	}

	/**
	 * Always restarts the 6000 ms timer. Type 4 does not turn while slowing down in state 2. In
	 * state 1 the charge is cancelled and base speed restored. Otherwise it turns toward the
	 * player half the time, or to one of the other facings in turnChoices.
	 */
	private void chooseNewDirection() {
		this.lastMoveTime = System.currentTimeMillis();
		if (this.type == 4) {
			if (this.attackState == 0 || this.attackState == 1) {
				if (this.attackState == 1) {
					this.dashIndex = 0;
					this.attackState = 0;
					super.speed = speeds[this.type];
					this.currentAnim.stop();
				}

				if (TankGameCanvas.randomChance(50)) {
					super.facing = this.chooseDirectionToPlayer();
				} else {
					super.facing = turnChoices[super.facing][TankGameCanvas.randomInt(0, 2)];
				}

				this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
			}
		} else {
			if (TankGameCanvas.randomChance(50)) {
				super.facing = this.chooseDirectionToPlayer();
			} else {
				super.facing = turnChoices[super.facing][TankGameCanvas.randomInt(0, 2)];
			}

			this.setAnimation(directionFrameBases[super.facing] + (this.type << 3));
		}

	}

	/**
	 * True when any other enemy, or the player, overlaps this sprite's full rectangle.
	 */
	public final boolean isBlocked() {
		for(int i = 0; i < actors.size(); ++i) {
			if ((Actor)actors.elementAt(i) != this && this.collidesWith((Actor)actors.elementAt(i))) {
				return true;
			}
		}

		if (this.collidesWith(this.player)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses full sprite rectangles rather than hitboxes. The player is ignored while dying or once
	 * the skill is finished.
	 */
	private boolean collidesWith(Actor other) {
		if (other == this.player && (this.player.dying || Hero.isSkillFinished())) {
			return false;
		} else if (TankGameCanvas.rectsOverlap(super.left, super.top, super.width, super.height, other.left, other.top, other.width, other.height)) {
			return true;
		} else {
			return false;
		}
	}

   /**
    * Applies one step, then corrects it in a fixed order: map bounds, dash speed, other enemies,
    * player, unwalkable tiles, base, and timeout. Any correction that blocks the enemy also picks
    * a new direction.
    */
   private void move(int dx, int dy) {
      super.left += dx;
      super.top += dy;
      if (super.left < 0) {
         super.left = 0;
         this.chooseNewDirection();
      }

      // The far bound is map width in tiles times tile width, minus the sprite width.
      if (super.left > GameMap.mw * GameMap.w - super.width) {
         super.left = GameMap.mw * GameMap.w - super.width;
         this.chooseNewDirection();
      }

      if (super.top < 0) {
         super.top = 0;
         this.chooseNewDirection();
      }

      if (super.top > GameMap.mh * GameMap.h - super.height) {
         super.top = GameMap.mh * GameMap.h - super.height;
         this.chooseNewDirection();
      }

      if (this.type == 4) {
         if (this.attackState == 1) {
            // Each call sets the speed for the next step, so the enemy accelerates through
            // dashSpeeds until index 1, after which speed stays at 8.
            if (this.dashIndex > 0) {
               super.speed = this.dashSpeeds[this.dashIndex];
               --this.dashIndex;
            }

            if (TankGameCanvas.rectsOverlap(
               super.left,
               super.top,
               super.width,
               super.height,
               this.shotTarget[0],
               this.shotTarget[1],
               this.player.width,
               this.player.height
            )) {
               this.attackState = 2;
            }
         }

         // Runs right after state 1 reaches the target, so deceleration starts in the same call.
         // The charge ends when dashIndex passes the last entry.
         if (this.attackState == 2) {
            super.speed = this.dashSpeeds[this.dashIndex];
            ++this.dashIndex;
            if (this.dashIndex == this.dashSpeeds.length) {
               this.dashIndex = 0;
               this.attackState = 0;
               super.speed = speeds[this.type];
               this.currentAnim.stop();
            }
         }
      }

      for(int i = 0; i < actors.size(); ++i) {
         Actor other;
         if ((other = (Actor)actors.elementAt(i)) != this && this.collidesWith(other)) {
            // Places this enemy 1 pixel beyond the other's edge on the side it came from.
            switch (super.facing) {
               case 0:
                  super.top = other.top + other.height + 1;
                  break;
               case 1:
                  super.top = other.top - super.height - 1;
                  break;
               case 2:
                  super.left = other.left + other.width + 1;
                  break;
               case 3:
                  super.left = other.left - super.width - 1;
            }

            this.updateCorners();
            if (this.type == 4) {
               if (this.attackState == 1 || this.attackState == 2) {
                  // A charging type 4 that rams another enemy destroys itself and deals its score
                  // as damage to the other.
                  this.takeDamage(super.maxHealth);
                  other.takeDamage(super.score);
                  continue;
               }

               this.chooseNewDirection();
               continue;
            }

            this.chooseNewDirection();
         }
      }

      if (this.collidesWith(this.player)) {
         switch (super.facing) {
            case 0:
               super.top = this.player.top + this.player.height + 1;
               break;
            case 1:
               super.top = this.player.top - super.height - 1;
               break;
            case 2:
               super.left = this.player.left + this.player.width + 1;
               break;
            case 3:
               super.left = this.player.left - super.width - 1;
         }

         this.updateCorners();
         if (this.type == 4) {
            // Ramming the player while charging also destroys the enemy; the player is hurt unless
            // pendingAction is 2 or a skill absorbs it.
            if (this.attackState == 1 || this.attackState == 2) {
               this.takeDamage(super.maxHealth);
               if (BattleScene.pendingAction != 2) {
                  if (!Hero.isSkillRunning()) {
                     this.player.takeDamage(super.score);
						   TankGameCanvas.startShake(super.facing);
                  } else {
                     this.player.dustFx.stop();
                     Hero.resetSkillTimer();
                  }
               }
            } else {
               this.chooseNewDirection();
            }
         } else {
            this.chooseNewDirection();
         }
      }

      this.updateCorners();
      if (super.facing == 0 && (!GameMap.isWalkable(this.topMid) || !GameMap.isWalkable(this.topLeft) || !GameMap.isWalkable(this.topRight))) {
         // Moving up into an unwalkable tile sets top to one pixel above the tile boundary below
         // the current top.
         super.top = (super.top / GameMap.h + 1) * GameMap.h - 1;
         this.updateCorners();
         this.chooseNewDirection();
      }

      if (super.facing == 1 && (!GameMap.isWalkable(this.bottomMid) || !GameMap.isWalkable(this.bottomLeft) || !GameMap.isWalkable(this.bottomRight))) {
         // Aligns the bottom edge to the top of the blocking tile; for example, bottomMid y 125
         // with tile height 30 and height 28 gives top 92.
         super.top = this.bottomMid[1] / GameMap.h * GameMap.h - this.height;
         this.updateCorners();
         this.chooseNewDirection();
      }

      if (super.facing == 2 && (!GameMap.isWalkable(this.leftMid) || !GameMap.isWalkable(this.topLeft) || !GameMap.isWalkable(this.bottomLeft))) {
         super.left = (super.left / GameMap.w + 1) * GameMap.w - 1;
         this.updateCorners();
         this.chooseNewDirection();
      }

      if (super.facing == 3 && (!GameMap.isWalkable(this.rightMid) || !GameMap.isWalkable(this.topRight) || !GameMap.isWalkable(this.bottomRight))) {
         super.left = this.rightMid[0] / GameMap.w * GameMap.w - super.width;
         this.updateCorners();
         this.chooseNewDirection();
      }

      // The base is pushed out of as a 30-pixel span from getBaseX and getBaseY, with the enemy
      // placed 1 pixel beyond it.
      if (GameMap.isAtBase(this)) {
         switch (super.facing) {
            case 0:
               super.top = GameMap.getBaseY() + 30 + 1;
               break;
            case 1:
               super.top = GameMap.getBaseY() - super.height - 1;
               break;
            case 2:
               super.left = GameMap.getBaseX() + 30 + 1;
               break;
            case 3:
               super.left = GameMap.getBaseX() - super.width - 1;
         }

         this.updateCorners();
      }

      // Forces a new direction after 6000 ms so an enemy sliding along an open lane still turns.
      if (System.currentTimeMillis() - this.lastMoveTime >= 6000L) {
         this.chooseNewDirection();
      }

   }

	static {
		// Per-type tables, indexed 0 to 8. bulletTypes maps each type to the kind passed to Bullet.
		speeds = new int[]{2, 2, 1, 4, 2, 3, 2, 2, 1};
		detectRanges = new int[]{100, 150, 400, 200, 300, 200, 300, 400, 200};
		maxHealths = new int[]{80, 100, 600, 120, 150, 120, 300, 200, 400};
		scores = new int[]{50, 70, 100, 50, 150, 100, 100, 60, 100};
		sizes = new int[]{28, 28, 30, 26, 30, 30, 28, 30, 30};
		// Indexed by facing; added to type << 3 to get a row.
		directionFrameBases = new int[]{4, 5, 6, 7};
		attackFrameBases = new int[]{0, 1, 2, 3};
		turnChoices = new int[][] {{1, 2, 3}, {0, 2, 3}, {0, 1, 3}, {0, 1, 2}};
		bulletTypes = new int[]{0, 1, 2, 3, 3, 4, 5, 7, 6};
		showImages = new Image[3];
		// Indices into showImages for the eight spawn-flash frames.
		flashPattern = new int[]{0, 1, 2, 1, 0, 1, 2, 1};
	}
}
