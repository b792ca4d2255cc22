/*
 * Player bullet that flies straight in one of four directions, animates from sprite data shared by
 * all bullets, and decides each frame whether it should be removed. draw advances it by its speed
 * and paints it relative to the map view. update then rebuilds its 10x10 hit box and tests it, in
 * order, against the screen edge, the base and the map tiles under its four corners. loadImages
 * must run before any bullet is drawn. update returns true once the bullet was flagged by hit,
 * struck the base or a tile, or reached the screen edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile {
    private int x;
    private int y;
    /**
     * Hit box size shared by all bullets; updateCorners places the box with a fixed 5-pixel offset
     * from x and y.
     */
    static int hitWidth = 10;
    static int hitHeight = 10;
    /**
     * Centre of the hit box, used as the position of most impact effects.
     */
    private int[] centerPoint = new int[2];
    private int speed;
    private int direction;
    /**
     * Tier selects both the speed and the animation row; tiers above 2 count as heavy.
     */
    private int tier;
    private static Image bulletImage;
    /**
     * frameRows holds, for each animation row, indices into frameData; frameData and parts
     * describe the frames passed to SpriteUtil.drawFrame. All three are static and shared by every
     * bullet.
     */
    private static short[][] frameRows;
    private static short[][] frameData;
    private static short[] parts;
    private int frameIndex;
    private int animRow;
    /**
     * Set from outside the class; the next update then plays effect 0 at the centre and reports
     * removal.
     */
    boolean hit;
    private Animation effectLayer;
    /**
     * Level index taken at creation, used to pick the solidity threshold from
     * GameMap.blockThresholds.
     */
    private int tileLimitIndex;
    private int relX;
    private int relY;
    /**
     * Hit box corners in map coordinates, refreshed by updateCorners and probed one by one against
     * the tile map in update.
     */
    int[] topLeft = new int[2];
    private int[] topRight = new int[2];
    private int[] bottomLeft = new int[2];
    private int[] bottomRight = new int[2];
    /**
     * Result of the latest corner scan, and the tile value and block index read at the corner
     * being probed.
     */
    private boolean collided;
    private int tileValue;
    private int tileIndex;

    // === 创建玩家子弹 ===
    public Projectile(int x, int y, int direction, int tier, Hero hero) {
        // The level is read only once here, so a bullet keeps its threshold even if currentLevel
        // changes while it flies.
        this.tileLimitIndex = TankGameCanvas.currentLevel;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.tier = tier;
        // Heavy bullets move 10 pixels per draw call, the rest move 8.
        if (tier > 2) {
            this.speed = 10;
        } else {
            this.speed = 8;
        }
        this.effectLayer = hero.impactFx;
        // Selects the animation row for the tier and restarts its frame count.
        if (this.animRow != tier) {
            this.animRow = tier;
            this.frameIndex = 0;
        }
        // Fills the corner arrays right away, so update works even before the first draw.
        this.updateCorners();
    }

    // === 加载子弹图片和帧数据 ===
    static void loadImages(byte mode) {
        // The image is fetched on every call with the given mode, while the three frame tables are
        // read from resources only while they are still null.
        bulletImage = TankGameCanvas.manageImage("/bulletHero.png", mode);
        if (frameRows == null) {
            frameRows = SpriteUtil.loadFrames("/bulletHero.mdat");
        }

        if (frameData == null) {
            frameData = SpriteUtil.loadFrames("/bulletHero.fdat");
        }

        if (parts == null) {
            parts = SpriteUtil.loadParts("/bulletHero.pdat");
        }
    }

    // === 根据当前位置更新碰撞角和中心点 ===
    private void updateCorners() {
        // Example: x 100 and y 50 give corners (95,45), (105,45), (95,55), (105,55) and centre
        // (100,50).
        topLeft[0] = x - 5;
        topLeft[1] = y - 5;
        topRight[0] = topLeft[0] + hitWidth;
        topRight[1] = topLeft[1];
        bottomLeft[0] = topLeft[0];
        bottomLeft[1] = topLeft[1] + hitHeight;
        bottomRight[0] = topLeft[0] + hitWidth;
        bottomRight[1] = topLeft[1] + hitHeight;
        centerPoint[0] = topLeft[0] + hitWidth / 2;
        centerPoint[1] = topLeft[1] + hitHeight / 2;
    }

    // === 判断是否是重型子弹（tier>2） ===
    public final boolean isHeavy() {
        return this.tier > 2;
    }

    // === 移动并绘制子弹 ===
    public final void draw(Graphics gfx) {
        // Movement happens here and not in update, so the bullet advances once per draw call; a
        // direction outside 0 to 3 leaves it in place.
        switch (this.direction) {
            case 0 -> this.moveBy(0, -this.speed);  // 上
            case 1 -> this.moveBy(0, this.speed);   // 下
            case 2 -> this.moveBy(-this.speed, 0);  // 左
            case 3 -> this.moveBy(this.speed, 0);  // 右
        }
        // 关键：更新碰撞角
        this.updateCorners();
        // Draws the current frame at the map position minus the view origin, which is its screen
        // position.
        SpriteUtil.drawFrame(
                gfx,
                bulletImage,
                frameData[frameRows[this.animRow][this.frameIndex]],
                parts,
                this.x - GameMap.viewX,
                this.y - GameMap.viewY,
                0,
                false
        );
        frameIndex++;
        // Wraps the frame index; a three-frame row cycles 0, 1, 2, 0.
        if (frameIndex > frameRows[animRow].length - 1) {
            frameIndex = 0;
        }
        TankGameCanvas.resetClip(gfx);
    }

    // === 按偏移量移动 ===
    private void moveBy(int deltaX, int deltaY) {
        this.x += deltaX;
        this.y += deltaY;
    }

    // === 检测子弹与基地、地图块的碰撞，返回子弹是否应移除 ===
    public final boolean update() {
        // A bullet flagged by hit is removed without any tile test, after effect 0 starts at its
        // centre.
        if (this.hit) {
            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
            return true;
        } else {
            this.updateCorners();
            // Screen position of the hit box, compared below with the visible width cw and height
            // ch.
            this.relX = this.topLeft[0] - GameMap.viewX;
            this.relY = this.topLeft[1] - GameMap.viewY;
            boolean dead = false;
            boolean atEdge = false;
            // 已到屏幕边缘时跳过碰撞检测
            switch (this.direction) {
                case 0 -> {
                    if (this.relY <= 0) {
                        atEdge = true;
                    }
                }
                case 1 -> {
                    if (this.relY + hitHeight >= GameMap.ch) {
                        atEdge = true;
                    }
                }
                case 2 -> {
                    if (this.relX <= 0) {
                        atEdge = true;
                    }
                }
                case 3 -> {
                    if (this.relX + hitWidth >= GameMap.cw) {
                        atEdge = true;
                    }
                }
            }
            // The base test comes before the tile scan and returns at once, so a bullet reaching
            // the base starts the defeat even if a tile lies under a corner.
            if(!atEdge && GameMap.isAtBase(this)){
                this.effectLayer.start(GameMap.getBaseCenterX(), GameMap.getBaseCenterY(), 1);
                // 基地被击中，进入结算
                BattleScene.instance.startDefeat();

                GameMap.baseCoord[2] = 1;
                return true;
            }
            else if (!atEdge) {
                this.collided = false;
                // Heavy and normal bullets run the same four-corner scan but use different effect
                // codes and a different limit for clearable blocks: wasteTileIndex for heavy
                // bullets, defaultLimit for the rest.
                if (this.isHeavy()){
                    this.tileValue = GameMap.getTileValue(this.topLeft);
                    this.tileIndex = GameMap.getBlockValue(this.topLeft);
                    // A corner hits when its tile value reaches the level threshold or a block
                    // lies there (index not -1). The block is cleared only when the value stays
                    // below the threshold and the index is under the limit. Example: threshold 5,
                    // value 3, index 2 and limit 4 give a hit that clears the block; value 6 gives
                    // a hit that leaves it.
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.wasteTileIndex) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 1);
                            GameMap.clearBlockAt(this.topLeft);
                        }
                    }
                    // Every corner is probed even after an earlier hit, so a bullet overlapping
                    // two blocks can clear both in one update and start several effects.
                    this.tileValue = GameMap.getTileValue(this.topRight);
                    this.tileIndex = GameMap.getBlockValue(this.topRight);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.wasteTileIndex) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 1);
                            GameMap.clearBlockAt(this.topRight);
                        }
                    }

                    this.tileValue = GameMap.getTileValue(this.bottomLeft);
                    this.tileIndex = GameMap.getBlockValue(this.bottomLeft);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.wasteTileIndex) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 1);
                            GameMap.clearBlockAt(this.bottomLeft);
                        }
                    }

                    this.tileValue = GameMap.getTileValue(this.bottomRight);
                    this.tileIndex = GameMap.getBlockValue(this.bottomRight);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.wasteTileIndex) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 1);
                            GameMap.clearBlockAt(this.bottomRight);
                        }
                    }
                } else {
                    // Normal bullets start effect 0 on a hit and effect 2 when the block is
                    // cleared.
                    this.tileValue = GameMap.getTileValue(this.topLeft);
                    this.tileIndex = GameMap.getBlockValue(this.topLeft);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.defaultLimit) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                            GameMap.clearBlockAt(this.topLeft);
                        }
                    }

                    this.tileValue = GameMap.getTileValue(this.topRight);
                    this.tileIndex = GameMap.getBlockValue(this.topRight);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.defaultLimit) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                            GameMap.clearBlockAt(this.topRight);
                        }
                    }

                    this.tileValue = GameMap.getTileValue(this.bottomLeft);
                    this.tileIndex = GameMap.getBlockValue(this.bottomLeft);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.defaultLimit) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                            GameMap.clearBlockAt(this.bottomLeft);
                        }
                    }

                    this.tileValue = GameMap.getTileValue(this.bottomRight);
                    this.tileIndex = GameMap.getBlockValue(this.bottomRight);
                    if (this.tileValue >= GameMap.blockThresholds[this.tileLimitIndex] || this.tileIndex != -1) {
                        this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 0);
                        this.collided = true;
                        if (this.tileValue < GameMap.blockThresholds[this.tileLimitIndex] && this.tileIndex < GameMap.defaultLimit) {
                            this.effectLayer.start(this.centerPoint[0], this.centerPoint[1], 2);
                            GameMap.clearBlockAt(this.bottomRight);
                        }
                    }
                }
                // Any corner hit marks the bullet for removal.
                dead = this.collided;
            }
            // Also reached when the bullet was at the edge, since dead stays false then; the
            // repeated edge test below removes it.
            if (!dead){
                boolean outOfBounds = false;
                this.updateCorners();
                this.relX = this.topLeft[0] - GameMap.viewX;
                this.relY = this.topLeft[1] - GameMap.viewY;
                switch (this.direction) {
                    case 0 -> {
                        if (this.relY <= 0) {
                            outOfBounds = true;
                        }
                    }
                    case 1 -> {
                        if (this.relY + hitHeight >= GameMap.ch) {
                            outOfBounds = true;
                        }
                    }
                    case 2 -> {
                        if (this.relX <= 0) {
                            outOfBounds = true;
                        }
                    }
                    case 3 -> {
                        if (this.relX + hitWidth >= GameMap.cw) {
                            outOfBounds = true;
                        }
                    }
                }
                // False is the only result that keeps the bullet for another draw and update.
                if (!outOfBounds) {
                    return false;
                }
            }
            return true;
        }
    }

}
