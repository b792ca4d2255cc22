/*
 * Runs one level of a tank battle and the screens around it: story dialog, sliding mission panel,
 * play, upgrade shop, results tally and defeat exit. The constructor publishes the scene through
 * static fields, loadImages must load the images before any paint, and resetLevel builds the map,
 * tank roster and first wave for levelIndex. paintUpgrade draws one frame; it dispatches on
 * screenState to the shop (4), the dialog (5) or the battlefield, whose draw pass also spawns
 * tanks, applies pick-ups, removes dead enemies and detects the level's end. handleInput acts only
 * during play (state 1).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    /**
     * The level map; its path array gives the tank spawn entries and caps how many enemies may be
     * on the field at once.
     */
    GameMap map;
    /**
     * The player's tank, created in the constructor and read statically by centerX, centerY and
     * the paint helpers.
     */
    static Hero playerManager;
    /**
     * Set in the constructor to the live scene.
     */
    static BattleScene instance;
    /**
     * Type of the timed pick-up in effect, or -1 for none. updateDrops sets it from the collected
     * drop; types 0 and 4 act at once and go straight back to -1, so only 1, 2, 3, 5 and 6 remain
     * while timeLeft runs down, and paintHud undoes their effect at zero. While it is not -1,
     * tryGiveDrop gives no new drop.
     */
    static byte pendingAction;
    /**
     * Level number used to build the map file name "/<levelIndex>.bin" and to index enemyLimits
     * and enemyWaveSizes; levels below TankGameCanvas.missionCount also index the dialog tables.
     * paintResults advances it after a win.
     */
    static int levelIndex = 0;
    /**
     * Money carried between levels: the results screen adds 100 per bonus step, and the shop
     * subtracts the cost of confirmed upgrades.
     */
    static int totalMoney = 0;
    /**
     * Which screen is active: 0 mission-start panel over the field, 1 play, 2 defeat panel, 3
     * results, 4 upgrade shop, 5 story dialog. Each overlay painter checks this itself and returns
     * when it does not match.
     */
    static byte screenState;

    /**
     * Shared pager holding the wrapped rows of the current dialog line; paintDialog draws from its
     * lines, page and cursor, and advanceDialog turns its pages.
     */
    private static TextPager dialogBox;
    /**
     * The one pick-up on offer, or null. tryGiveDrop creates it for a tank, updateEnemies calls
     * its start when a dying tank has dropTrigger set, and updateDrops either applies it on
     * contact or discards it once isDone.
     */
    private LoadingIndicator pendingDrop;
    private Image[] updateImages = null;
    private Image gameUiImage;
    private Image powerImage;
    private Image bloodImage;
    private Image blood2Image;
    private Image bulletUiImage;
    private Image bombImage;
    private Image base0Image;
    private Image base1Image;
    private Image lineImage;
    private Image dialogTitleImage;
    private static Image dialogBarImage;
    private Image updateMoneyImage;
    private Image tipTopImage;
    private Image totalMoneyImage;
    private Image updateSignImage;
    private Image updateRectImage;
    private Image updateJTImage;
    private Image moneyLackImage;
    private Image namePanelImage;
    private Image fivePanelImage;
    private Image fiveSJImage;
    private Image btImage;
    private static Image poundPanelImage;
    private static Image poundSJImage;
    static Image moneySignImage;
    private Image yesNoImage;
    private Image bloodSignImage;
    private Image powerSignImage;
    private Image bloodBarImage;
    private Image updateAskImage;
    private Image timeSignImage;
    private Image smallSignImage;
    private Image pullPanelImage;
    private Image dundiImage;
    private Image scoreLabelImage;
    /**
     * Labels for the four result rows, drawn 42 pixels apart by paintResults.
     */
    private Image[] resultLabelImages          = new Image[4];
    /**
     * The three sets of four header images for the sliding panel; selectPanelImages points
     * headerImages at the start, clear or fail set.
     */
    private Image[] missionStartImages         = new Image[4];
    private Image[] missionClearImages         = new Image[4];
    private Image[] missionFailImages          = new Image[4];
    static Image[]  tankSignVImages            = new Image[4];
    static Image[]  tankSignHImages            = new Image[4];
    /**
     * Animation tables for the overlay drawn around the player: dundiFrames[state] lists, frame by
     * frame, an index into dundiFrameOffsets, whose entry is passed with dundiParts to
     * SpriteUtil.drawFrame.
     */
    private short[][] dundiFrames;
    private short[][] dundiFrameOffsets;
    private short[] dundiParts;
    /**
     * Money amounts floating over destroyed tanks; paintMoneyPopups draws each for
     * moneyPopupOffsets.length frames, then removes it.
     */
    private static Vector moneyPopups = new Vector();
    /**
     * Tanks currently on the field. spawnNextTank keeps its size below map.path.length before
     * adding, and the level is won when it empties after the whole roster has been released.
     */
    static        Vector enemyList    = new Vector();
    /**
     * Effects added through addEffect, drawn in the battlefield pass and pruned by updateEffects
     * once finished.
     */
    private static Vector effectList   = new Vector();
    /**
     * Track marks added by addTrackMark; the battlefield pass draws every one, then removes those
     * marked finished.
     */
    private static Vector trackMarks   = new Vector();
    /**
     * Per-level drop allowance: tryGiveDrop stops after enemyWaveSizes[level] - 1 drops, which is
     * 4 for every level with the value 5.
     */
    private static int[] enemyWaveSizes = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                                            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * Total number of tanks per level. It sizes the roster in initTanks, limits spawnNextTank,
     * feeds the remaining-tank icons and the victory test, and scales the results time score;
     * level 0 has 4 tanks, level 6 has 20.
     */
    private static int[] enemyLimits  = {4, 6, 8, 4, 6, 8, 20, 20, 20, 20, 20, 14, 12, 14,
                                          16, 18, 20, 20, 20, 20, 20, 20, 14, 12, 14, 16,
                                          18, 20, 20, 20, 20, 20, 20, 14, 12, 14, 16, 18,
                                          20, 20, 20, 20, 20, 20, 14, 12, 14, 16, 18, 20};
    /**
     * The header set currently shown on the sliding panel, chosen by selectPanelImages.
     */
    private Image[] headerImages;
    /**
     * The level's whole tank roster in spawn order; tankSpawnIndex is the index of the next tank
     * not yet taken from it.
     */
    private static Enemy[] tanks;
    /**
     * A tank taken from the roster but held back because isBlocked was true; spawnNextTank retries
     * it on each call before taking another.
     */
    private Enemy currentTank;
    /**
     * Set by triggerHealthFlash; while true, paintHud shows the old health value draining toward
     * the current one.
     */
    private static boolean showHealthFlash;
    private static int healthFlashValue;
    /**
     * Scratch values for the stat columns in the shop, refilled for each row.
     */
    private int currentStat;
    /**
     * Height in pixels (0 to 16) of each of the 20 black strips used to fade the screen;
     * fadeInBlack raises it, fadeOutBlack lowers it, and fadedOut records which end was last
     * reached.
     */
    private int fadeStep;
    private int plannedStat;
    /**
     * Size of the bomb cursor frame; setCursor centres the cursor on the given point using these.
     */
    int cursorWidth  = 15;
    int cursorHeight = 15;
    /**
     * X offsets of the four header images, 34 pixels apart, before the centring shift in the panel
     * painters.
     */
    private int[] panelX = {20, 54, 88, 122};
    private int headerY = 142;
    /**
     * Count of tanks taken from the roster so far, which is also the next roster index. resetLevel
     * must zero it before initTanks reads it.
     */
    private int tankSpawnIndex;
    /**
     * Drops given this level; compared with enemyWaveSizes in tryGiveDrop.
     */
    private int dropCount;
    /**
     * Animation row of the player overlay: 0 plays once then moves to 1, 1 loops, and 2 plays once
     * then resets the skill timer and returns to 0.
     */
    int dundiState;
    private int dundiFrameIndex;
    /**
     * Top-left of the bar being drawn in paintHud, recomputed for the health bar and then the
     * power bar.
     */
    private int barX;
    private int barY;
    /**
     * Remaining time of the timed pick-up in tenths of a second; setTimeLeft multiplies seconds by
     * 10 and paintHud subtracts 1 on each play frame.
     */
    private long timeLeft;
    /**
     * -1 until the first HUD paint, which anchors the HUD strip to the bottom edge using
     * gameUiImage's height.
     */
    private int hudX = -1;
    private int hudY = -1;
    /**
     * Total price of the planned upgrades, recomputed in the shop from Hero.upgrades,
     * upgradeCounts and the player's levelSteps table.
     */
    private int upgradeCost;
    /**
     * Selected shop row, 0 to Hero.upgrades.length - 1, wrapping at both ends.
     */
    private int upgradeCursor;
    /**
     * Dialog step: 0 title and bar slide in, 1 short hold, 2 name panel and typed text, 3 pause
     * counted down before a speaker change or the end, 4 fade to black and leave for the mission
     * panel.
     */
    private byte dialogPhase;
    /**
     * When true, the battlefield pass draws the two-frame bomb cursor at cursorX, cursorY in map
     * coordinates.
     */
    boolean showCursor;
    int cursorX;
    int cursorY;
    private int cursorFrame;
    /**
     * Step of the sliding panel: 0 opening, 1 holding for 20 frames, 2 closing; paintPanelSlide
     * adds 3 for the fade to black and 4 for done.
     */
    private int panelPhase;
    /**
     * Top of the dialog bar (149); name panels sit 22 pixels above it and text starts 6 below it.
     */
    private int dialogY = 0x95;
    /**
     * Counter target per speaker for the name-panel delay in phase 2: at 25 per frame, speaker 0
     * waits 5 frames (25, 50, 75, 100, 123) and speaker 1 waits 4.
     */
    private int[] nameTargets = {123, 87};
    /**
     * Names drawn on the name panel, indexed by the speaker value from dialogSpeakers.
     */
    private String[] speakerNames = {"\u739b\u4e3d\u5a1c", "\u8d1d\u514b"};
    /**
     * Index of the current line in wrappedLines and currentSpeakers.
     */
    private int dialogIndex;
    /**
     * Counter that delays the text after a name panel appears in phase 2 and counts back to 0 in
     * phase 3; it does not move any image.
     */
    private int slideOffset;
    /**
     * Progress of the phase-0 slide: slideX runs to 91 for the title and slideY to 83 for the bar,
     * in steps of 10.
     */
    private int slideX;
    private int slideY;
    /**
     * Set on the first fire press at the last line, so the end of the phase-3 countdown, or a
     * later press, moves to the fade-out.
     */
    private boolean lastLineShown;
    /**
     * Enemies destroyed this level; feeds the results rows, bonusSteps and the kill score.
     */
    private int killCount;
    /**
     * Top edge of the sliding panel; the visible band is 320 - 2 * panelY high, so 160 is closed
     * and 130 shows a 60-pixel band.
     */
    private int panelY;
    /**
     * Frames of play this level, counted by paintHud; ten frames are displayed as one second.
     */
    private int elapsedTime = 0;
    /**
     * Number of 100-money steps still to pay on the results screen.
     */
    private int bonusSteps;
    private int upgradeLevel;
    /**
     * Shop mode: 0 browsing, 1 asking to confirm the purchase, 2 showing the lack-of-money image
     * for 8 frames.
     */
    private byte upgradeState;
    /**
     * Money earned from enemies this level, shown in the HUD and on the results screen.
     */
    private int baseScore;

    /**
     * True once the results bonus has been paid, either by counting down or by the fire key
     * skipping ahead.
     */
    private boolean bonusDone;
    /**
     * Index into panelOffsets that animates the key hint arrows in the dialog.
     */
    private int panelOffsetIndex;
    /**
     * Parts of timeLeft for the countdown display, refreshed on each HUD frame while a timed
     * pick-up runs.
     */
    private int timeDigitsLow;
    /**
     * Number of result rows drawn, 0 to 4, raised every 5 frames by paintResults.
     */
    private int visibleResultCount;
    /**
     * True after fadeInBlack reaches full black; fadeOutBlack only runs while it is true and
     * clears it at full reveal.
     */
    boolean fadedOut;
    /**
     * The four result rows: money earned, kills, remaining health and frames of play.
     */
    private int[] resultValues = new int[4];
    private int elapsedMinutes;
    private int timeDigitsHigh;
    private int elapsedSeconds;
    /**
     * Frame counter shared by the dialog hold, the panel hold, the results reveal and the shop's
     * lack-of-money pause; each user resets it.
     */
    private int phaseTimer;
    /**
     * (300 - elapsedTime) rounded toward zero to a multiple of 10 by integer division; set at
     * victory and added into bonusSteps. Example: 180 frames gives 120, 460 frames gives -160.
     */
    private int timeBonus;
    /**
     * Tiers planned per shop row but not yet bought; right adds one while Hero.upgrades[row] +
     * count stays at most 4, left removes one, and confirming moves them into Hero.upgrades.
     */
    private int[] upgradeCounts = new int[5];
    /**
     * Speaker for each dialog line, per mission; each row has the same length as the matching row
     * of dialogTexts, and loadStory indexes both with levelIndex.
     */
    private int[][] dialogSpeakers = {
        {0, 1, 0, 1},
        {0, 1, 0, 0, 0, 1},
        {1, 0, 1, 0, 1, 0, 1, 0},
        {0, 1, 0, 1, 1, 1, 0, 1},
        {0, 1, 0, 1},
        {1, 0, 1, 0},
        {0, 1, 0, 1}
    };

    /**
     * Dialog lines per mission, wrapped to 220 pixels by loadStory before display.
     */
    private String[][] dialogTexts = {
        {"\u8d1d\u514b\uff0c\u4f60\u542c\u8bf4\u8fc7\u4e0a\u6253\u5929\u4e0b\u6253\u5730\u4e2d\u95f4\u6253\u98de\u673a\u7684\u4f1f\u5cb8\u7684\u805a\u80fd\u9b54\u5bfc\u70ae\u5417\uff1f",
            "\u5f53\u6211\u662f\u65b0\u5175\u86cb\u5b50\u597d\u5ffd\u60a0\u554a\uff0c\u4e0d\u5c31\u662f\u957f\u6309\u201c5\u201d\u561b\u3002",
            "\u8fd9\u4f60\u90fd\u77e5\u9053\uff1f\uff1f",
            "\u90a3\u662f\uff0c\u6c49\u514b\u4e0a\u6b21\u5c31\u8fd9\u4e48\u7528\u7684\uff0c\u6b7b\u7684\u53ef\u60e8\u4e86\uff01\uff01"},
        {"\u8d1d\u514b\uff0c\u770b\u5230\u5de6\u4e0b\u89d2\u7684\u5c0f\u4ed3\u5e93\u4e86\u6ca1\uff1f",
            "\u6ca1\u3002",
            "\u3002\u3002\u3002\u3002\u3002",
            "\u8d1d\u514b\uff0c\u9a7e\u9a76\u201c\u5b88\u62a4\u8005\u201d\u53bb\u5c0f\u4ed3\u5e93\u52a0\u8f7d\u526f\u6b66\u5668\uff0c\u7136\u540e\u6309\u201c1\u201d\u5c31\u80fd\u53d1\u52a8\u4e86\uff0c\u526f\u6b66\u5668\u6709\u5f88\u591a\u79cd\uff0c\u5177\u4f53\u4f5c\u7528\u7b49\u4f60\u6b7b\u591a\u4e86\u5c31\u660e\u767d\u4e86\u3002",
            "\u8d1d\u514b\uff0c\u4f60\u600e\u4e48\u8fd8\u4e0d\u53bb\uff1f",
            "\u6211\u5df2\u7ecf\u6b7b\u6389\u4e86\u7684\u8bf4\u3002\u3002\u3002\u3002"},
        {"\u5a1c\u59d0\uff0c\u8fd9\u662f\u561b?",
            "\u4f60\u662f\u4e0d\u662f\u62a2\u52ab\u4e86\u4e00\u4e2a\u989c\u8272\u95ea\u70c1\u7684\u5766\u514b\u554a\uff1f",
            "\u5a1c\u59d0\u771f\u662f\u8d8a\u6765\u8d8a\u806a\u660e\u4e86\uff0c\u7b80\u76f4\u662f\u806a\u660e\u4f36\u4fd0\u4f36\u7259\u4fd0\u9f7f\u4e24\u5c0f\u65e0\u731c\u9752\u6885\u7af9\u9a6c\u65e5\u884c\u5343\u91cc\u554a\uff01\uff01\uff01",
            "\u6ca1\u6587\u5316\uff0c\u771f\u53ef\u6015\u3002",
            "\u54b3\u54b3\u3002\u3002\u6211\u60f3\u8d77\u6765\u4e86\uff0c\u8fd9\u4e2a\u597d\u50cf\u662f\u53eb\u9650\u65f6\u9053\u5177\uff0c\u628a\u95ea\u5149\u7684\u5766\u514b\u70b8\u6389\u4e86\u5c31\u4f1a\u6389\u4e0b\u6765\u5427\uff1f",
            "\u4f60\u548b\u77e5\u9053\uff0c\u8fd9\u4e0d\u662f\u6211\u7684\u53f0\u8bcd\u4e48\uff1f",
            "\u6253\u52ab\u8fd9\u79cd\u4e8b\uff0c\u5e72\u7684\u591a\u4e86\u81ea\u7136\u5c31\u61c2\u4e86\u3002",
            "\u597d\uff0c\u591f\u4e13\u4e1a\uff01"},
        {"\u770b\u5230\u957f\u7fc5\u8180\u7684\u8fd9\u4fe9\u98de\u5929\u5c0f\u5766\u514b\u4e86\u5427\uff1f",
            "\u5766\u514b\u8fd8\u957f\u4e2a\u7fc5\u8180\uff0c\u592a\u5e05\u4e86\uff0c\u7b80\u76f4\u5c31\u662f\u9738\u6c14\u5916\u9732\u7684\u9e1f\u4eba\u554a\uff0c\u7edd\u5bf9\u7684\u98de\u5929\u5c0f\u738b\u5b50\u554a\u3002\u3002\u3002\u4e0d\u8fc7\u600e\u4e48\u6253\u4e0d\u52a8\uff1f\uff1f",
            "\u4e0d\u8981\u5c0f\u770b\u90a3\u4fe9\u8c46\u82bd\u4e00\u6837\u7684\u7fc5\u8180\uff0c\u8fd9\u79cd\u578b\u53f7\u7684\u5766\u514b\u53ef\u662f\u7528\u79ef\u5206\u5347\u7ea7\u4e86\u201c\u5b88\u62a4\u8005\u201d\u3002\u3002\u3002",
            "\u6211\u61c2\u4f60\uff01",
            "\uff08\u8d1d\u514b\u72c2\u70b9\u53f3\u8f6f\u952e\uff0c\u52aa\u529b\u5347\u7ea7\u4e2d\uff09",
            "\u597d\u50cf\u8fd8\u662f\u6253\u4e0d\u52a8\u554a\uff1f",
            "\u4f60\u8fd8\u662f\u90a3\u4e48\u6027\u6025\u554a\uff0c\u8fd9\u79cd\u578b\u53f7\u7684\u5766\u514b\u53ef\u662f\u7528\u79ef\u5206\u5347\u7ea7\u4e86\u201c\u5b88\u62a4\u8005\u201d\u4e5f\u6253\u4e0d\u52a8\u7684\u554a\uff0c\u552f\u4e00\u80fd\u7a7f\u7834\u9632\u5fa1\u7684\u5c31\u662f\u805a\u80fd\u9b54\u5bfc\u70ae\u4e86\u3002",
            "\u4f60\u72e0\uff01\uff01\uff01"},
        {"\u8d1d\u514b\uff0c\u4f60\u600e\u4e48\u53c8\u6302\u4e86\uff1f",
            "\u6211\u5c31\u662f\u5728\u8fd9\u5766\u514b\u540e\u8fb9\u6643\u4e86\u4e00\u4e0b\u6253\u4e2a\u9171\u6cb9\uff0c\u7ed3\u679c\u90a3\u5766\u514b\u5c31\u770b\u89c1\u4eb2\u7239\u4f3c\u7684\u51b2\u8fc7\u6765\u4e86\u3002\u3002\u3002",
            "\u8fd9\u79cd\u5766\u514b\u53eb\u201c\u674e\u9035\u53f7\u201d\uff0c\u7279\u803f\u76f4\u7279\u7387\u771f\uff0c\u4f60\u53ea\u8981\u5728\u5728\u5b83\u524d\u8fb9\u540e\u8fb9\u7684\u6643\u4e00\u4e0b\uff0c\u4ed6\u5c31\u51b2\u4e0a\u3002\u3002\u3002",
            "\u597d\u5427\uff0c\u4ee5\u540e\u8fd9\u5766\u514b\u5c31\u53eb\u201c\u4e00\u6839\u7b4b\u201d\u4e86\u3002"},
        {"\u5a1c\u59d0\uff0c\u8fd9\u662f\u822a\u6bcd\u4e48\uff0c\u8fd9\u4e48\u5927\u53ea\uff1f",
            "\u8fd9\u53eb\u201c\u822a\u6bcd\u7684\u6bcd\u201d\uff0c\u53ef\u4ee5\u5f80\u56db\u4e2a\u65b9\u5411\u53d1\u5c04\u70ae\u5f39\u3002\u3002\u3002\u6765\u4e00\u53ea\u54b1\u6740\u4e00\u53ea\uff0c\u6765\u4e24\u53ea\u54b1\u6740\u4e24\u53ea\uff0c\u6765\u4e09\u53ea\u54b1\u5c31\u8dd1\u7684\u90a3\u79cd\u3002",
            "\u5076\u50cf\u554a\uff01\uff01\u5a1c\u59d0\u597d\u6709\u9b44\u529b\uff01\uff01",
            "\u6b27\u4e5f~~~\uff01\uff01\uff01"},
        {"\u8d1d\u514b\uff0c\u80fd\u6559\u7684\u90fd\u4ea4\u7ed9\u4f60\u4e86\uff0c\u4f60\u548b\u8fd8\u8d56\u7740\u4e0d\u8d70\u634f\uff1f",
            "\u5a1c\u3002\u3002\u5a1c\u3002\u3002\u5a1c\u5a1c\u59d0\u3002\u3002\u3002\u3002\u6211\u4e0a\u6709\u8001\u4e0b\u6709\u5c0f\uff0c\u4f60\u8bf4\u6211\u4f1a\u4e0d\u4f1a\u6b7b\u7684\u5f88\u60e8\u7684\uff1f",
            "\u4e0d\u4f1a\uff0c\u4f60\u5c31\u5b89\u5fc3\u7684\u53bb\u5427\uff0c\u5927\u9ec4\u548c\u5c0f\u767d\u6211\u4f1a\u66ff\u4f60\u7167\u987e\u597d\u7684\u3002",
            "\u90a3\u6211\u5c31\u653e\u5fc3\u4e86\u3002\u3002\u3002"}
    };

    /**
     * Per dialog line, the wrapped rows handed to the pager.
     */
    private String[][] wrappedLines;

    /**
     * The speaker row for the current mission; a change between two consecutive entries triggers
     * phase 3 before the next line.
     */
    private int[] currentSpeakers;
    /**
     * Six-step bounce of 0 to 3 pixels and back, added to the x of the key hint arrows.
     */
    static int[] panelOffsets = {0, 1, 2, 3, 2, 1};

    /**
     * Upward offset of a money popup's number on each of its 8 frames.
     */
    static int[] moneyPopupOffsets = {3, 2, 1, 0, 1, 0, 1, 0};
    /**
     * Two description lines per shop row, read at (upgradeCursor << 1) and the next index, so 5
     * rows need 10 strings.
     */
    private String[] upgradeDescriptions = {
        "\u5f3a\u5316\u7684\u590d\u5408\u88c5\u7532\u5168\u9762",
        "\u63d0\u9ad8\u6297\u6253\u51fb\u80fd\u529b.",
        "\u914d\u5907\u5408\u91d1\u7a7f\u7532\u5f39,\u4ee4\u706b",
        "\u70ae\u62e5\u6709\u8d85\u5f3a\u7684\u6740\u4f24\u529b",
        "\u91c7\u7528\u78c1\u60ac\u6d6e\u5b9a\u4f4d\u6ed1\u819b",
        "\u53ef\u663e\u8457\u63d0\u5347\u586b\u88c5\u901f\u5ea6",
        "\u6269\u5c55\u5907\u7528\u5f39\u4ed3\u8f7d\u5f39\u91cf",
        "\u53ef\u7206\u53d1\u51fa\u8fde\u7eed\u706b\u529b\u3002",
        "\u52a0\u8f7d\u5f3a\u52b2\u7684\u4f4e\u6e29\u8d85\u5bfc",
        "\u8bbe\u5907,\u4ee4\u84c4\u529b\u66f4\u8fc5\u901f."
    };

    /**
     * Sets instance before building Hero and TextPager, which both receive the scene; the overlay
     * animation tables are read once here, while images wait for loadImages.
     */
    public BattleScene() {
        instance = this;
        this.map = new GameMap();
        playerManager = new Hero(this, map);
        dialogBox = new TextPager(this);
        this.dundiFrames = SpriteUtil.loadFrames("/dundi.mdat");
        this.dundiFrameOffsets = SpriteUtil.loadFrames("/dundi.fdat");
        this.dundiParts = SpriteUtil.loadParts("/dundi.pdat");
    }

    /**
     * Prepares levelIndex for play. Lists are emptied and counters zeroed before the map loads,
     * and tankSpawnIndex must be 0 before initTanks, which takes the first wave from the roster
     * starting there. panelY starts at 160 so the mission panel opens from closed; levels below
     * missionCount show their story first (state 5), the rest go straight to the panel (state 0).
     */
    public final void resetLevel() {
        tankSpawnIndex = 0;
        dropCount = 0;
        baseScore = 0;
        killCount = 0;
        timeBonus = 0;
        pendingAction = -1;
        pendingDrop = null;
        showCursor = false;
        trackMarks.removeAllElements();
        effectList.removeAllElements();
        enemyList.removeAllElements();
        // The file name comes from the level number, so level 3 loads /3.bin; the player is then
        // placed at the map's start cell.
        map.loadLevel("/" + levelIndex + ".bin");
        playerManager.placeAt(map.getStartCell(), 0);
        Hero.updateSkillTimer();
        elapsedTime = 0;
        initTanks();
        phaseTimer = 0;
        panelPhase = 0;
        panelY = 0xa0;
        if (levelIndex < TankGameCanvas.missionCount) {
            loadStory();
            screenState = 5;
        } else {
            screenState = 0;
        }
        selectPanelImages((byte) 0);
        TankGameCanvas.clearInput();
    }

    /**
     * Centre of the player's box in map coordinates; centerY does the same vertically.
     */
    public static int centerX() {
        return playerManager.left + playerManager.width / 2;
    }

    public static int centerY() {
        return playerManager.top + playerManager.height / 2;
    }

    /**
     * Gives enemy a pick-up when no drop is on offer, no timed pick-up is running, the level is
     * not 0, fewer than enemyWaveSizes[level] - 1 drops were given and a randomChance(50) roll
     * passes. Type 3 acts on the base walls, so on maps without a base it is swapped for 2.
     */
    private void tryGiveDrop(Enemy enemy) {
        if (levelIndex == 0) {
            return;
        }
        if (pendingDrop == null && pendingAction == -1
                && dropCount < enemyWaveSizes[levelIndex] - 1) {
            if (TankGameCanvas.randomChance(50)) {
                byte type;
                if ((type = (byte) TankGameCanvas.randomInt(0, 6)) == 3
                        && GameMap.baseCoord == null) {
                    type = 2;
                }
                pendingDrop = new LoadingIndicator(enemy, type);
                dropCount++;
            }
        }
    }

    /**
     * Releases at most one tank per call. A held tank is retried until isBlocked is false;
     * otherwise the next roster tank is taken, given a chance of a drop and added at once if free,
     * while the field holds fewer tanks than map.path has entries. Example: with 3 path entries
     * and 8 tanks, initTanks fields 3 and later calls add one only after one has been removed.
     */
    private void spawnNextTank() {
        if (currentTank == null) {
            if (tankSpawnIndex < enemyLimits[levelIndex]
                    && enemyList.size() < map.path.length) {
                currentTank = tanks[tankSpawnIndex];
                tryGiveDrop(currentTank);
                tankSpawnIndex++;
                if (!currentTank.isBlocked()) {
                    enemyList.addElement(currentTank);
                    currentTank = null;
                }
            }
        } else {
            if (!currentTank.isBlocked()) {
                enemyList.addElement(currentTank);
                currentTank = null;
            }
        }
    }

    /**
     * Builds the roster, assigning tank i to path entry i % path.length so spawn points repeat in
     * turn, then fields a first wave of one tank per path entry. The early return stops the wave
     * when the roster is smaller than the path: with 4 tanks and 5 path entries, all 4 are fielded
     * and tankSpawnIndex ends at 4.
     */
    private void initTanks() {
        currentTank = null;
        tanks = null;
        tanks = new Enemy[enemyLimits[levelIndex]];
        for (int i = 0; i < tanks.length; i++) {
            tanks[i] = new Enemy(map.path[i
                                                       % map.path.length]);
        }
        for (int i = 0; i < map.path.length; i++) {
            // The first wave goes through tryGiveDrop too, so its tanks can carry drops.
            tryGiveDrop(tanks[tankSpawnIndex]);
            enemyList.addElement(tanks[tankSpawnIndex]);
            if (++tankSpawnIndex == enemyLimits[levelIndex]) {
                return;
            }
        }
    }

    /**
     * Resets the dialog state for the current mission, wraps every line to 220 pixels and loads
     * the first line into the pager at x 5, y dialogY + 6.
     */
    private void loadStory() {
        dialogIndex = 0;
        slideOffset = 0;
        panelOffsetIndex = 0;
        dialogPhase = 0;
        phaseTimer = 0;
        slideX = 0;
        slideY = 0;
        currentSpeakers = dialogSpeakers[levelIndex];
        wrappedLines = null;
        lastLineShown = false;
        wrappedLines = new String[dialogTexts[levelIndex].length][];
        for (int i = 0; i < dialogTexts[levelIndex].length; i++) {
            wrappedLines[i] = TankGameCanvas.wrapText(
                    dialogTexts[levelIndex][i], 220);
        }
        dialogBox.setContent(5, dialogY + 6, 45,
                wrappedLines[dialogIndex]);
    }

    /**
     * Reads input, then draws and advances the dialog by dialogPhase. Fire while text types
     * completes the page at once; fire after that turns to the next page of the same line, else
     * the next line, with phase 3 first when the speaker changes. At the last line the first press
     * starts phase 3, whose end, or a later press, goes to phase 4. The pound key skips straight
     * to the fade.
     */
    private void paintDialog(Graphics g) {
        if (TankGameCanvas.isFireAction()) {
            if (dialogBox.typing) {
                // On the last page the cursor jumps to the last row that exists; other pages are
                // full, so it jumps to the page's last row. Example: 5 rows, 2 per page, page 2
                // gives 5 - 1 - 4 = 0.
                if (dialogBox.pageIndex == dialogBox.pageCount - 1) {
                    dialogBox.cursor = dialogBox.lines.length - 1
                            - dialogBox.pageIndex * dialogBox.linesPerPage;
                } else {
                    dialogBox.cursor = dialogBox.linesPerPage - 1;
                }
                dialogBox.typing = false;
            } else {
                // At the last line nothing is left to advance, so presses only move toward the
                // exit.
                if (dialogIndex == wrappedLines.length - 1) {
                    if (!lastLineShown) {
                        dialogPhase = 3;
                        lastLineShown = true;
                    } else {
                        dialogPhase = 4;
                    }
                } else {
                    // Whether the pager turns a page or the line advances, phase 3 runs first when
                    // the next line has a different speaker.
                    if (currentSpeakers[dialogIndex]
                            != currentSpeakers[dialogIndex + 1]) {
                        dialogPhase = 3;
                        if (!advanceDialog()) {
                            dialogIndex++;
                            dialogBox.setContent(5, dialogY + 6, 45,
                                    wrappedLines[dialogIndex]);
                        }
                    } else {
                        if (!advanceDialog()) {
                            dialogIndex++;
                            dialogBox.setContent(5, dialogY + 6, 45,
                                    wrappedLines[dialogIndex]);
                        }
                    }
                }
            }
        } else {
            if (TankGameCanvas.isPoundKey()) {
                dialogPhase = 4;
                return;
            }
        }
        TankGameCanvas.clearScreen(g, 0x000000);
        // Phase 0: the title slides in from x = -91 and the bar rises from y 232 to 149 (232 -
        // slideY), 10 pixels a frame; the phase ends when both reach their stops, on the tenth
        // frame.
        if (dialogPhase == 0) {
            g.drawImage(dialogTitleImage, 0 - 91 + slideX, 8, 0);
            TankGameCanvas.drawGradientRect(g, 0, 0x53 - slideY + 0x95, 240,
                    59, 0x3A5272, 0x4A768A);
            g.drawImage(dialogBarImage, 0, 0x53 - slideY + 0x95,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundPanelImage, 197, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundSJImage, 205 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fivePanelImage, 220, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fiveSJImage, 228 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            if (slideX < 91) {
                slideX = slideX + 10;
                if (slideX > 91) {
                    slideX = 91;
                }
            }
            if (slideY < 83) {
                slideY = slideY + 10;
                if (slideY > 83) {
                    slideY = 83;
                }
            }
            if (slideX == 91 && slideY == 83) {
                dialogPhase = 1;
            }
        } else if (dialogPhase == 1) {
            g.drawImage(dialogTitleImage, 0, 8, 0);
            TankGameCanvas.drawGradientRect(g, 0, 0x95, 240, 59, 0x3A5272,
                    0x4A768A);
            g.drawImage(dialogBarImage, 0, 0x95,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(dialogBarImage, 0, 320,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundPanelImage, 197, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundSJImage, 205 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fivePanelImage, 220, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fiveSJImage, 228 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            // Holds the finished layout for 10 frames before the text starts.
            if (++phaseTimer == 10) {
                phaseTimer = 0;
                dialogPhase = 2;
            }
        } else if (dialogPhase == 2) {
            if (++panelOffsetIndex == panelOffsets.length) {
                panelOffsetIndex = 0;
            }
            g.drawImage(dialogTitleImage, 0, 8, 0);
            TankGameCanvas.drawGradientRect(g, 0, 0x95, 240, 59, 0x3A5272,
                    0x4A768A);
            g.drawImage(dialogBarImage, 0, 0x95,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(dialogBarImage, 240, 320,
                    Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(poundPanelImage, 197, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundSJImage, 205 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fivePanelImage, 220, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fiveSJImage, 228 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            int speaker;
            // Speakers 0 and 1 get a name panel, on the right for 1 and on the left for 0; the
            // text waits until slideOffset reaches the speaker's target.
            if ((speaker = currentSpeakers[dialogIndex]) != 2) {
                TankGameCanvas.resetClip(g);
                int nameY = dialogY - 22;
                if (speaker == 1) {
                    TankGameCanvas.drawImageAt(g, namePanelImage,
                            158, nameY, 8192);
                    g.setColor(0xffff00);
                    g.drawString(speakerNames[speaker], 209, nameY + 2,
                            Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(namePanelImage, 0, nameY, 0);
                    g.setColor(0xffff00);
                    g.drawString(speakerNames[speaker], 31, nameY + 2,
                            Graphics.TOP | Graphics.HCENTER);
                }
                if (slideOffset < nameTargets[speaker]) {
                    slideOffset = slideOffset + 25;
                    if (slideOffset > nameTargets[speaker]) {
                        slideOffset = nameTargets[speaker];
                    }
                    return;
                }
            }
            g.setColor(0xffffff);
            // While a line is still typing, only the lines above it are drawn whole.
            for (int line = 0; dialogBox.typing ? line < dialogBox.cursor : line <= dialogBox.cursor; line++) {
                // Skips rows past the end of the line on a short last page.
                if (dialogBox.pageIndex * dialogBox.linesPerPage + line < dialogBox.lines.length) {
                    g.drawString(dialogBox.lines[dialogBox.pageIndex * dialogBox.linesPerPage + line],
                            dialogBox.x, dialogBox.y + line * TankGameCanvas.getFontHeight(), 0);
                }
            }
            // typewriter effect: the current line grows by one character per frame
            if (dialogBox.typing) {
                for (int ch = 0; ch < dialogBox.lines[dialogBox.pageIndex * dialogBox.linesPerPage
                        + dialogBox.cursor].length(); ch++) {
                    g.drawString(dialogBox.lines[dialogBox.pageIndex * dialogBox.linesPerPage
                            + dialogBox.cursor].substring(0, dialogBox.offset), dialogBox.x,
                            dialogBox.y + dialogBox.cursor * TankGameCanvas.getFontHeight(), 0);
                }
                // Each frame reveals one more character; once the whole row shows, the cursor
                // moves to the next row unless it was the line's last row or the page's last row,
                // and then typing stops until fire is pressed.
                dialogBox.offset++;
                if (dialogBox.offset > dialogBox.lines[dialogBox.pageIndex * dialogBox.linesPerPage
                        + dialogBox.cursor].length()) {
                    if (dialogBox.cursor + dialogBox.pageIndex * dialogBox.linesPerPage
                            != dialogBox.lines.length - 1
                            && dialogBox.cursor
                            < dialogBox.linesPerPage - 1) {
                        dialogBox.offset = 0;
                        dialogBox.cursor++;
                        return;
                    }
                    dialogBox.typing = false;
                }
                return;
            }
        } else if (dialogPhase == 4) {
            // Phase 4: draws the finished layout under a growing black fade; at full black the
            // screen switches to the mission panel (state 0), with fadedOut left true so the
            // battlefield fades back in.
            g.drawImage(dialogTitleImage, 0, 8, 0);
            TankGameCanvas.drawGradientRect(g, 0, 0x95, 240, 59, 0x3A5272,
                    0x4A768A);
            g.drawImage(dialogBarImage, 0, 0x95,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(dialogBarImage, 0, 320,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundPanelImage, 197, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundSJImage, 205 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fivePanelImage, 220, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fiveSJImage, 228 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            if (fadeInBlack(g)) {
                screenState = 0;
            }
        } else {
            // Phase 3: the name delay counter falls by 25 a frame with no text drawn; at 0 the
            // dialog resumes at phase 2 for the next line, or moves to phase 4 after the last
            // line. If it is already 0 the step returns to phase 2 at once.
            if (++panelOffsetIndex == panelOffsets.length) {
                panelOffsetIndex = 0;
            }
            g.drawImage(dialogTitleImage, 0, 8, 0);
            TankGameCanvas.drawGradientRect(g, 0, 0x95, 240, 59, 0x3A5272,
                    0x4A768A);
            g.drawImage(dialogBarImage, 0, 0x95,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(dialogBarImage, 240, 320,
                    Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(poundPanelImage, 197, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(poundSJImage, 205 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fivePanelImage, 220, 318,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(fiveSJImage, 228 + panelOffsets[panelOffsetIndex], 317,
                    Graphics.LEFT | Graphics.BOTTOM);
            if (slideOffset <= 0) {
                slideOffset = 0;
                dialogPhase = 2;
            }
            g.setClip(0, 0, 240, dialogY - 12);
            g.setColor(0xffffff);
            TankGameCanvas.resetClip(g);
            if (slideOffset > 0) {
                slideOffset = slideOffset - 25;
                if (slideOffset < 0) {
                    slideOffset = 0;
                    if (lastLineShown) {
                        dialogPhase = 4;
                    } else {
                        dialogPhase = 2;
                    }
                }
            }
        }
    }

    /**
     * Covers the screen with 20 strips 16 pixels apart whose height grows by 1 per call; returns
     * true and sets fadedOut on the call that finds the strips at 16 pixels, the 17th call from 0.
     */
    private boolean fadeInBlack(Graphics g) {
        TankGameCanvas.resetClip(g);
        g.setColor(0x000000);
        // Strips start at y = r << 4: 0, 16, 32 up to 304, so full height covers all 320 rows.
        for (int r = 0; r < 20; r++) {
            g.fillRect(0, r << 4, 240, fadeStep);
        }
        if (fadeStep == 16) {
            fadedOut = true;
            return true;
        } else if (fadeStep < 16) {
            fadeStep += 1;
            if (fadeStep > 16) {
                fadeStep = 16;
            }
        }
        return false;
    }

    /**
     * Reverse of fadeInBlack: returns true at once unless a fade-in finished, otherwise shrinks
     * the strips by 1 per call and returns true, clearing fadedOut, once they reach 0. Callers use
     * the result to hold their content until the screen is revealed.
     */
    public final boolean fadeOutBlack(Graphics g) {
        if (!fadedOut) {
            return true;
        }
        TankGameCanvas.resetClip(g);
        g.setColor(0);
        for (int i = 0; i < 20; i++) {
            g.fillRect(0, i << 4, 240, fadeStep);
        }
        if (fadeStep == 0) {
            fadedOut = false;
            return true;
        } else {
            if (fadeStep > 0) {
                fadeStep -= 1;
                if (fadeStep < 0) {
                    fadeStep = 0;
                }
            }
            return false;
        }
    }

    public static void addEffect(WasteEffect effect) {
        effectList.addElement(effect);
    }

    /**
     * Removes finished effects; drawing happens in the battlefield pass.
     */
    private void updateEffects() {
        for (int i = 0; i < effectList.size(); i++) {
            WasteEffect effect = (WasteEffect) effectList.elementAt(i);
            if (effect.isFinished()) {
                effectList.removeElement(effect);
            }
        }
    }

    /**
     * Draws each live popup at its map position minus the view, raising its number by
     * moneyPopupOffsets[frame], and marks it finished after the last frame. Finished popups are
     * removed in a separate second loop.
     */
    private static void paintMoneyPopups(Graphics g) {
        for (int i = 0; i < moneyPopups.size(); i++) {
            MoneyPopup popup = (MoneyPopup) moneyPopups.elementAt(i);
            if (popup.finished) {
                continue;
            }
            TankGameCanvas.resetClip(g);
            g.drawImage(BattleScene.moneySignImage, popup.x
                    - GameMap.viewX, popup.y - GameMap.viewY, 0);
            TankGameCanvas.drawBigNumber(g,
                    popup.x + 12 - GameMap.viewX,
                    popup.y - moneyPopupOffsets[popup.frame] - GameMap.viewY,
                    popup.amount,
                    true);
            popup.frame++;
            if (popup.frame == moneyPopupOffsets.length) {
                popup.finished = true;
            }
        }
        for (int i = 0; i < moneyPopups.size(); i++) {
            MoneyPopup popup = (MoneyPopup) moneyPopups.elementAt(i);
            if (popup.finished) {
                moneyPopups.removeElement(popup);
            }
        }
    }

    /**
     * Passes every image path used in battle to TankGameCanvas.manageImage with tag, then has the
     * map, the player, enemies, projectiles, bullets and effects do the same. The shared animation
     * tables are read only while still null, so a later call does not read them again.
     */
    public final void loadImages(byte tag) {
        gameUiImage = TankGameCanvas.manageImage("/gameUi.png",
                tag);
        powerImage = TankGameCanvas.manageImage("/power.png",
                tag);
        bloodImage = TankGameCanvas.manageImage("/blood.png",
                tag);
        blood2Image = TankGameCanvas.manageImage("/blood2.png",
                tag);
        bulletUiImage = TankGameCanvas.manageImage("/bulletUi.png",
                tag);
        TankGameCanvas.manageImage("/loss.png",
                tag);
        TankGameCanvas.manageImage("/win.png",
                tag);
        bombImage = TankGameCanvas.manageImage("/bomb.png",
                tag);
        base0Image = TankGameCanvas.manageImage("/base0.png",
                tag);
        base1Image = TankGameCanvas.manageImage("/base1.png",
                tag);
        lineImage = TankGameCanvas.manageImage("/line.png",
                tag);
        // update.png is cut by loadImageArray into the per-row images that paintUpgrade indexes by
        // row.
        updateImages = TankGameCanvas.loadImageArray("/update.png", tag, 94, 11, 5, (byte) 2);
        updateSignImage = TankGameCanvas.manageImage("/updateSign.png", tag);
        updateRectImage = TankGameCanvas.manageImage("/updateRect.png", tag);
        updateJTImage = TankGameCanvas.manageImage("/updateJT.png", tag);
        updateMoneyImage = TankGameCanvas.manageImage("/updateMoney.png", tag);
        tipTopImage = TankGameCanvas.manageImage("/tipTop.png", tag);
        totalMoneyImage = TankGameCanvas.manageImage("/totalMoney.png", tag);
        moneySignImage = TankGameCanvas.manageImage("/moneySign.png", tag);
        timeSignImage = TankGameCanvas.manageImage("/timeSign.png", tag);
        updateAskImage = TankGameCanvas.manageImage("/updateAsk.png", tag);
        yesNoImage = TankGameCanvas.manageImage("/yesNo.png", tag);
        bloodSignImage = TankGameCanvas.manageImage("/bloodSign.png", tag);
        powerSignImage = TankGameCanvas.manageImage("/powerSign.png", tag);
        bloodBarImage = TankGameCanvas.manageImage("/bloodBar.png", tag);
        moneyLackImage = TankGameCanvas.manageImage("/moneyLack.png", tag);
        dialogTitleImage = TankGameCanvas.manageImage("/dialogTitle.png", tag);
        dialogBarImage = TankGameCanvas.manageImage("/dialogBar.png",
                tag);
        namePanelImage = TankGameCanvas.manageImage("/namePanel.png", tag);
        poundPanelImage = TankGameCanvas.manageImage("/poundPanel.png", tag);
        fivePanelImage = TankGameCanvas.manageImage("/fivePanel.png", tag);
        TankGameCanvas.manageImage("/leftSoftPanel.png", tag);
        btImage = TankGameCanvas.manageImage("/bt.png", tag);
        TankGameCanvas.manageImage("/leftSoftSJ.png", tag);
        fiveSJImage = TankGameCanvas.manageImage("/fiveSJ.png", tag);
        poundSJImage = TankGameCanvas.manageImage("/poundSJ.png", tag);
        smallSignImage = TankGameCanvas.manageImage("/smallSign.png",
                tag);
        pullPanelImage = TankGameCanvas.manageImage("/pullPanel.png",
                tag);
        // Result labels come from /t0.png to /t3.png; /t4.png is the score label.
        for (int i = 0; i < resultLabelImages.length; i++) {
            resultLabelImages[i] = TankGameCanvas.manageImage("/t"
                    + i + ".png", tag);
        }
        scoreLabelImage = TankGameCanvas.manageImage("/t4.png", tag);
        missionStartImages[0] = TankGameCanvas.manageImage("/ren.png",
                tag);
        missionStartImages[1] = TankGameCanvas.manageImage("/wu.png",
                tag);
        missionStartImages[2] = TankGameCanvas.manageImage("/kai.png",
                tag);
        missionStartImages[3] = TankGameCanvas.manageImage("/shi.png",
                tag);
        missionClearImages[0] = TankGameCanvas.manageImage("/ren.png",
                tag);
        missionClearImages[1] = TankGameCanvas.manageImage("/wu.png",
                tag);
        missionClearImages[2] = TankGameCanvas.manageImage("/wan.png",
                tag);
        missionClearImages[3] = TankGameCanvas.manageImage("/cheng.png",
                tag);
        missionFailImages[0] = TankGameCanvas.manageImage("/ren1.png",
                tag);
        missionFailImages[1] = TankGameCanvas.manageImage("/wu1.png",
                tag);
        missionFailImages[2] = TankGameCanvas.manageImage("/shi1.png",
                tag);
        missionFailImages[3] = TankGameCanvas.manageImage("/bai1.png",
                tag);
        dundiImage = TankGameCanvas.manageImage("/dundi.png", tag);
        for (int i = 0; i < tankSignHImages.length; i++) {
            tankSignHImages[i] = TankGameCanvas
                    .manageImage("/tankSignH_" + i + ".png", tag);
        }
        for (int i = 0; i < tankSignVImages.length; i++) {
            tankSignVImages[i] = TankGameCanvas
                    .manageImage("/tankSignV_" + i + ".png", tag);
        }
        byte tag2 = tag;
        map.loadSprites(tag2);
        playerManager.loadAssets(tag2);
        Enemy.loadImages(tag2);
        Projectile.loadImages(tag2);
        Bullet.loadImages(tag2);
        Animation.sheetImage = TankGameCanvas.manageImage(
                "/specific.png", tag2);
        if (Animation.frames == null) {
            Animation.frames = SpriteUtil
                    .loadFrames("/specific.mdat");
        }
        if (Animation.frameData == null) {
            Animation.frameData = SpriteUtil
                    .loadFrames("/specific.fdat");
        }
        if (Animation.frameIndexMap == null) {
            Animation.frameIndexMap = SpriteUtil
                    .loadParts("/specific.pdat");
        }
        WasteEffect.loadImage(tag2);
        ArmsSignIcon.loadSign(tag2);
        LoadingIndicator.loadImage(tag2);
        System.gc();
    }

    /**
     * Stores the top-left of a 15 by 15 cursor centred on (x, y) in map coordinates and turns the
     * cursor on; (100, 60) gives (93, 53).
     */
    public final void setCursor(int x, int y) {
        cursorX = x - cursorWidth / 2;
        cursorY = y - cursorHeight / 2;
        showCursor = true;
    }

    /**
     * Draws the overlay animation centred on the player while Hero.isSkillFinished() is true, one
     * frame per call, and steps dundiState at the end of each pass through its row.
     */
    private void paintDundi(Graphics g) {
        if (!Hero.isSkillFinished()) {
            return;
        }
        SpriteUtil
                .drawFrame(
                        g,
                        dundiImage,
                        dundiFrameOffsets[dundiFrames[dundiState][dundiFrameIndex]],
                        dundiParts, playerManager.left + playerManager.width
                        / 2 - GameMap.viewX, playerManager.top
                        + playerManager.height / 2 - GameMap.viewY, 0,
                        false);
        dundiFrameIndex++;
        if (dundiFrameIndex > dundiFrames[dundiState].length - 1) {
            dundiFrameIndex = 0;
            if (dundiState == 0) {
                dundiState = 1;
            }
            if (dundiState == 2) {
                Hero.resetSkillTimer();
                dundiState = 0;
            }
        }
        // hitPending is cleared on every call that draws the overlay.
        if (playerManager.hitPending) {
            playerManager.hitPending = false;
        }
    }

    /**
     * Mission-start panel over the battlefield, run in state 0 after the fade-in has cleared: it
     * opens from panelY 160 to 130 in 10-pixel steps, holds 20 frames, closes back to 160, then
     * starts play (state 1) with playerManager.started cleared.
     */
    private void paintPanelIntro(Graphics g) {
        if (screenState == 0 && !fadedOut) {
            g.drawImage(lineImage, 120, panelY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(lineImage, 120, 320 - panelY, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, panelY, 240, 320 - 2 * panelY);
            g.drawImage(pullPanelImage, 120, panelY, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < headerImages.length; i++) {
                // Shifts the four images by half the space left after four image widths, centring
                // the group; with 30-pixel images the shift is 60, giving centres at 80, 114, 148
                // and 182.
                g.drawImage(headerImages[i], panelX[i]
                                                    + (240 - (headerImages[i].getWidth() << 2) >> 1), headerY,
                        Graphics.TOP | Graphics.HCENTER);
            }
            TankGameCanvas.resetClip(g);
            if (panelPhase == 0) {
                panelY = panelY - 10;
                if (panelY < 130) {
                    panelY = 130;
                    panelPhase = 1;
                }
            } else if (panelPhase == 1) {
                phaseTimer++;
                if (phaseTimer >= 20) {
                    phaseTimer = 0;
                    panelPhase = 2;
                }
            } else if (panelPhase == 2) {
                panelY = panelY + 10;
                if (panelY > 160) {
                    panelY = 160;
                    screenState = 1;
                    playerManager.started = false;
                }
            }
        }
    }

    /**
     * 0 selects the mission-start images, 1 the clear images and 2 the fail images; other values
     * keep the current set.
     */
    private void selectPanelImages(byte type) {
        if (type == 0) {
            headerImages = missionStartImages;
            return;
        }
        if (type == 1) {
            headerImages = missionClearImages;
        } else {
            if (type == 2) {
                headerImages = missionFailImages;
            }
        }
    }

    /**
     * Switches to the defeat panel, starting closed at panelY 160 with the fail header.
     */
    public final void startDefeat() {
        phaseTimer = 0;
        panelPhase = 0;
        panelY = 160;
        screenState = 2;
        selectPanelImages((byte) 2);
    }

    /**
     * Same open, hold and close steps as the mission-start panel, followed by phase 3, which fades
     * to black, and phase 4, which tells the results and defeat painters the slide is over. The
     * panel is no longer drawn once phase 3 starts.
     */
    private void paintPanelSlide(Graphics g) {
        if (panelPhase != 3) {
            g.drawImage(lineImage, 120, panelY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(lineImage, 120, 320 - panelY, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, panelY, 240, 320 - 2 * panelY);
            g.drawImage(pullPanelImage, 120, panelY, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < headerImages.length; i++) {
                g.drawImage(headerImages[i], panelX[i]
                                                    + (240 - (headerImages[i].getWidth() << 2) >> 1), headerY,
                        Graphics.TOP | Graphics.HCENTER);
            }
            TankGameCanvas.resetClip(g);
        }
        if (panelPhase == 0) {
            panelY = panelY - 10;
            if (panelY < 130) {
                panelY = 130;
                panelPhase = 1;
            }
        } else if (panelPhase == 1) {
            phaseTimer++;
            if (phaseTimer >= 20) {
                phaseTimer = 0;
                panelPhase = 2;
            }
        } else if (panelPhase == 2) {
            panelY = panelY + 10;
            if (panelY > 160) {
                panelY = 160;
                panelPhase = 3;
            }
        } else if (panelPhase == 3) {
            if (fadeInBlack(g)) {
                panelPhase = 4;
            }
        }
    }

    /**
     * Results screen (state 3): after the panel and fade it waits for fadeOutBlack, then reveals
     * one row every 5 frames and, from frame 25, pays bonusSteps into totalMoney one step of 100
     * per frame. Fire skips the count and pays the rest at once; the right soft key finishes the
     * level.
     */
    private void paintResults(Graphics g) {
        if (screenState != 3) {
            return;
        }
        if (panelPhase < 4) {
            paintPanelSlide(g);
            return;
        }
        TankGameCanvas.drawGradientRect(g, 20, 50, 200, 220, 0xff00, 0);
        if (!fadeOutBlack(g)) {
            return;
        }
        if (TankGameCanvas.isSoftRight()) {
            for (int i = 0; i < bonusSteps; i++) {
                totalMoney = totalMoney + 100;
            }
            // The last mission of a set records the set as cleared, saves, and goes to the ending
            // once every level is cleared, otherwise to level info.
            if (levelIndex % TankGameCanvas.missionCount
                    == TankGameCanvas.missionCount - 1) {
                TankGameCanvas.setLevelCleared(true);
                TankGameCanvas.setLevelProgress(levelIndex % TankGameCanvas.missionCount);
                TankGameCanvas.saveMain();
                TankGameCanvas.savedMission = 0;
                if (TankGameCanvas.allLevelsCleared()) {
                    TankGameCanvas.goToEnding();
                } else {
                    TankGameCanvas.goToLevelInfo();
                }
                return;
            }
            // Only reached when the mission is not the set's last, so levelIndex advances by one
            // here; progress is saved only when this raises the stored value.
            if (levelIndex % TankGameCanvas.missionCount
                    < TankGameCanvas.missionCount - 1) {
                levelIndex++;
            }
            if (levelIndex % TankGameCanvas.missionCount
                    > TankGameCanvas.getLevelProgress()) {
                TankGameCanvas.setLevelProgress(levelIndex % TankGameCanvas.missionCount);
                TankGameCanvas.saveMain();
            }
            TankGameCanvas.savedMission = 0;
            if (!Dialog.active) {
                // With L the new level number, L = 2: base = money + 550, kills = kills × 200,
                // time = enemyLimits[1] × 1000 / 20 × 2 × (3000 / elapsedTime) = 6 × 50 × 2 × 2 =
                // 1200 for 1500 frames. The last factor is integer division, so it is 0 past 3000
                // frames.
                int baseVal = baseScore + levelIndex * 275;
                int killBonus = killCount * levelIndex * 100;
                int timeBonusVal = enemyLimits[levelIndex - 1] * 1000 / 20 * levelIndex
                        * (3000 / elapsedTime);
                int totalVal = baseVal + killBonus + timeBonusVal;
                String[] detail = new String[7];
                detail[0] = "基础积分:" + baseVal;
                detail[1] = "杀敌积分:" + killBonus;
                detail[2] = "时间积分:" + timeBonusVal;
                detail[3] = "合计积分:" + totalVal;
                detail[4] = "是否提交积分？";
                detail[5] = "（通过网络）";
                detail[6] = "";
                if (!AppController.loading) {
                    detail[5] = "（提交积分需要连接网络）";
                }
                // The listener receives the summed score.
                Dialog.show(detail,
                        3, new SoftKeyListener(this, totalVal));
            }
            return;
        }
        if (!bonusDone && TankGameCanvas.isFireAction()) {
            visibleResultCount = 4;
            bonusDone = true;
            phaseTimer = 25;
            for (int i = 0; i < bonusSteps; i++) {
                totalMoney = totalMoney + 100;
            }
            bonusSteps = 0;
            TankGameCanvas.clearInput();
        }
        TankGameCanvas.drawSoftKeyRight(g);
        for (int i = 0; i < visibleResultCount; i++) {
            g.drawImage(resultLabelImages[i], 123, 56 + i * 42, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < visibleResultCount; i++) {
            if (i == 3) {
                TankGameCanvas.resetClip(g);
                // elapsedTime counts frames at ten per displayed second, so 1234 shows 2:03.
                elapsedSeconds = elapsedTime / 10 % 60;
                elapsedMinutes = elapsedTime / 10 / 60;
                TankGameCanvas.drawBigNumberPair(g, 120, 83 + i * 42,
                        elapsedMinutes, elapsedSeconds);
            } else {
                TankGameCanvas.drawBigNumberCentered(g, 120,
                        83 + i * 42, resultValues[i]);
            }
        }
        // The counter stops at 25; rows appear at 5, 10, 15 and 20, and frames in between return
        // early.
        if (phaseTimer != 25) {
            phaseTimer++;
        }
        if (phaseTimer == 5) {
            visibleResultCount = 1;
        } else if (phaseTimer == 10) {
            visibleResultCount = 2;
        } else if (phaseTimer == 15) {
            visibleResultCount = 3;
        } else {
            if (phaseTimer == 20) {
                visibleResultCount = 4;
            } else {
                if (phaseTimer != 25) {
                    return;
                }
                g.drawImage(scoreLabelImage, 123, 224, Graphics.TOP | Graphics.HCENTER);
                TankGameCanvas.drawBigNumberRight(g, 141, 251,
                        totalMoney);
                if (bonusDone) {
                    try {
                        Thread.sleep(500L);
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // One step of 100 per frame moves into totalMoney until none remain.
                if (bonusSteps > 0) {
                    bonusSteps--;
                    totalMoney = totalMoney + 100;
                }
                if (bonusSteps == 0) {
                    bonusDone = true;
                }
            }
        }
    }

    /**
     * Defeat screen (state 2): after the fail panel and fade to black, returns to mission select.
     */
    private void paintDefeat(Graphics g) {
        if (screenState != 2) {
            return;
        }
        if (panelPhase < 4) {
            paintPanelSlide(g);
            return;
        }
        TankGameCanvas.goToMissionSelect();
    }

    /**
     * HUD, drawn only during play.
     */
    private void paintHud(Graphics g) {
        if (screenState != 1) {
            return;
        }
        TankGameCanvas.resetClip(g);
        if (hudX == -1) {
            hudX = 0;
            hudY = 320 - gameUiImage.getHeight();
        }
        if (pendingAction != -1 && pendingAction != 0 && pendingAction != 4) {
            timeLeft -= 1L;
            if (timeLeft < 0L) {
                timeLeft = 0L;
            }
            // Split for the countdown display: 157 tenths gives 15 and 70.
            timeDigitsHigh = (int) (timeLeft / 10L);
            timeDigitsLow = (int) (timeLeft % 10L * 10L);
            TankGameCanvas.drawBigNumberPair(g, 20, 2, timeDigitsHigh,
                    timeDigitsLow);
            // the timed pick-up has run out: undo its effect
            if (timeLeft == 0L) {
                // Types 1 and 6 reverse the started flag and the speed bonus, 2 stops the trail
                // effect, 3 removes the base walls and 5 restores chargeLevel from the upgrade
                // tier.
                if (pendingAction == 1) {
                    playerManager.started = false;
                }
                if (pendingAction == 2) {
                    playerManager.trailFx.stop();
                }
                if (pendingAction == 3) {
                    GameMap.clearBaseWalls();
                }
                if (pendingAction == 5) {
                    playerManager.chargeLevel = Hero.upgrades[1] / 2;
                }
                if (pendingAction == 6) {
                    playerManager.moveSpeed -= 2;
                }
                pendingAction = -1;
            }
        }
        g.drawImage(gameUiImage, hudX, hudY, 0);
        barX = hudX + 25;
        barY = hudY + 6;
        // The flash draws the old health in blood2Image, the current health over it, and the old
        // figure beside the bar; the old value drops by shakeAmount per frame until it meets
        // health, and if health is then at or below 0 the player's death starts.
        if (showHealthFlash) {
            // Bars are 47 pixels at full and scale by ratios out of 1000; a ratio of 500 shows 23
            // pixels.
            g.setClip(barX, barY, 47 * playerManager
                    .toHealthRatio(healthFlashValue) / 1000, 8);
            g.drawImage(blood2Image, barX, barY, 0);
            TankGameCanvas.resetClip(g);
            g.setClip(barX, barY, 47 * playerManager
                    .toHealthRatio(playerManager.health) / 1000, 8);
            g.drawImage(bloodImage, barX, barY, 0);
            TankGameCanvas.resetClip(g);
            TankGameCanvas.drawSmallNumberPair(g, barX + 22, barY - 4,
                    healthFlashValue, playerManager.maxHealth());
            healthFlashValue = healthFlashValue - playerManager.shakeAmount;
            if (healthFlashValue < playerManager.health) {
                healthFlashValue = playerManager.health;
                showHealthFlash = false;
                if (playerManager.health <= 0) {
                    playerManager.startDeath();
                }
            }
        } else {
            g.setClip(barX, barY, 47 * playerManager
                    .toHealthRatio(playerManager.health) / 1000, 8);
            g.drawImage(bloodImage, barX, barY, 0);
            TankGameCanvas.resetClip(g);
            TankGameCanvas.drawSmallNumberPair(g, barX + 22, barY - 4,
                    playerManager.health, playerManager.maxHealth());
        }
        g.drawImage(bloodSignImage, barX, barY - 4, 0);
        barX = hudX + 104;
        barY = hudY + 6;
        // Power bar uses the same 47-pixel scale, with the number shown as getAttackProgress() /
        // 10.
        g.setClip(barX, barY, 47 * playerManager.getAttackProgress() / 1000, 8);
        g.drawImage(powerImage, barX, barY, 0);
        TankGameCanvas.drawSmallNumberRight(g, barX + 46, barY - 4,
                playerManager.getAttackProgress() / 10);
        TankGameCanvas.resetClip(g);
        g.drawImage(powerSignImage, barX + 27, barY - 4, Graphics.TOP | Graphics.RIGHT);
        if (Hero.activeSkill != -1) {
            ArmsSignIcon.drawSign(g, 73, 294, Hero.activeSkill);
            if (Hero.activeSkill != 3) {
                // The cover over the skill icon shrinks as getSkillProgress rises toward 1000; at
                // 500 it is 7 pixels tall. Skill 3 has no cover.
                g.setClip(73, 294, 14, 14 - 14 * playerManager
                        .getSkillProgress() / 1000);
                g.drawImage(btImage, 73, 294, 0);
                TankGameCanvas.resetClip(g);
            }
        }
        // A running timed pick-up shows its icon beside the skill icon.
        if (pendingAction != -1 && pendingAction != 0 && pendingAction != 4) {
            LoadingIndicator.instance.paintFrame(g, 89, 294, pendingAction);
        }
        // Ammo slots sit 22 pixels apart: maxCombo() + 1 empty slots, then attackState 1 fills
        // slot 0 and comboCount fills slots 1 to comboCount, each by showing bulletUiImage 14
        // pixels to the left inside the same clip.
        for (int i = 0; i < playerManager.maxCombo() + 1; i++) {
            g.setClip(26 + i * 22, 313, 14, 6);
            g.drawImage(bulletUiImage, 26 + i * 22, 313, 0);
        }
        if (!playerManager.dying) {
            if (playerManager.attackState == 1) {
                g.setClip(26, 313, 14, 6);
                g.drawImage(bulletUiImage, 12, 313, 0);
            }
            for (int i = 1; i < playerManager.comboCount + 1; i++) {
                g.setClip(26 + i * 22, 313, 14, 6);
                g.drawImage(bulletUiImage, 26 + i * 22 - 14, 313, 0);
            }
            // Charge bar is 124 pixels at a ratio of 1000.
            g.setClip(26, 310, 124 * playerManager.getChargeRatio() / 1000, 4);
            g.drawImage(bloodBarImage, 26, 310, 0);
            TankGameCanvas.resetClip(g);
        }
        if (screenState == 1) {
            elapsedTime++;
        }
        TankGameCanvas.resetClip(g);
        elapsedSeconds = elapsedTime / 10 % 60;
        elapsedMinutes = elapsedTime / 10 / 60;
        g.drawImage(timeSignImage, 189, 13, 0);
        TankGameCanvas.drawBigNumberPair(g, 218, 13, elapsedMinutes,
                elapsedSeconds);
        g.drawImage(moneySignImage, 189, 2, 0);
        TankGameCanvas.drawBigNumberRight(g, 239, 2, baseScore);
        // Tanks still to beat are those not yet released plus those on the field; icons run in two
        // columns 8 pixels apart, so the third sits at (223, 33).
        int remaining = enemyLimits[levelIndex] - tankSpawnIndex
                + enemyList.size();
        for (int i = 0; i < remaining; i++) {
            g.drawImage(smallSignImage, 223 + (i & 1) * 8,
                    25 + (i >> 1) * 8, 0);
        }
    }

    /**
     * Starts the HUD health flash from the player's current health; paintHud then drains the shown
     * value toward playerManager.health.
     */
    public static void triggerHealthFlash() {
        showHealthFlash = true;
        healthFlashValue = playerManager.health;
    }

    /**
     * Converts seconds to the tenths that paintHud counts down; 20 gives 200 HUD frames.
     */
    private void setTimeLeft(int seconds) {
        timeLeft = seconds * 10;
    }

    /**
     * Draws one frame: clears the screen, then draws the shop in state 4, the dialog in state 5,
     * and the battlefield with its overlays in every other state.
     */
    public final void paintUpgrade(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        if (screenState == 4) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(TankGameCanvas.readyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            TankGameCanvas.drawGradientRect(g, 20, 90, 200, 220, 0xffff00, 0);
            g.drawImage(TankGameCanvas.registerImage, 32, 97, 0);
            g.drawImage(totalMoneyImage, 46, 224, 0);
            for (int i = 0; i < 7; i++) {
                g.setColor(0);
                g.drawLine(39, 112 + i * 18, 200, 112 + i * 18);
                g.setColor(0x496170);
                g.drawLine(39, 113 + i * 18, 200, 113 + i * 18);
            }
            if (upgradeState == 1) {
                if (TankGameCanvas.isFireAction()
                        || TankGameCanvas.isSoftLeft()) {
                    // Applies the plan: money is charged, planned tiers are added to
                    // Hero.upgrades, row 0's tiers trigger checkLevelUp, the plan is cleared and
                    // both records are saved.
                    totalMoney -= upgradeCost;
                    for (int i = 0; i < upgradeCounts.length; i++) {
                        Hero.upgrades[i] += upgradeCounts[i];
                        // Row 1's tier sets the charge level.
                        if (i == 1) {
                            playerManager.chargeLevel = Hero.upgrades[1] / 2;
                        }
                    }
                    if (upgradeCounts[0] != 0) {
                        playerManager.checkLevelUp();
                    }
                    for (int i = 0; i < upgradeCounts.length; i++) {
                        upgradeCounts[i] = 0;
                    }
                    upgradeState = 0;
                    upgradeCost = 0;
                    TankGameCanvas.saveMain();
                    TankGameCanvas.saveAttri();
                } else {
                    if (TankGameCanvas.isSoftRight()) {
                        upgradeState = 0;
                    }
                }
            } else if (upgradeState == 2) {
                // The lack-of-money image stays for 8 frames, then browsing resumes.
                if (++phaseTimer == 8) {
                    phaseTimer = 0;
                    upgradeState = 0;
                }
            } else {
                if (TankGameCanvas.isUpAction()) {
                    TankGameCanvas.shakeOffset = 0;
                    upgradeCursor--;
                    if (upgradeCursor < 0) {
                        upgradeCursor = Hero.upgrades.length - 1;
                    }
                } else if (TankGameCanvas.isDownAction()) {
                    TankGameCanvas.shakeOffset = 0;
                    upgradeCursor++;
                    if (upgradeCursor >= Hero.upgrades.length) {
                        upgradeCursor = 0;
                    }
                } else if (TankGameCanvas.isLeftAction()) {
                    if (upgradeCounts[upgradeCursor] > 0) {
                        upgradeCounts[upgradeCursor]--;
                    }
                } else if (TankGameCanvas.isRightAction()) {
                    // Caps a row at tier 4 in total: with 1 tier owned, at most 3 may be planned.
                    if (upgradeCounts[upgradeCursor]
                                      < 4 - Hero.upgrades[upgradeCursor]) {
                        upgradeCounts[upgradeCursor]++;
                    }
                } else {
                    // Fire checks money: a cost above totalMoney shows the lack-of-money image,
                    // any positive cost within it asks to confirm, and a zero cost does nothing.
                    if (TankGameCanvas.isFireAction()
                            || TankGameCanvas.isSoftLeft()) {
                        if (upgradeCost > totalMoney) {
                            upgradeState = 2;
                        } else {
                            if (upgradeCost > 0 && upgradeCost <= upgradeCost) {
                                upgradeState = 1;
                            }
                        }
                    }
                }
                // The right soft key leaves the shop for play and restarts the music if enabled;
                // the plan stays in upgradeCounts until handleInput clears it when the shop opens
                // again.
                if (TankGameCanvas.isSoftRight()) {
                    screenState = 1;
                    if (TankGameCanvas.musicOn) {
                        TankGameCanvas.playMusic();
                    }
                    return;
                }
            }
            if (upgradeCost > 0) {
                TankGameCanvas.drawSoftKeyLeft(g);
            }
            TankGameCanvas.drawSoftKeyRight(g);
            g.drawImage(TankGameCanvas.updateIndexSelectedImage, 120,
                    115 + 18 * upgradeCursor, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(TankGameCanvas.updateIndexImage, 120
                    - TankGameCanvas.shakeOffset, 115 + 18 * upgradeCursor
                    - TankGameCanvas.shakeOffset, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < Hero.upgrades.length; i++) {
                int drawX;
                int drawY;
                drawY = 115 + i * 18;
                if (i == upgradeCursor) {
                    drawX = 40 - TankGameCanvas.shakeOffset;
                    drawY = drawY - TankGameCanvas.shakeOffset;
                } else {
                    drawX = 40;
                }
                g.setClip(drawX, drawY, 14, 14);
                // updateSignImage is a column of 14-pixel icons; shifting it up by 14 × row shows
                // that row's icon through the clip.
                g.drawImage(updateSignImage, drawX, drawY - 14 * i, 0);
                upgradeLevel = Hero.upgrades[i];
                drawX = drawX + 18;
                drawY = drawY + 1;
                g.setClip(drawX, drawY, 47, 11);
                // updateImages[i] holds two 47-pixel variants side by side: the left for the
                // selected row, the right for the others.
                if (i == upgradeCursor) {
                    g.drawImage(updateImages[i], drawX, drawY, 0);
                } else {
                    g.drawImage(updateImages[i], drawX - 47, drawY, 0);
                }
                drawX = drawX + 92;
                drawY = drawY + 2;
                // Tier boxes, 13 pixels apart, come from a strip of 7-pixel states: owned at
                // offset 0, planned at -14, empty at -7. With 2 owned and 1 planned, boxes 0 and 1
                // are owned, box 2 planned and box 3 empty.
                for (int j = 0; j < 4; j++) {
                    g.setClip(drawX + j * 13, drawY, 12, 7);
                    if (j < upgradeLevel) {
                        g.drawImage(updateRectImage, drawX + j * 13, drawY, 0);
                    } else {
                        if (j >= upgradeLevel
                                && j < upgradeLevel + upgradeCounts[i]) {
                            g.drawImage(updateRectImage, drawX + j * 13, drawY
                                    - 14, 0);
                        } else {
                            g.drawImage(updateRectImage, drawX + j * 13, drawY
                                    - 7, 0);
                        }
                    }
                }
                drawX = drawX - 24;
                drawY = drawY + 1;
                g.setClip(drawX, drawY, 7, 5);
                if (i == upgradeCursor) {
                    g.drawImage(updateJTImage, drawX, drawY, 0);
                } else {
                    g.drawImage(updateJTImage, drawX, drawY - 5, 0);
                }
                drawY = drawY - 1;
                currentStat = playerManager.getStat(i);
                // Only the selected row previews its gain: stat + upgradeSteps[i] × planned tiers.
                if (i == upgradeCursor) {
                    plannedStat = playerManager.getStat(i) + playerManager.upgradeSteps[i]
                            * upgradeCounts[i];
                } else {
                    plannedStat = playerManager.getStat(i);
                }
                // Rows 2 and 4 show their stats through bonusForTier and bonusForScore.
                if (i == 2) {
                    currentStat = bonusForTier(currentStat);
                    plannedStat = bonusForTier(plannedStat);
                } else if (i == 4) {
                    currentStat = bonusForScore(currentStat);
                    plannedStat = bonusForScore(plannedStat);
                }
                TankGameCanvas.drawSmallNumber(g, drawX - 1, drawY,
                        currentStat, false);
                TankGameCanvas.drawSmallNumber(g, drawX + 7 + 1, drawY,
                        plannedStat, true);
                // shakeOffset climbs to 2, nudging the selected row up and left.
                if (i == upgradeCursor) {
                    if (TankGameCanvas.shakeOffset < 2) {
                        TankGameCanvas.shakeOffset += 1;
                    }
                }
                TankGameCanvas.drawGradientRect(g, 20, 0xee, 200, 51, 0x49798B,
                        0x395370);
                // Bottom panel, drawn on each pass of the row loop: the confirm prompt, the
                // lack-of-money image, or the selected row's description and cost.
                if (upgradeState == 1) {
                    g.drawImage(updateAskImage, 120, 242, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(yesNoImage, 120, 257, Graphics.TOP | Graphics.HCENTER);
                } else if (upgradeState == 2) {
                    g.drawImage(moneyLackImage, 120, 257, Graphics.TOP | Graphics.HCENTER);
                } else {
                    for (int i1 = 0; i1 < 2; i1++) {
                        g.setClip(36, 242 + i1 * (g.getFont().getHeight() + 2),
                                187, g.getFont().getHeight() + 2);
                        g.drawString(upgradeDescriptions[(upgradeCursor << 1) + i1], 36, 242 + i1
                                * (g.getFont().getHeight() + 2), 0);
                    }
                    TankGameCanvas.resetClip(g);
                    // When the selected row is already at tier 4, this pass shows the top-tier tip
                    // instead of the cost and continues with the next row.
                    if (Hero.upgrades[upgradeCursor] == 4) {
                        g.drawImage(tipTopImage, 36, 292, 0);
                        continue;
                    }
                    // Cost sums levelSteps[row][tier] for each planned tier of every row, starting
                    // at the tier owned; tier 1 owned with 2 planned adds levelSteps[row][1] and
                    // levelSteps[row][2].
                    upgradeCost = 0;
                    for (int j = 0; j < upgradeCounts.length; j++) {
                        for (int k = Hero.upgrades[j]; k < Hero.upgrades[j] + upgradeCounts[j]; k++) {
                            upgradeCost += playerManager.levelSteps[j][k];
                        }
                    }
                    if (upgradeCost != 0) {
                        g.drawImage(updateMoneyImage, 36, 292, 0);
                        // drawScore's last argument switches its style when the cost is above
                        // totalMoney.
                        if (upgradeCost <= totalMoney) {
                            TankGameCanvas.drawScore(g, 113, 292, upgradeCost,
                                    false);
                        } else {
                            TankGameCanvas.drawScore(g, 113, 292, upgradeCost, true);
                        }
                    }
                }
            }
            g.drawImage(moneySignImage, 123, 224, 0);
            TankGameCanvas.drawScore(g, 140, 224, totalMoney, false);
        } else if (screenState == 5) {
            paintDialog(g);
        } else {
            // Battlefield pass: layers draw in this order, and the update steps (spawning, drops,
            // effect pruning, enemy removal, defeat check) run between them, so one call both
            // draws and advances the level. The overlays at the end each check screenState
            // themselves.
            this.map.renderView(g);
            this.map.drawBlocks(g);
            this.map.drawBase(g);
            this.map.drawTower(g);
            for (int i = 0; i < trackMarks.size(); i++) {
                AnimationFrame anim = (AnimationFrame) trackMarks.elementAt(i);
                anim.draw(g);
            }
            for (int i = 0; i < trackMarks.size(); i++) {
                AnimationFrame anim = (AnimationFrame) trackMarks.elementAt(i);
                if (anim.finished) {
                    trackMarks.removeElement(anim);
                }
            }
            for (int i = 0; i < effectList.size(); i++) {
                WasteEffect effect = (WasteEffect) effectList.elementAt(i);
                effect.draw(g);
            }
            // The bomb image holds two 15-pixel frames side by side, alternated on each call.
            if (showCursor) {
                g.setClip(cursorX - GameMap.viewX, cursorY
                        - GameMap.viewY, 15, 15);
                g.drawImage(bombImage, cursorX - GameMap.viewX - cursorFrame
                        * 15, cursorY - GameMap.viewY, 0);
                TankGameCanvas.resetClip(g);
                cursorFrame++;
                if (cursorFrame > 1) {
                    cursorFrame = 0;
                }
            }
            paintBase(g);
            playerManager.paintOverlay(g);
            paintDundi(g);
            // Spawning runs on every battlefield frame, whatever the screen state.
            spawnNextTank();
            for (int i = 0; i < enemyList.size(); i++) {
                Enemy tank = (Enemy) enemyList.elementAt(i);
                tank.paintOverlay(g);
            }
            updateDrops(g);
            paintTankBodies(g);
            paintTankAnimations(g);
            paintMoneyPopups(g);
            updateEffects();
            updateEnemies();
            checkLevelEnd();
            this.map.drawDecor(g);
            // Reveals the field after the dialog's fade; it does nothing unless fadedOut is set.
            fadeOutBlack(g);
            paintHud(g);
            paintPanelIntro(g);
            paintResults(g);
            paintDefeat(g);
        }
    }

    /**
     * Applies the drop when the player's box overlaps it, the player is not dying and
     * Hero.isSkillFinished() is false; otherwise the drop keeps being drawn and is discarded once
     * isDone.
     */
    private void updateDrops(Graphics g) {
        if (pendingDrop != null && !playerManager.dying
                && !Hero.isSkillFinished() && TankGameCanvas.rectsOverlap(
                playerManager.left,
                playerManager.top,
                playerManager.width,
                playerManager.height,
                pendingDrop.drawX,
                pendingDrop.drawY,
                LoadingIndicator.width,
                LoadingIndicator.height)) {
            playerManager.flashing = true;
            // pick-up: types 0 and 4 act at once, the others run for a limited time
            pendingAction = pendingDrop.rowIndex;
            // Type 0 heals 100, 1 sets started for 10 s, 2 starts the trail for 20 s, 3 marks the
            // base walls for 30 s, 5 sets chargeLevel from getAttackFrame for 20 s, and 6 adds 2
            // to moveSpeed for 20 s; paintHud reverses the timed ones when time runs out.
            if (pendingAction == 0) {
                pendingAction = -1;
                playerManager.heal(100);
            } else if (pendingAction == 1) {
                playerManager.started = true;
                setTimeLeft(10);
            } else if (pendingAction == 2) {
                playerManager.trailFx.start(playerManager.left
                        + playerManager.width / 2, playerManager.top
                        + playerManager.height / 2, 5);
                setTimeLeft(20);
            } else if (pendingAction == 3) {
                GameMap.markBaseWalls();
                setTimeLeft(30);
            } else if (pendingAction == 4) {
                pendingAction = -1;
                for (int i = 0; i < enemyList.size(); i++) {
                    Enemy enemy =
                            (Enemy) enemyList.elementAt(i);
                    if (enemy.isOnScreen()) {
                        // Pick-up 4 destroys every tank on screen, then releases the next tank.
                        enemy.takeDamage(enemy.maxHealth);
                    }
                }
                spawnNextTank();
            } else if (pendingAction == 5) {
                playerManager.chargeLevel = playerManager.getAttackFrame();
                setTimeLeft(20);
            } else if (pendingAction == 6) {
                playerManager.moveSpeed += 2;
                setTimeLeft(20);
            }
            pendingDrop = null;
        }
        if (pendingDrop != null) {
            pendingDrop.paint(g);
            if (pendingDrop.isDone()) {
                pendingDrop = null;
            }
        }
    }

    /**
     * Draws the base overlay while pick-up 3 is active. For the blinking: timeLeft 47 gives 7 and
     * draws base1Image, 42 gives 2 and draws base0Image.
     */
    private void paintBase(Graphics g) {
        if (pendingAction != 3) {
            return;
        }
        TankGameCanvas.resetClip(g);
        // timeLeft counts tenths of a second (at most 300 here): the base blinks in its last 5
        // seconds, alternating every half second.
        if (timeLeft > 50L) {
            g.drawImage(base0Image, GameMap.getBaseLeftX() - GameMap.viewX, GameMap.getBaseTopY()
                    - GameMap.viewY, 0);
        } else if (timeLeft % 10L < 5L) {
            g.drawImage(base0Image, GameMap.getBaseLeftX() - GameMap.viewX, GameMap.getBaseTopY()
                    - GameMap.viewY, 0);
        } else {
            g.drawImage(base1Image, GameMap.getBaseLeftX() - GameMap.viewX, GameMap.getBaseTopY()
                    - GameMap.viewY, 0);
        }
    }

    /**
     * Handles dying and dead tanks on the field, paying out kills and opening the results screen
     * when the last one goes.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemyList.size(); i++) {
            Enemy enemy = (Enemy) enemyList.elementAt(i);
            // dropTrigger is cleared so the drop is started only once per tank.
            if (enemy.dying && enemy.dropTrigger) {
                pendingDrop.start();
                enemy.dropTrigger = false;
            }
            // A dead enemy is counted as a kill, paid out, and removed.
            if (enemy.isDead()) {
                killCount++;
                baseScore += enemy.score;
                // The popup sits at the tank's left edge, vertically centred for an 11-pixel-high
                // figure.
                moneyPopups.addElement(new MoneyPopup(this, enemy.left,
                        enemy.top + (enemy.height - 11) / 2, enemy.score));
                enemyList.removeElement(enemy);
                // Victory needs an empty field and the whole roster released. It opens the results
                // screen with the panel closed, stores the four result rows and computes
                // bonusSteps; 800 money, 4 kills, 150 health and a time bonus of 100 give (800 +
                // 800 + 150 + 100) / 100 = 18 steps.
                if (enemyList.size() == 0
                        && tankSpawnIndex == enemyLimits[levelIndex]) {
                    visibleResultCount = 0;
                    phaseTimer = 0;
                    panelPhase = 0;
                    panelY = 160;
                    bonusDone = false;
                    screenState = 3;
                    TankGameCanvas.cancelImage = TankGameCanvas.manageImage("/cansel.png", (byte) 1);
                    timeBonus = (300 - elapsedTime) / 10 * 10;
                    resultValues[0] = baseScore;
                    resultValues[1] = killCount;
                    resultValues[2] = playerManager.health;
                    resultValues[3] = elapsedTime;
                    bonusSteps = (resultValues[0] + resultValues[1] * 200 + resultValues[2]
                            + timeBonus) / 100;
                    selectPanelImages((byte) 1);
                }
            }
        }
    }

    /**
     * Starts the defeat panel once the player is dead, only during play.
     */
    private void checkLevelEnd() {
        if (screenState == 1) {
            if (playerManager.isDead()) {
                startDefeat();
            }
        }
    }

    /**
     * Player first, then enemies in list order, so later tanks draw on top.
     */
    private static void paintTankBodies(Graphics g) {
        playerManager.paintBody(g);
        for (int i = 0; i < enemyList.size(); i++) {
            Enemy tank = (Enemy) enemyList.elementAt(i);
            tank.paintBody(g);
        }
    }

    /**
     * Same order for the effect animations: the player's three, then each enemy's base and current
     * animation.
     */
    private static void paintTankAnimations(Graphics g) {
        playerManager.impactFx.paint(g);
        playerManager.dustFx.paint(g);
        playerManager.trailFx.paint(g);
        for (int i = 0; i < enemyList.size(); i++) {
            Enemy tank = (Enemy) enemyList.elementAt(i);
            tank.baseAnim.paint(g);
            tank.currentAnim.paint(g);
        }
    }

    /**
     * Maps the exact values 24, 21, 18, 15 and 12 to 100, 125, 150, 175 and 200 for display in the
     * shop's row 2; every other value shows 0.
     */
    private static int bonusForTier(int tier) {
        if (tier == 24) {
            return 100;
        }
        if (tier == 21) {
            return 125;
        }
        if (tier == 18) {
            return 150;
        }
        if (tier == 15) {
            return 175;
        }
        if (tier == 12) {
            return 200;
        }
        return 0;
    }

    /**
     * Same mapping for row 4, from the exact values 48, 42, 36, 30 and 24; every other value shows
     * 0.
     */
    private static int bonusForScore(int score) {
        if (score == 48) {
            return 100;
        }
        if (score == 42) {
            return 125;
        }
        if (score == 36) {
            return 150;
        }
        if (score == 30) {
            return 175;
        }
        if (score == 24) {
            return 200;
        }
        return 0;
    }

    static void goToSubMenu() {
        TankGameCanvas.goToSubMenu();
    }

    /**
     * True during play and the story dialog.
     */
    static boolean isPlaying() {
        if (screenState == 1 || screenState == 5) {
            return true;
        }
        return false;
    }

    /**
     * Acts only during play: passes input to the player, then the left soft key opens the sub-menu
     * and the right soft key opens the shop with a fresh plan, the cursor on row 0 and the music
     * stopped.
     */
    public final void handleInput() {
        if (screenState != 1) {
            return;
        }
        playerManager.handleInput();
        if (TankGameCanvas.isSoftLeft()) {
            TankGameCanvas.goToSubMenu();
        }
        if (TankGameCanvas.isSoftRight()) {
            playerManager.attackTimer = 0;
            screenState = 4;
            upgradeState = 0;
            upgradeCursor = 0;
            for (int i = 0; i < upgradeCounts.length; i++) {
                upgradeCounts[i] = 0;
            }
            TankGameCanvas.shakeOffset = 0;
            TankGameCanvas.clearInput();
            if (TankGameCanvas.musicOn) {
                TankGameCanvas.stopMusic();
            }
        }
    }

    /**
     * Turns to the next page of the current line and restarts typing, returning true; on the last
     * page it returns false so the caller moves to the next line.
     */
    private static boolean advanceDialog() {
        if (dialogBox.pageIndex < dialogBox.pageCount - 1) {
            dialogBox.offset = 0;
            dialogBox.cursor = 0;
            dialogBox.pageIndex++;
            dialogBox.typing = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records a track mark at (x, y) facing direction; the battlefield pass draws it until it is
     * finished.
     */
    public final void addTrackMark(int x, int y, int direction) {
        trackMarks.addElement(new AnimationFrame(this, x, y, direction));
    }
}
