/*
 * Loads a level from a binary resource into four static grids (ground tiles, blocks, decor
 * markers, enemy route) and draws them over a scrolling view. loadLevel fills the grids, the decor
 * pixel lists, the base and toolbox records, the start cell and the route, then sizes an
 * off-screen ring buffer. loadTileImages sets the level type and cuts the tile sheet into tiles.
 * renderView repaints into that buffer only the rows and columns newly uncovered and copies it to
 * the screen in four wrapped pieces. Static queries test walkability and overlap with the base or
 * toolbox, and edit the block grid; renderView needs both loads first, and isWalkable needs
 * loadTileImages.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

////////////////////////////////////////////////////////////////////////////////////////
/// 地图类
/// 加载地图文件，渲染地图
////////////////////////////////////////////////////////////////////////////////////////
public final class GameMap
{
    // 图片资源
    private Image mapSprite;
    /**
     * Sheet of block frames, ten per row, chosen by block values below wasteTileIndex in
     * drawBlocks.
     */
    private Image wastePic;
    private Image netPic;
    private Image homePic0;
    private Image homePic1;
    private Image toolsPic;
    private Image treePic;
    private Image snowTreePic;

    // 地图矩阵
    private static short[][] mapdata0; // 底图索引
    /**
     * -1 marks an open cell; isWalkable treats any other value as blocking, while drawBlocks draws
     * only values 0 to wasteTileIndex - 1.
     */
    private static short[][] mapdata1; // 精灵索引
    private static short[][] mapdata2; // 存储其它元素，用数字代表：0网、1基地、2工具箱、3树、4雪树
    private static short[][] mapdata3; // 敌人行走路径，0为起点，大于0为路线图块
    /**
     * Indexed by flagLevels (0 to 4): a ground tile can be passable only if its index is below the
     * entry for the current level type.
     */
    static short[] blockThresholds = // 平台不可作为敌人移动图块底图索引表
    {
        27, 118, 64, 77, 27
    };

    // 外部消毁形成的残骸图片索引也是小于该值
    static short wasteTileIndex = 57;

    static short defaultLimit = 30;

    /**
     * Indexed by the ground values in mapdata0; filled by loadTileImages and nulled by
     * releaseTileImages, so fillBuffer needs it loaded.
     */
    static Image tiles[];  // 图块数组
    static int mw; // 地图宽
    static int mh; // 地图高
    /**
     * Tile size defaults to 15 and is overwritten from the level file by loadLevel; every
     * pixel-to-cell conversion in this class divides by these two values.
     */
    static int w = 15; // 图块宽
    static int h = 15; // 图块高

    static int viewX, viewY;    // 显示区域的位置
    /**
     * Buffer size in tiles, which is also the ring modulus used by fillBuffer and renderView.
     */
    private int viewCols; // 缓冲区列数
    private int viewRows; // 缓冲区行数

    /**
     * Recomputed on each renderView call from viewX and viewY.
     */
    private static int firstColInGame,firstRowInGame; // 显示区域左上角图块在游戏容器中的索引
    /**
     * Map column and row that the buffer currently holds at the view origin; -1 after loadLevel
     * forces a full refill.
     */
    private static int firstColInBuff, firstRowInBuff; // 显示区域左上角图块在游戏缓冲区中的索引
    /**
     * Ring slot, in tiles, that holds the first visible column and row; renderView starts copying
     * the buffer from here.
     */
    private int vxInBuff = 0, vyInBuff = 0; // 显示区域左上角在游戏缓冲区中的位置

    static int cw;   // 显示区域宽度(像素)
    static int ch;   // 显示区域高度(像素)
    /**
     * Sized in loadLevel to the view plus one tile; it holds ground tiles only, and blocks and
     * decor are drawn over it each frame.
     */
    static Image buff = null; // 地图缓冲区
    private Graphics g2 = null;
    private int bw = 0; // 地图缓冲区宽度
    private int bh = 0; // 地图缓冲区高度
    private int myd = 0;
    private int myy = 0;
    private int mz = 0;

    /**
     * Holds {pixel x, pixel y, state}. State 0 draws the animated base and lets isAtBase report
     * hits; state 1 draws homePic1 and isAtBase ignores it. It is null when the level has no base.
     */
    static int[] baseCoord; // 基地信息

    /**
     * Returns the internal array itself: {column, row} of the last route cell with value 0 that
     * loadLevel saw. Its contents change on the next load.
     */
    public final int[] getStartCell() {
        return startCell;
    }

    /**
     * cell is {column, row}. Route values start at 1, so a value of 1 gives step 0, and the start
     * cell (value 0) gives -1.
     */
    public static int getPathIndex(int[] cell)
    {
        return mapdata3[cell[1]][cell[0]] - 1;
    }

    
    private int[] startCell = new int[2]; // 游戏开始的图块索引

    /**
     * Holds {column, row} of each route cell with a value above 0, in row-major scan order rather
     * than route order; null when the level has none.
     */
    int path[][];
    private Vector pathList = new Vector();

    private static boolean walkable;

    /**
     * Set when the hero takes the toolbox tool; drawTower respawns a tool 30000 ms after this.
     */
    private static long lastStateChangeTime; ///> 保存武器状态改变时间

    /// 各地图中不可通行的底图图块索引范围
    /// 每一个子数组的第一个数是索引最小值，第二个数是索引最大值
    private static int[][] blockedRanges = {{}, {67, 117}, {46, 63}, {40, 76}, {}};

    private static int groundTile;

    // 用来存储在mapdata2所指代的数字的工具箱的绝对坐标和它代表的何种工具
    private static int zuoBiao[]; // [0]为x轴，[1]为y轴，[2]为工具类型，-1为无

    // 标识关卡类别
    private static int flagLevels;

    /**
     * Scratch screen position shared by the draw methods; each method sets it before use.
     */
    private int vx, vy; // 绘制位置(相对屏幕)
    /**
     * Frame 0 to 3 of homePic0, advanced once per drawBase call while the base is visible.
     */
    private int homeFrame; // 基地动画帧
    /**
     * Counts from 0 to 14; the tool icon is shown for counts 0 to 9.
     */
    private int blinkTick; // 工具图标闪烁计数
    /**
     * Map column and row that map to buffer slot 0; set on each full refill.
     */
    private int buffOriginCol, buffOriginRow; // 缓冲区循环填充的起始图块索引
    
    /**
     * Scratch cell indexes shared by markBaseWalls, clearBaseWalls and clearBlockAt.
     */
    private static int y2;
    private static int x2;
    public static int getBaseX()
    {
        return baseCoord[0];
    }
    
    public static int getBaseY()
    {
        return baseCoord[1];    
    }
    
    /**
     * The base is 30 by 30 pixels, so adding 15 gives its centre.
     */
    public static int getBaseCenterX()
    {
        return baseCoord[0] + 15;
    }
    
    public static int getBaseCenterY()
    {
        return baseCoord[1] + 15;
    }
    
    // 判断精灵相撞
    public static boolean isAtBase(Projectile projectile)
    {
        if(baseCoord == null)
        {
            return false;
        }
        
        if(baseCoord[2] == 1)
        {
            return false;
        }
        
        // Tests the hit box against the base's 30 by 30 square, measured from its top-left corner;
        // the Bullet and Actor overloads below apply the same rule.
        if(TankGameCanvas.rectsOverlap(projectile.topLeft[0], projectile.topLeft[1], Projectile.hitWidth, Projectile.hitHeight,
           baseCoord[0], baseCoord[1], 30, 30))
        {
            return true;
        }
        
        return false;
    }
    
    // 判断子弹相撞
    public static boolean isAtBase(Bullet bullet)
    {
        if(baseCoord == null)
        {
            return false;
        }
        
        if(baseCoord[2] == 1)
        {
            return false;
        }
        
        if(TankGameCanvas.rectsOverlap(bullet.topLeft[0], bullet.topLeft[1], Bullet.hitWidth, Bullet.hitHeight,
           baseCoord[0], baseCoord[1], 30, 30))
        {
            return true;
        }
        
        return false;
    }
    
    // 判断碰撞
    public static boolean isAtBase(Actor actor)
    {
        if(baseCoord == null)
        {
            return false;
        }
        
        if(baseCoord[2] == 1)
        {
            return false;
        }
        
        if(TankGameCanvas.rectsOverlap(actor.topLeft[0], actor.topLeft[1], actor.hitWidth, actor.hitHeight,
           baseCoord[0], baseCoord[1], 30, 30))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Hands over the toolbox tool when the hero's box overlaps the 14 by 14 square centred in the
     * 30 by 30 toolbox (offset 8). Returns false when there is no toolbox or while it is empty
     * (-1).
     */
    public static boolean captureTower(Hero hero)
    {
        if(zuoBiao == null)
        {
            return false;
        }
        
        if(zuoBiao[2] == -1)
        {
            return false;
        }
        
        // 精灵与图块区域相撞
        if(TankGameCanvas.rectsOverlap(hero.topLeft[0], hero.topLeft[1], hero.hitWidth, hero.hitHeight,
           zuoBiao[0] + 8, zuoBiao[1] + 8, 14, 14))
        {
            hero.resetState();
            hero.activeSkill = zuoBiao[2];
            // Marks the box empty and starts the 30 s respawn timer that drawTower reads.
            zuoBiao[2] = -1;
            hero.flashing = true;

            lastStateChangeTime = System.currentTimeMillis();
            return true;
        }
        
        return false;
    }

       
    ////////////////////////////////////////////////////////////////////////////////////////
    // 载入游戏地图
    ////////////////////////////////////////////////////////////////////////////////////////
    public final void loadLevel(String file)
    {
        // View size is fixed here at 240 by 320 pixels; setViewPosition and the buffer sizing
        // depend on it.
        cw = 240;
        ch = 320;

        // 释放资源
        {
            // Clears the previous level, so a base, toolbox, decor or route absent from the new
            // file reads as null rather than as the old level's data.
            mapdata3 = null;
            mapdata2 = null;
            mapdata1 = null;
            mapdata0 = null;
            netPos = null;
            treePos = null;
            snowTreePos = null;
            baseCoord = null;
            zuoBiao = null;

            pathList.removeAllElements();
            netList.removeAllElements();
            treeList.removeAllElements();
            snowTreeList.removeAllElements();

            path = null;
        }

        try
        {
            InputStream is = GameMap.class.getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(is);

            // 读取地图格式
            dis.readUnsignedByte();

            // 读取地图尺寸
            mh = dis.readUnsignedShort();
            // Height is stored before width. All four layers are read as mh rows of mw signed
            // shorts.
            mw = dis.readUnsignedShort();

            // 读取地图图块尺寸
            w = dis.readUnsignedByte();
            h = dis.readUnsignedByte();

            // 读取图块数据
            mapdata0 = new short[mh][mw];
            for(int y = 0; y < mh; y++)
            {
                for(int x = 0; x < mw; x++)
                {
                    mapdata0[y][x] = dis.readShort();
                }
            }

            // 读取精灵尺寸
            int mws1 = dis.readUnsignedShort();
            // Each later layer has its own size header. It is read to advance the stream, and the
            // grid is still sized mh by mw.
            int mhs1 = dis.readUnsignedShort();

            // 读取精灵图块尺寸
            int ws1 = dis.readUnsignedByte();
            int hs1 = dis.readUnsignedByte();

            // 读取精灵数据
            mapdata1 = new short[mh][mw];
            for(int y = 0; y < mh; y++)
            {
                for(int x = 0; x < mw; x++)
                {
                    mapdata1[y][x] = dis.readShort();
                }
            }

            // 读取精灵尺寸
            int mws2 = dis.readUnsignedShort();
            int mhs2 = dis.readUnsignedShort();

            // 读取精灵图块尺寸
            int ws2 = dis.readUnsignedByte();
            int hs2 = dis.readUnsignedByte();

            // 读取精灵数据并记录网(0)、基地(1)、工具箱(2)、树(3)、雪树(4)的位置
            mapdata2 = new short[mh][mw];
            for(int y = 0; y < mh; y++)
            {
                for(int x = 0; x < mw; x++)
                {
                    mapdata2[y][x] = dis.readShort();
                    // Decor positions are stored in pixels. For the base and the toolbox, only the
                    // last occurrence in the scan is kept.
                    if(mapdata2[y][x] == 0)
                    {
                        netList.addElement(new int[] { x * w, y * h });
                    }
                    if(mapdata2[y][x] == 1)
                    {
                        baseCoord = new int[] { x * h, y * w, 0 };
                    }
                    if(mapdata2[y][x] == 2)
                    {
                        // Tool type is 4 unless the level index is 1 (type 1), or 6 or 17 (type
                        // 3).
                        int toolType = 4;
                     
                        if(BattleScene.levelIndex == 1)
                        {
                            toolType = 1;
                        }
                        else if(BattleScene.levelIndex == 6)
                        {
                            toolType = 3;
                        }
                        else if(BattleScene.levelIndex == 17)
                        {
                            toolType = 3;
                        }
                        
                        zuoBiao = new int[] { x * h, y * w, toolType };
                    }
                    if(mapdata2[y][x] == 3)
                    {
                        treeList.addElement(new int[] { x * w, y * h });
                    }

                    if(mapdata2[y][x] == 4)
                    {
                        snowTreeList.addElement(new int[] { x * w, y * h });
                    }
                }
            }
            if(!netList.isEmpty())
            {
                // Copies the list into an array for drawDecor. The array stays null when the level
                // has none, and drawDecor checks for that.
                netPos = new int[netList.size()][]; // 可延长的对象数组
                for(int i = 0; i < netList.size(); i++)
                {
                    netPos[i] = (int[])netList.elementAt(i);
                }
            }
            if(!treeList.isEmpty())
            {
                treePos = new int[treeList.size()][]; // 可延长的对象数组
                for(int i = 0; i < treeList.size(); i++)
                {
                    treePos[i] = (int[])treeList.elementAt(i);
                }
            }
            if(!snowTreeList.isEmpty())
            {
                snowTreePos = new int[snowTreeList.size()][]; // 可延长的对象数组
                for(int i = 0; i < snowTreeList.size(); i++)
                {
                    snowTreePos[i] = (int[])snowTreeList.elementAt(i);
                }
            }

            // 读取怪物路线数据
            int size = dis.readUnsignedShort();
            int length = dis.readUnsignedShort();

            // 读取路线图块尺寸
            int ws3 = dis.readUnsignedByte();
            int hs3 = dis.readUnsignedByte();

            // 读取路线图块数据
            mapdata3 = new short[mh][mw];
            for(int y = 0; y < mh; y++)
            {
                for(int x = 0; x < mw; x++)
                {
                    mapdata3[y][x] = dis.readShort();

                    // A later 0 cell overwrites an earlier one. startCell keeps its previous
                    // contents if the file has no 0 cell.
                    if(mapdata3[y][x] == 0)
                    {
                        startCell[1] = y;
                        startCell[0] = x;
                    }

                    if(mapdata3[y][x] > 0)
                    {
                        // Route entries are cell indexes, not pixels, unlike the decor lists.
                        pathList.addElement(new int[] { x, y });
                    }
                }
            }
            if(!pathList.isEmpty())
            {
                path = new int[pathList.size()][]; // 可延长的对象数组
                for(int i = 0; i < pathList.size(); i++)
                {
                    path[i] = (int[])pathList.elementAt(i);
                }
            }
            dis.close();
        }

        catch(Exception e)
        {
            // A read failure keeps the layers read so far, and the buffer below is still created.
            e.printStackTrace();
        }

        // Buffer is the visible area rounded up to whole tiles plus one tile, so a view scrolled
        // part-way into a tile still has a full column to draw from. With cw = 240 and w = 15:
        // (240 + 14) / 15 * 15 + 15 = 255, giving 17 columns.
        bw = (cw + w - 1) / w * w + w;
        // Same rule for height: with ch = 320 and h = 15, (334 / 15) * 15 + 15 = 345, giving 23
        // rows.
        bh = (ch + h - 1) / h * h + h;

        // With 15-pixel tiles these are 17 and 23.
        viewCols = bw / w;
        viewRows = bh / h;

        // The black fill covers buffer cells that fillBuffer never paints, such as those past the
        // map edge.
        buff = Image.createImage(bw, bh);
        g2 = buff.getGraphics();
        g2.setColor(0);
        g2.fillRect(0, 0, bw, bh);

        // -1 makes renderView refill the whole buffer on its next call.
        firstColInBuff = -1;
        firstRowInBuff = -1;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    // 设置地图显示区域位置,相对地图自身
    ////////////////////////////////////////////////////////////////////////////////////////
    public static void setViewPosition(int x, int y)
    {
        // Clamps the view to the map. For example, mw = 20 and w = 15 give a 300-pixel map, so
        // viewX is at most 60. The lower bound is applied first, so a map narrower than cw ends
        // with a negative viewX.
        viewX = x;
        viewY = y;

        viewX = viewX < 0 ? 0 : viewX;

        viewX = viewX > mw * w - cw ? mw * w - cw : viewX;

        viewY = viewY < 0 ? 0 : viewY;
        viewY = viewY > mh * h - ch ? mh * h - ch : viewY;
    }
    
    /**
     * Writes wasteTileIndex into the ring of 12 cells around the 2 by 2 base: rows y2 and y2 + 3
     * across four columns, then columns x2 and x2 + 3 for the two middle rows. A base at pixel
     * (150, 300) with 15-pixel tiles gives x2 = 9 and y2 = 19. The base must be at least one cell
     * from each map edge. The value is not -1, so isWalkable blocks these cells, and it is not
     * below wasteTileIndex, so drawBlocks skips them.
     */
    public static void markBaseWalls()
    {
        y2 = baseCoord[1] / h - 1; 
        
        x2 = baseCoord[0] / w - 1 ;
        
        for(int i = x2; i < x2 + 4; i++)
        {
            mapdata1[y2][i] = wasteTileIndex;
            mapdata1[y2 + 3][i] = wasteTileIndex;
        }    
        
        for(int i = y2 + 1; i < y2 + 3; i++)
        {
            mapdata1[i][x2] = wasteTileIndex;
            mapdata1[i][x2 + 3] = wasteTileIndex;
        } 
    }
    
    /**
     * Sets the same 12 cells to 0. Because 0 is not -1, isWalkable still blocks them, and
     * drawBlocks draws them with frame 0 of wastePic.
     */
    public static void clearBaseWalls()
    {
        y2 = baseCoord[1] / h - 1;
        x2 = baseCoord[0] / w - 1;
        
        for(int i = x2 ; i < x2 + 4 ; i++)
        {
            mapdata1[y2][i] = 0;
            mapdata1[y2+3][i] = 0;
        }    
        for(int i = y2 + 1 ;i < y2 + 3 ;i++)
        {
            mapdata1[i][x2] = 0;
            mapdata1[i][x2+3] = 0;
        }
    }
    
    /**
     * Pixel x of the wall ring's left column, one tile left of the base.
     */
    public static int getBaseLeftX()
    {
        return baseCoord[0] - w; 
    }
    
    public static int getBaseTopY()
    {
        return baseCoord[1] - h;
    }
    
    /**
     * coord is a pixel point {x, y}, divided by the tile size to pick the cell; for example, (47,
     * 31) with 15-pixel tiles is row 2, column 3.
     */
    public static short getBlockValue(int[] coord)
    {
        return mapdata1[coord[1] / h][coord[0] / w];
    }
    
    public static short getTileValue(int[] coord)
    {
        return mapdata0[coord[1] / h][coord[0] / w];
    }
    
    /**
     * Opens the block cell under a pixel point by setting it to -1, and spawns a WasteEffect at
     * the cell's top-left pixel.
     */
    public static void clearBlockAt(int[] coord)
    {
        y2 = coord[1] / h;
        x2 = coord[0] / w;
        
        mapdata1[y2][x2] = -1;
        
        BattleScene.addEffect(new WasteEffect(x2 * w,y2*h));
    }

    /**
     * A cell is walkable only with a ground index below blockThresholds for the level type and an
     * open block cell (-1). For level type 1, ground 80 is below 118 but falls inside 67 to 117,
     * so it is blocked; ground 20 with block -1 is walkable.
     */
    public static boolean isWalkable(int[] coord)
    {
        walkable = false;

        if(getTileValue(coord) < blockThresholds[flagLevels] && getBlockValue(coord) == -1)
        {
            walkable = true;
        }
        if(flagLevels == 0 || flagLevels == 4)
        {
            return walkable;
        }
        
        // Levels 1 to 3 also exclude ground tiles in blockedRanges (inclusive); levels 0 and 4 have
        // empty ranges and return early above, so they never index them.
        groundTile = mapdata0[coord[1] / h][coord[0] / w];
        
        if(groundTile >= blockedRanges[flagLevels][0] && groundTile <= blockedRanges[flagLevels][1])
        {
            walkable = false;
        }
        return walkable;
    }

    /**
     * Scratch lists filled during the scan in loadLevel and cleared at its start; drawDecor reads
     * the Pos arrays built from them.
     */
    private Vector netList = new Vector();
    private int[][] netPos;
    private Vector treeList = new Vector();
    private Vector snowTreeList = new Vector();

    private int[][] treePos;
    private int[][] snowTreePos;
    
    /**
     * Fetches each overlay image through TankGameCanvas.manageImage, passing bLoadType through
     * unchanged.
     */
    public final void loadSprites(byte bLoadType)
    {
        netPic = TankGameCanvas.manageImage("/net.png", bLoadType);
        treePic = TankGameCanvas.manageImage("/tree.png", bLoadType);
        snowTreePic = TankGameCanvas.manageImage("/snowTree.png", bLoadType);
        homePic0 = TankGameCanvas.manageImage("/home0.png", bLoadType);
        homePic1 = TankGameCanvas.manageImage("/home1.png", bLoadType);
        toolsPic = TankGameCanvas.manageImage("/armsPanel.png", bLoadType);
        wastePic = TankGameCanvas.manageImage("/2.png", bLoadType);
        
        if (bLoadType == 1)
        {
            wastePic.getWidth();
            wastePic.getHeight();
        }
    }

    /**
     * Drops only the tile array; loadTileImages must run again before renderView next fills the
     * buffer.
     */
    public static void releaseTileImages()
    {
        // 释放图片资源
        tiles = null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    // 导入各关所需图块资源
    // 通过捕获地图图片，将其分割成图块
    ////////////////////////////////////////////////////////////////////////////////////////
    public final void loadTileImages()
    {
        // Level type picks the tile sheet and tile count; it also selects the blockThresholds
        // and blockedRanges entries used by isWalkable.
        flagLevels = TankGameCanvas.currentLevel;

        // The tile count for each level type caps how many cells are cut from the sheet; types 0
        // and 4 share the same sheet and count.
        if(flagLevels == 0)
        {
            tiles = new Image[46];
            mapSprite = TankGameCanvas.manageImage("/1.png", (byte)1);
        }
        else if(flagLevels == 1)
        {
            tiles = new Image[127];
            mapSprite = TankGameCanvas.manageImage("/11.png", (byte)1);
        }
        else if(flagLevels == 2)
        {
            tiles = new Image[79];
            mapSprite = TankGameCanvas.manageImage("/111.png", (byte)1);
        }
        else if(flagLevels == 3)
        {
            tiles = new Image[92];
            mapSprite = TankGameCanvas.manageImage("/1111.png", (byte)1);
        }
        else if(flagLevels == 4)
        {
            tiles = new Image[46];
            mapSprite = TankGameCanvas.manageImage("/1.png", (byte)1);
        }

        mapSprite.getWidth();
        mapSprite.getHeight();
        {
            // 从地图中分割出各图块
            Image img = mapSprite;
            Image[] t = tiles;

            // 计算图片的列数和行数
            int cols = img.getWidth() / w;
            int rows = img.getHeight() / h;
            // Cuts tiles in row-major order, so index i is row i / cols, column i % cols. A
            // 150-pixel-wide sheet with 15-pixel tiles has 10 columns, so tile 23 is row 2, column
            // 3. Cutting stops once the array is full, and slots beyond the sheet's cells stay
            // null.
            int i = 0;
            outer:
            for(int y = 0; y < rows; y++)
            {
                for(int x = 0; x < cols; x++)
                {
                    t[i] = cropTile(img, y, x);
                    i++;

                    if(i == t.length)
                    {
                        break outer;
                    }
                }
            }
        }

        mapSprite.getWidth();
        mapSprite.getHeight();

        // The sheet is dropped after cutting; only the tiles are kept.
        mapSprite = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // 生成立即图像实例
    // 通过绘制区域设置，分割出单个图块图像
    ////////////////////////////////////////////////////////////////////////////////////////
    private static Image cropTile(Image image, int row, int col)
    {
        // Copies one w by h cell at (col * w, row * h). On failure it prints the trace and returns
        // null, which leaves that tile slot empty.
        Image tile = null;

        int x = col * w;
        int y = row * h;

        try // 创建立即图像实例
        {
            tile = Image.createImage(image, x, y, w, h, Sprite.TRANS_NONE);
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }
        return tile;
    }
    
    /**
     * Tests a 30 by 30 box at screen position (x, y) against the cw by ch view; the box counts as
     * visible if any part of it is inside.
     */
    private static boolean isOnScreen(int x, int y, int sw, int sh)  
    {  
                             // 图像实际大小(30 * 30)     
        if(x + 30 > 0 && x < cw && y + 30 > 0 && y < ch)  
        {  
            return true;  
        }  
        return false;  
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // 渲染地图
    ////////////////////////////////////////////////////////////////////////////////////////
    public final void renderView(Graphics g)
    {
        // Cell indexes of the top-left visible tile; the buffer is refilled only when these
        // change.
        firstColInGame = viewX / w;
        firstRowInGame = viewY / h;
        if((firstColInGame != firstColInBuff) || (firstRowInGame != firstRowInBuff))
        {
            // With viewCols 17, moving from column 3 to column 20 triggers a full refill, while
            // moving to column 19 takes the incremental branch.
            if(firstColInBuff == -1 && firstRowInBuff == -1 || abs(firstColInGame - firstColInBuff) >= viewCols ||
               abs(firstRowInGame - firstRowInBuff) >= viewRows)
            {
                // 初始化状态或两次加载地图区域不连续(比如地图瞬间从一个位置移到另一个位置)
                // 只能全部填充缓冲地图
                vxInBuff = 0;
                vyInBuff = 0;
                buffOriginCol = firstColInGame;
                buffOriginRow = firstRowInGame;
                fillBuffer(firstColInGame, firstRowInGame, firstColInGame + viewCols, firstRowInGame + viewRows);
            }
            else
            {
                // 方块填充,注意正确选择要填充的方块
                fillBuffer(firstColInGame, (viewY > vy2) ? firstRowInBuff + viewRows : firstRowInGame,
                           firstColInGame + viewCols, (viewY > vy2) ? firstRowInGame + viewRows : firstRowInBuff);

                // vy2 and vx2 still hold the old first row and column in pixels, so viewY > vy2
                // means the view moved down. The call above fills the new full-width rows, and
                // this call fills the new columns over the remaining rows. For example, with h =
                // 15, old row 4 (vy2 = 60) and viewY 78, the new row is 5 and row 27 is filled. An
                // axis without change gives an empty range.
                fillBuffer((viewX > vx2) ? firstColInBuff + viewCols : firstColInGame, (viewY > vy2) ? firstRowInGame :
                           firstRowInBuff, (viewX > vx2) ? firstColInGame + viewCols : firstColInBuff,
                           (viewY > vy2) ? firstRowInBuff + viewRows : firstRowInGame + viewRows);

                // 修改位置
                vxInBuff = (vxInBuff + (firstColInGame - firstColInBuff) + viewCols) % viewCols;
                // Advances the ring slot by the scroll amount. Adding viewCols or viewRows keeps
                // the sum positive, because jumps of a full buffer take the other branch. For
                // example, with viewCols 17, slot 16 moved one column right gives (16 + 1 + 17) %
                // 17 = 0.
                vyInBuff = (vyInBuff + (firstRowInGame - firstRowInBuff) + viewRows) % viewRows;
            }
            
            firstColInBuff = firstColInGame;
            firstRowInBuff = firstRowInGame;
            // Pixel position of the first buffered column and row, used for the next direction
            // test and the sub-tile offset.
            vx2 = firstColInBuff * w;
            vy2 = firstRowInBuff * h;
        }

        // 绘制缓冲区
        int buffX = vxInBuff * w;
        // The buffer is split at slot (buffX, buffY). The part from there to its right and bottom
        // edges is the view's top-left, and the part before it wraps around to follow.
        int restW = bw - buffX;
        int buffY = vyInBuff * h;
        int restH = bh - buffY;
        // Ranges from 0 down to -(tile size - 1): the part of the first tile scrolled off screen.
        int offX = vx2 - viewX;
        int offY = vy2 - viewY;

        // Four copies are made: buffer top-left to the screen's bottom-right, top-right to
        // bottom-left, bottom-left to top-right, and bottom-right to the screen's top-left corner.
        drawClipped(g, buff, 0, 0, buffX, buffY, offX + restW, offY + restH);

        drawClipped(g, buff, buffX, 0, restW, buffY, offX, offY + restH);

        drawClipped(g, buff, 0, buffY, buffX, restH, offX + restW, offY);

        drawClipped(g, buff, buffX, buffY, restW, restH, offX, offY);
    }
    
    /**
     * Draws each block cell with a value from 0 to wasteTileIndex - 1 as a frame of wastePic, ten
     * frames per row. Value 23 selects column 3, row 2, so the sheet is shifted left 3w and up 2h
     * under a one-tile clip. The whole grid is scanned, and off-screen cells are skipped.
     */
    public final void drawBlocks(Graphics g)
    {
        for(int y = 0; y < mapdata1.length; y++)
        {
            for(int x = 0; x < mapdata1[0].length; x++)
            {
                if(mapdata1[y][x] != -1 && mapdata1[y][x] < wasteTileIndex)
                {

                    vx = x * w - viewX;
                    vy = y * h - viewY;

                    // 只绘制屏幕以内的图块
                    if(!(vx + w > 0 && vx < cw && vy + h > 0 && vy < ch))
                    {
                        continue;
                    }
                    
                    g.setClip(vx, vy, w, h);
                    g.drawImage(wastePic, vx - mapdata1[y][x] % 10 * w,
                                vy - mapdata1[y][x] / 10 * h, 0);
                }
            }
        }
        // Restores the clip that the per-tile setClip calls narrowed.
        TankGameCanvas.resetClip(g);
    }

    /**
     * Draws nets, then trees, then snow trees, each at its stored pixel position minus the view
     * origin, so later ones paint over earlier ones.
     */
    public final void drawDecor(Graphics g)
    {
        TankGameCanvas.resetClip(g);
        
        if(netPos != null)
        {
            for(int i = 0; i < netPos.length; i++)
            {
                vx = netPos[i][0] - viewX;
                vy = netPos[i][1] - viewY;

                if(!isOnScreen(vx, vy, 30, 30))
                {
                    continue;
                }
                
                g.drawImage(netPic, vx, vy, 0);
            }
        }
        if(treePos != null)
        {
            for(int i = 0; i < treePos.length; i++)
            {
                vx = treePos[i][0] - viewX;
                vy = treePos[i][1] - viewY;
                if(!isOnScreen(vx, vy, 30, 30))
                {
                    continue;
                }
                
                g.drawImage(treePic, vx, vy, 0);
            }
        }
        if(snowTreePos != null)
        {
            for(int i = 0; i < snowTreePos.length; i++)
            {
                vx = snowTreePos[i][0] - viewX;
                vy = snowTreePos[i][1] - viewY;
                if(!isOnScreen(vx, vy, 30, 30))
                {
                    continue;
                }
                
                g.drawImage(snowTreePic, vx, vy, 0);
            }
        }
    }
    
    /**
     * State 0 animates homePic0 as a strip of four 30-pixel frames, advancing one frame per call
     * while visible and wrapping after frame 3. Any other state draws homePic1 as a still image.
     */
    public final void drawBase(Graphics g)
    {
        if(baseCoord == null)
        {
            return;
        }
        
        TankGameCanvas.resetClip(g);
        vx = baseCoord[0] - viewX;
        vy = baseCoord[1] - viewY;
        if(!isOnScreen(vx, vy, 30, 30))
        {
            return;
        }
                     
        if(baseCoord[2] == 0)
        {
            g.setClip(vx, vy, 30, 30);
            g.drawImage(homePic0, vx - homeFrame * 30, vy, 0);
            TankGameCanvas.resetClip(g);
            homeFrame++;
            if(homeFrame > 3)
            {
                homeFrame =0;
                return;
            }
        }
        else
        {
            g.drawImage(homePic1, vx, vy, 0);
        }
    }
    
    /**
     * Always draws the toolbox. With a tool present, the icon blinks; with none, a tool returns
     * 30000 ms after the last pickup. The respawn check runs only while the toolbox is on screen.
     */
    public final void drawTower(Graphics g)
    {
        if (zuoBiao == null)
        {
            return;
        }
        
        TankGameCanvas.resetClip(g);
        
        vx = zuoBiao[0] - viewX;
        vy = zuoBiao[1] - viewY;
        if (!isOnScreen(vx, vy, 30, 30))
        {
            return;
        }
        
        g.drawImage(toolsPic, vx, vy, 0);

        if (zuoBiao[2] != -1)
        {
            blinkTick++;
            // A cycle of 15 calls, with the icon drawn during the first 10.
            if (blinkTick >= 15)
            {
                blinkTick = 0;
            }

            if (blinkTick >= 0 && blinkTick < 10)
            {
                ArmsSignIcon.drawSign(g, vx + 8, vy + 8, zuoBiao[2]);
            }
            return;
        } 
        else if (System.currentTimeMillis() - lastStateChangeTime >= 30000L)
        {
            // Level index 6 always respawns tool type 3; other levels pick one through
            // TankGameCanvas.randomInt(0, 3).
            if (BattleScene.levelIndex == 6)
            {
                zuoBiao[2] = 3;
                return;
            }
            zuoBiao[2] = TankGameCanvas.randomInt(0, 3);
            return;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // 图块缓冲区内容填充
    ////////////////////////////////////////////////////////////////////////////////////////
    private void fillBuffer(int x1, int y1, int x2, int y2)
    {
        // Paints map cells [x1, x2) by [y1, y2) into their ring slots. End bounds past the map are
        // cut to mw and mh, and an empty range paints nothing.
        x2 = (x2 > mw) ? mw : x2; // 填充位置修正
        y2 = (y2 > mh) ? mh : y2; // 填充位置修正

        int offX = 0, offY = 0; // 填充位置

        for(int x = x1; x < x2; x++)
        {
            // The slot is the offset from buffOriginCol modulo viewCols. Java's % keeps the
            // dividend's sign, so negative results are shifted up; with 17 columns, -1 becomes 16.
            offX = (x - buffOriginCol) % viewCols;
            offX = (offX < 0) ? (offX + viewCols) : offX;

            for(int y = y1; y < y2; y++)
            {
                offY = (y - buffOriginRow) % viewRows;
                offY = (offY < 0) ? (offY + viewRows) : offY;

                // drawClip relative to Buffer
                drawClipped(g2, tiles[mapdata0[y][x]], 0, 0, w, h, offX * w, offY * h);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // 绘制图片
    // 通过剪切区域设置，绘制图片的一部分
    ////////////////////////////////////////////////////////////////////////////////////////
    private void drawClipped(Graphics g, Image img, int xSrc, int ySrc, int w, int h, int x, int y)
    {
        // Shows the part of img starting at (xSrc, ySrc) in a w by h window at (x, y) by clipping
        // and offsetting the whole image; a negative source corner paints black instead. The w and
        // h parameters shadow the tile size fields.
        g.setClip(x, y, w, h); // 设置剪切区域

        if(xSrc < 0 || ySrc < 0)
        {
            g.setColor(0x000000); // 黑色背景
            g.fillRect(x, y, w, h);
        }
        else // 绘制图片
        {
            g.drawImage(img, x - xSrc, y - ySrc, Graphics.TOP | Graphics.LEFT);
        }
        
        // Resets the clip to the buffer's size, whether g is the buffer or the screen.
        g.setClip(0, 0, bw, bh); // 重置剪切区域
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // 取绝对值
    ////////////////////////////////////////////////////////////////////////////////////////
    private static int abs(int x)
    {
        return x < 0 ? -x : x;
    }
    
    /**
     * Pixel position of the buffered first row and column, set by renderView; it starts at 0.
     */
    private static int vy2;
    private static int vx2;
}
