/*
 * Runs the game's front end on one full-screen canvas. A static state byte selects which screen
 * paint draws and how keyPressed reacts, while a thread started by the constructor calls repaint
 * and serviceRepaints every 80 ms, so paint also drives per-frame logic such as fades, menu
 * animation and battle input. setState and startTransition change screens: setState runs per-state
 * entry work, then swaps images through loadStateImages, which passes a keep, release or load mode
 * to manageImage and loadImageArray so images shared by consecutive screens are reused rather than
 * reread. Key handling writes shared statics (keyCode, gameAction, keyState) that the is* queries
 * read and clearInput wipes after every frame. Static helpers draw numbers from digit strips, wrap
 * text, draw gradients and scroll bars, and keep progress and upgrades in two record stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class TankGameCanvas extends Canvas implements Runnable {
    /**
     * Face 64, style 0 and size 8 are the MIDP proportional, plain and small font constants.
     * wrapText, the text pages and the loading percentage all measure with this font, so changing
     * it moves every line break.
     */
    private static Font font = Font.getFont(64, 0, 8);
    /**
     * Bit mask of held directions, built in keyPressed and undone in keyReleased: 0x1 up, 0x2
     * down, 0x4 left, 0x8 right, 0x10 fire. setState zeroes it on every screen change, and the
     * is*Held queries read it.
     */
    private static short keyState;
    /**
     * Current screen. paint and keyPressed both switch on it, and the values in use are 0 to 16
     * plus 99 and 100. The pause submenu writes 8 into it directly to resume play without going
     * through setState.
     */
    public static byte state = 0;
    /**
     * Holds the state in force before the last setState or startTransition. The confirmation
     * screen (11) returns to it on the right soft key.
     */
    private static byte previousState = 0;
    /**
     * Ends the run loop. quitGame sets it, and so does the more-games request.
     */
    private static boolean quitRequested = false;
    /**
     * True while the loading bar is on screen. During that time paint draws only the bar,
     * keyPressed drops keys, and setState keeps the state that startTransition already wrote.
     * paint clears it when the bar reaches 240.
     */
    private static boolean loading = false;
    public static boolean musicOn = false;
    /**
     * Raw code of the last pressed key. One-shot queries such as isSoftLeft compare against it,
     * and clearInput zeroes it after each painted frame. A press is therefore seen by keyPressed
     * and by at most the next paint.
     */
    private static int keyCode;
    /**
     * Set to 16 only when the fire action is released. isFireReleased tests it until clearInput
     * zeroes it.
     */
    private static int releasedAction;
    /**
     * MIDP game action of the last press (1 up, 6 down, 2 left, 5 right, 8 fire). clearInput
     * zeroes it together with keyCode.
     */
    private static int gameAction;
    /**
     * Frame counter shared by several screens, each with its own range: the loading tank cycles 0
     * to 2, the press-any-key blink 0 to 23, and the help arrows 0 to 9. Some key handlers reset
     * it to 0, so a screen may start its animation mid-cycle.
     */
    private static int animFrame;
    /**
     * Return targets for the help (5) and volume (15) screens. Whoever enters them pushes 3 or 9
     * first, and the right soft key pops. Entering either screen without a push makes that pop
     * throw EmptyStackException.
     */
    private static Stack stateStack = new Stack();
    /**
     * Missions per level. A flat mission number is currentLevel * missionCount + mission, and
     * missionNameImages is sized to four levels of this count.
     */
    public static int missionCount = 7;
    /**
     * Per level, the index of the first unfinished mission. The mission list marks lower missions
     * finished, this one current and higher ones locked, and its cursor cannot move past it.
     */
    private static int[] levelProgress = new int[] { 0, 0, 0, 0 };
    /**
     * One cleared flag per level. Level info lets the cursor move right only past a cleared level,
     * and allLevelsCleared needs all four flags set.
     */
    private static boolean[] levelCleared = new boolean[] { false, false, false, false };
    private BattleScene battleScene;
    static TankGameCanvas instance;
    /**
     * Screen offset effect for the next frames. -1 means none. Types 0 to 3 are a single 5 px
     * shift up, down, left or right. Types 4 and 5 are diagonal jiggles that step through
     * shakeOffsetsSmall and shakeOffsetsLarge.
     */
    private static int shakeType = -1;
    /**
     * paint sets this once the current shake has run its course, and the end of paint then clears
     * shakeType and transitionStep.
     */
    private static boolean transitionDone;
    private Image startMissionImage;
    static Image cancelImage;
    static Image selectImage;
    /**
     * Eleven menu labels cut from allMenu.png, each 94 px wide and 11 px high. drawMenuIcon draws
     * the left 47 px for the highlighted row, and drawMenuIconPlain draws the right 47 px for
     * other rows.
     */
    private static Image[] menuIcons = new Image[11];
    private static Image volumePanelImage;
    private static Image updateRectImage;
    private static Image helpTitleImage;
    private static Image helpIndexImage;
    private static Image helpIndexSelectedImage;
    static Image registerImage;
    private static Image sjImage;
    static Image updateIndexImage;
    static Image updateIndexSelectedImage;
    /**
     * Main menu rows as menuIcons indices. keyPressed acts on the value, not the row, so rows can
     * be reordered here alone. Row 1 holds value 1; when there is no main save, the cursor skips
     * that row and a menuPanel3 cover hides it.
     */
    private static int[] mainMenuItems = new int[] { 0, 1, 8, 9, 10, 7, 2, 3, 4 };
    /**
     * Pause submenu rows as menuIcons indices. keyPressed case 9 handles each row by its value.
     */
    private static int[] subMenuItems = new int[] { 5, 7, 2, 6 };
    private static Image menuPanel1Image;
    private static Image menuPanel2Image;
    private static Image menuPanel3Image;
    private static Image[] chooseImages = new Image[4];
    private static Image chooseRectImage;
    private Image askImage;
    private static Image yesNoImage;
    private static Image poundPanelImage;
    private static Image poundSjImage;
    private Image volumeSoundImage;
    private Image volumeImage;
    private Image askExitImage;
    private Image askQuitImage;
    private Image askDelImage;
    private Image missionImageL;
    private Image missionSignImage;
    /**
     * Mission title frames for every level, indexed by currentLevel * missionCount + mission.
     */
    private Image[] missionNameImages = new Image[TankGameCanvas.missionCount << 2];
    private Image colonImage;
    private Image[] bigNumberImages = new Image[5];
    private Image[] bigAimImages = new Image[4];
    private Image[] bigNameImages = new Image[4];
    private Image[] bigTitleImages = new Image[3];
    private Image loadTankImage;
    static Image readyImage;
    // Images currently in use, keyed by resource path
    private static Hashtable imageCache = new Hashtable();
    // Images kept from the previous state that may be reused by the next one
    private static Hashtable imageRecycle = new Hashtable();
    /**
     * States whose images were loaded since the last release, in order of entry and possibly with
     * repeats. Entering state 3 or 8 releases the images of all of them and empties the list.
     */
    private Vector pendingStates = new Vector();
    /**
     * Guard for a setState made while another image swap is running. Such a call still changes the
     * state and runs its entry work, but skips its own swap.
     */
    private boolean switching = false;
    /**
     * Loaded only when the more-games confirmation is first drawn, and dropped when that
     * confirmation is cancelled.
     */
    private Image exitBgImage = null;
    /**
     * Lift of the highlighted menu row in pixels; the row is drawn this far up and left. Cursor
     * moves reset it to 0, and each frame raises it by one up to 2, so the row pops up over three
     * frames. It has nothing to do with shakeType.
     */
    static int shakeOffset;
    SplashScreen splashScreen = null;
    /**
     * Index into the jiggle offset arrays for shake types 4 and 5.
     */
    private static int transitionStep;
    /**
     * Offsets for shake type 5, one per frame. Each is applied to x and y alike, so the screen
     * moves diagonally for six frames.
     */
    private int[] shakeOffsetsLarge = { 3, -3, 2, -2, 1, -1 };
    /**
     * Offsets for shake type 4, which lasts four frames.
     */
    private int[] shakeOffsetsSmall = { 2, -2, 1, -1 };
    /**
     * Mission cursor remembered while a mission is played, so the mission list reopens on it. The
     * value 0 also means no saved mission, and the list then places the cursor from progress.
     */
    static int savedMission;
    /**
     * Width in pixels of the loading bar fill, 0 to 240. The percentage shown is loadProgress *
     * 100 / 240, so 120 px shows 50%.
     */
    private static int loadProgress; // Loadup Progress
    /**
     * Set once setState has finished loading images. From then on paint adds 10 px per frame until
     * the bar is full.
     */
    private static boolean loadAccelerating;
    /**
     * Loading bar geometry: the full 240 px width, 6 px tall, with its top edge at y 290. The tank
     * sprite rides 28 px above it.
     */
    private int screenWidth;
    private int progressHeight;
    private int progressX;
    private int progressY;
    /**
     * State 16 shows the network prompt on its first painted frame. On any later frame, once the
     * dialog has closed, it starts the transition to the main menu.
     */
    private boolean promptShown;
    /**
     * Ending text. The constructor wraps it at 220 px into endingLines, drawn vertically centred
     * from textY.
     */
    private String endingText;
    private String[] endingLines;
    private int textY;
    /**
     * Colour of the ending text during its fade. With fadePhase 0 it brightens toward white; with
     * 1 it darkens back to black.
     */
    private int textColor;
    private byte fadePhase;
    /**
     * Highlighted row, shared by the main menu and the pause submenu. Entering state 9 resets it
     * to 0.
     */
    private static int menuIndex = 0;
    /**
     * True while the more-games confirmation covers the main menu. A second confirm then quits,
     * and the right soft key clears it.
     */
    private boolean moreGamesConfirm;
    /**
     * Three lines passed to Dialog.show for the network prompts.
     */
    private static String[] promptTexts = { "需要联网才能", "使用互动功能", "是否立刻进行联网?" };
    /**
     * Mission list cursor, from 0 to levelProgress of the current level.
     */
    private int missionIndex;
    /**
     * Selected level, 0 to 3. Entering state 13 resets it to 0.
     */
    static int currentLevel;
    private Image overImage;
    private Image unOverImage;
    /**
     * Which confirmation is showing. 0 and 3 quit the application, 1 deletes the save and opens
     * level info, and 2 returns to the main menu. askConfirm also picks the matching prompt image.
     */
    private byte cursorChoice;
    private Image confirmImage;
    /**
     * Newline-separated text, wrapped at 180 px into aboutLines. Each newline forces a line break.
     */
    private static String aboutText = "游戏名称：嘟嘟坦克\n公司名称:示例互动\n娱乐工作室\n公司网址：www.studio.example\n客服电话：400-0000000、\n13800000000、13800000001\n客服E-mail：service@\nstudio.example\n版本号：    v1.0.0";
    private String[] aboutLines;
    /**
     * Temporary list, filled when the help screen is first entered, copied into levelEntries and
     * then set to null.
     */
    private Vector levelBuilder;
    private LevelEntry[] levelEntries;
    /**
     * Marks which of the 14 rows of the first help list get an icon. A row whose number appears
     * here receives its position in this array (0 to 4) as the LevelEntry slot; every other row
     * receives -1.
     */
    private int[] levelIds;
    /**
     * Scratch slot found during the entry building in setState.
     */
    private int levelSlot;
    private Vector slotBuilder;
    private SlotEntry[] slotEntries;
    /**
     * Same marking for the 15 rows of the second list: positions 0 to 6 in this array become the
     * SlotEntry slot.
     */
    private int[] slotIds;
    /**
     * Help tab, 0 to 4. tabScroll is the first of the three visible tabs, and the key handling
     * keeps tabIndex - tabScroll between 0 and 2.
     */
    private int tabIndex;
    private int tabScroll;
    /**
     * Pre-wrapped lines for help tabs 2, 0 and 1. They are drawn as given, without wrapText.
     */
    private String[] helpLines;
    private String[] storyLines;
    private String[] tipLines;
    /**
     * Text shown in state 2. It is wrapped at 220 px and centred like the ending, with its own
     * colour and fade phase.
     */
    private String outroText;
    private String[] outroLines;
    private int outroTextY;
    private int outroTextColor;
    private byte outroFadePhase;
    // Ticker animation
    private static int tickerIndex;
    /**
     * Background music player, created once in the constructor. It is null if the MIDI could not
     * be created, and playMusic and stopMusic check for that.
     */
    private static Player bgmPlayer;
    /**
     * Volume control, fetched again each time playMusic starts the player.
     */
    private static VolumeControl volumeControl;
    /**
     * Set by hideNotify. While true, paint shows only the pause message, and the next key press
     * resumes without being handled further.
     */
    private static boolean paused = false;
    private static Image numImage1;
    /**
     * Small digit strip numImage1. Frame n starts n * 5 px from its left edge and is 5 x 7 px, so
     * a digit is shown by clipping a 5 px window and shifting the strip left by n * 5.
     */
    private static int smallDigitWidth = 5;
    private static int smallDigitHeight = 7;
    private static int[] smallDigits;
    private static int smallDigitsWidth;
    private static Image numImage2;
    private static Image numImage3;
    /**
     * Big digit strips numImage2 and numImage3 use 6 x 11 px frames laid out the same way.
     */
    private static int bigDigitWidth = 6;
    private static int bigDigitHeight = 11;
    /**
     * Scratch values shared by all the number drawers and overwritten on every call.
     */
    private static int[] bigDigits;
    private static int bigDigitsLeft;
    private static int bigDigitsTotalWidth;
    private static char digitChar;
    private static int digitIndex;
    private static String numberText;
    // Buffer for formatting the score
    private static StringBuffer numberBuffer;
    private static int commaCounter;
    /**
     * Frame order of the big strips as drawScore reads it: index 10 is ':' and index 11 is '.'.
     */
    private static String digitChars = "0123456789:.";
    private static int digitCount;
    /**
     * digits, remainder and digitLength are working storage for splitDigits; the array it returns
     * is a new one on each call.
     */
    private static int[] digits;
    private static int remainder;
    private static int digitLength;
    /**
     * Created on first use by randomInt.
     */
    private static Random random;
    /**
     * Largest scroll offset of the list drawn last. Each list drawer recomputes it every frame,
     * and scrollDown stops at it.
     */
    private static int scrollMax;
    /**
     * First visible line of the current list. It is reset to 0 on entering the help and about
     * screens and on each help tab change.
     */
    private static int scrollOffset;
    /**
     * Record store names for level progress and upgrades. Renaming either leaves existing saves
     * unread.
     */
    private static String levelStoreName = "TankFightLevel1_2012";
    private static String attriStoreName = "TankFightAttri1_2012";
    /**
     * Whether each store existed at start-up, kept current by saveMain, saveAttri and resetSave.
     * hasMainSave decides whether main menu row 1 is usable and whether row value 0 asks for
     * confirmation first.
     */
    private static boolean hasMainSave;
    private static boolean hasAttriSave;
    
    /**
     * Starts a screen offset effect from its first step. paint applies it from the next frame and
     * clears it once done, so a call during an effect restarts it with the new type.
     */
    public static void startShake(final int shakeType) {
        TankGameCanvas.shakeType = shakeType;
        TankGameCanvas.transitionStep = 0;
        TankGameCanvas.transitionDone = false;
    }
    
    // mode 0: keep for reuse, 1: load (reusing a kept image if possible), 2: release
    public static Image manageImage(final String key, final byte mode) {
        // Release only drops the cache entry. A copy put in imageRecycle earlier survives, which
        // lets setState release an old state's images after keeping the ones the new state wants.
        if (mode == 2) {
            TankGameCanvas.imageCache.remove(key);
            System.out.println("释放资源:" + key);
            return null;
        }
        // Keep: the current image is copied into imageRecycle for the load that follows, and a key
        // not in the cache is ignored. The call returns null, so a caller assigning the result
        // leaves its field empty until the load.
        if (mode == 0) {
            if (TankGameCanvas.imageCache.containsKey(key)) {
                TankGameCanvas.imageRecycle.put(key, TankGameCanvas.imageCache.get(key));
            }
            return null;
        }
        if (mode == 1) {
            // During a transition each load advances the loading bar by one pixel, so screens with
            // many images show progress before the bar speeds up.
            if (TankGameCanvas.loading) {
                final int loadProgress = TankGameCanvas.loadProgress + 1;
                if (loadProgress >= TankGameCanvas.loadProgress) {
                    TankGameCanvas.loadProgress = loadProgress;
                }
            }
            Object value;
            // A kept image is taken out of imageRecycle, so each kept image serves one load. A
            // second load of the same key in one swap reads from storage again.
            if (TankGameCanvas.imageRecycle.containsKey(key)) {
                System.out.println("缓存重用:" + key);
                value = TankGameCanvas.imageRecycle.get(key);
                TankGameCanvas.imageRecycle.remove(key);
            }
            else {
                System.out.println("硬盘加载:" + key);
                value = loadImage(key);
            }
            // Either way the image becomes current, so a later keep or release finds it.
            TankGameCanvas.imageCache.put(key, value);
            return (Image)value;
        }
        // Any mode other than 0, 1 or 2 stops the caller with a RuntimeException.
        throw new RuntimeException("不合法的类型值:" + mode);
    }
    
    /**
     * This loads a strip image and cuts it into frameCount frames, each 11 pixels high. Layout 1
     * lays the frames side by side (x = i*width). Layout 2 stacks them (y = i*11). For example,
     * "/bigNum.png" with width 12 and 5 frames, horizontal, gives frames at x = 0, 12, 24, 36 and
     * 48. A width of -1 means the full image width. The frameHeight argument is not used.
     */
    public static Image[] loadImageArray(final String key, final byte mode, final int frameWidth, final int frameHeight, final int frameCount, final byte layout) {
        // Load: unlike manageImage, a reused array stays in imageRecycle until setState clears it,
        // and no loading progress is added.
        if (mode == 1) {
            Object value;
            if (!TankGameCanvas.imageRecycle.containsKey(key)) {
                final Image image = loadImage(key);
                final Image[] frames = new Image[frameCount];
                int width = frameWidth;
                if (frameWidth == -1) {
                    width = image.getWidth();
                }
                // If the image is too small for frameCount frames, createImage throws
                // IllegalArgumentException, which is not caught here.
                for (int i = 0; i < frameCount; ++i) {
                    if (layout == 1) {
                        frames[i] = Image.createImage(image, i * width, 0, width, 11, 0);
                    }
                    else if (layout == 2) {
                        frames[i] = Image.createImage(image, 0, i * 11, width, 11, 0);
                    }
                }
                value = frames;
            }
            else {
                value = TankGameCanvas.imageRecycle.get(key);
            }
            TankGameCanvas.imageCache.put(key, value);
            return (Image[])value;
        }
        // Keep and release go through manageImage on the same key. The cache holds the Image[] as
        // an Object, so the array moves between the two tables like a single image. null is
        // returned for these modes.
        manageImage(key, mode);
        return null;
    }
    
    /**
     * Reads a resource image. A missing or unreadable file prints the stack trace and yields null,
     * which later shows up as a NullPointerException in paint and ends the application there.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Lists the images screen b draws and applies mode by (0 keep, 1 load, 2 release) to each.
     * setState calls it for the same state with all three modes, so one list serves both loading
     * and releasing and must name every image the screen uses. Screens with no images of their own
     * return at once.
     */
    private void loadStateImages(final byte b, final byte by) {
        switch (b) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            // This case has no break, so the main menu also loads readytoplay1 through case 14.
            case 3: {
                menuPanel3Image = manageImage("/menuPanel3.png", by);
                menuPanel1Image = manageImage("/menuPanel1.png", by);
                TankGameCanvas.menuIcons = loadImageArray("/allMenu.png", by, 94, 11, 11, (byte)2);
                menuPanel2Image = manageImage("/menuPanel2.png", by);
            }
            case 14: {
                readyImage = manageImage("/readytoplay1.png", by);
                break;
            }
            case 4: {
                return;
            }
            case 5: {
                readyImage = manageImage("/readytoplay1.png", by);
                registerImage = manageImage("/register.png", by);
                helpIndexSelectedImage = manageImage("/helpIndex0.png", by);
                helpIndexImage = manageImage("/helpIndex.png", by);
                helpTitleImage = manageImage("/helpTitle.png", by);
                sjImage = manageImage("/SJ.png", by);
                LoadingIndicator.image = manageImage("/pro.png", by);
                ArmsSignIcon.armsSignImage = manageImage("/armsSign.png", by);
                return;
            }
            case 6: {
                readyImage = manageImage("/readytoplay1.png", by);
                sjImage = manageImage("/SJ.png", by);
                return;
            }
            case 7: {
                return;
            }
            // This case has no break, so the pause submenu also gets every battle and number image
            // of case 8.
            case 9: {
                menuPanel2Image = manageImage("/menuPanel2.png", by);
                TankGameCanvas.menuIcons = loadImageArray("/allMenu.png", by, 94, 11, 11, (byte)2);
                menuPanel1Image = manageImage("/menuPanel1.png", by);
            }
            case 8: {
                // The battle scene applies the same mode to its own images.
                this.battleScene.loadImages(by);
                numImage1 = manageImage("/num1.png", by);
                numImage2 = manageImage("/num2.png", by);
                updateIndexSelectedImage = manageImage("/updateIndex0.png", by);
                readyImage = manageImage("/readytoplay1.png", by);
                registerImage = manageImage("/register.png", by);
                updateIndexImage = manageImage("/updateIndex.png", by);
                numImage3 = manageImage("/num22.png", by);
                return;
            }
            case 10: {
                readyImage = manageImage("/readytoplay1.png", by);
                registerImage = manageImage("/register.png", by);
                updateIndexSelectedImage = manageImage("/updateIndex0.png", by);
                updateIndexImage = manageImage("/updateIndex.png", by);
                // Loads bigTitle0.png to bigTitle2.png.
                for (int i = 0; i < 3; ++i) {
                    this.bigTitleImages[i] = manageImage("/bigTitle" + i + ".png", by);
                }
                this.bigNumberImages = loadImageArray("/bigNum.png", by, 12, 11, 5, (byte)1);
                this.bigNameImages = loadImageArray("/bigName.png", by, 48, 11, 4, (byte)2);
                this.overImage = manageImage("/Over.png", by);
                this.unOverImage = manageImage("/unOver.png", by);
                this.missionImageL = manageImage("/mission.png", by);
                numImage2 = manageImage("/num2.png", by);
                this.missionSignImage = manageImage("/missionSign.png", by);
                // Full-width frames, stacked vertically: four levels of missionCount each.
                this.missionNameImages = loadImageArray("/missionName.png", by, -1, 11, TankGameCanvas.missionCount << 2, (byte)2);
                this.askImage = manageImage("/ask.png", by);
                return;
            }
            case 11: {
                readyImage = manageImage("/readytoplay1.png", by);
                this.askExitImage = manageImage("/askExit.png", by);
                this.askQuitImage = manageImage("/askQuit.png", by);
                this.askDelImage = manageImage("/askDel.png", by);
                TankGameCanvas.yesNoImage = manageImage("/yesNo.png", by);
                return;
            }
            // State 2 draws the same ticker as the ending (12).
            case 2:
            case 12: {
                TankGameCanvas.poundPanelImage = manageImage("/poundPanel.png", by);
                TankGameCanvas.poundSjImage = manageImage("/poundSJ.png", by);
                return;
            }
            case 13: {
                readyImage = manageImage("/readytoplay1.png", by);
                registerImage = manageImage("/register.png", by);
                this.startMissionImage = manageImage("/startmission.png", by);
                for (int i = 0; i < 3; ++i) {
                    this.bigTitleImages[i] = manageImage("/bigTitle" + i + ".png", by);
                }
                this.colonImage = manageImage("/colon.png", by);
                this.bigNumberImages = loadImageArray("/bigNum.png", by, 12, 11, 5, (byte)1);
                this.bigNameImages = loadImageArray("/bigName.png", by, 48, 11, 4, (byte)2);
                this.bigAimImages = loadImageArray("/bigAim.png", by, 48, 11, 4, (byte)2);
                this.overImage = manageImage("/Over.png", by);
                this.unOverImage = manageImage("/unOver.png", by);
                for (int i = 0; i < 4; ++i) {
                    TankGameCanvas.chooseImages[i] = manageImage("/choose" + i + ".png", by);
                }
                TankGameCanvas.chooseRectImage = manageImage("/chooseRect.png", by);
                return;
            }
            case 15: {
                readyImage = manageImage("/readytoplay1.png", by);
                registerImage = manageImage("/register.png", by);
                TankGameCanvas.volumePanelImage = manageImage("/volumePanel.png", by);
                TankGameCanvas.updateRectImage = manageImage("/updateRect.png", by);
                return;
            }
            case 16: {
                return;
            }
            case 17:
            case 18: {
                return;
            }
            case 19: {
                return;
            }
            case 20: {
                return;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the pause submenu over the ready screen. It lays out a gradient panel and seven
     * separator line pairs 18 px apart, then a black slot under each row before the row's panel,
     * so the lifted highlight leaves a dark shadow. The clip is left covering only the top 198 px.
     */
    private static void drawSubMenu(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(readyImage, 0, 0, 20);
        drawSoftKeyLeft(graphics);
        drawSoftKeyRight(graphics);
        drawGradientRect(graphics, 20, 90, 200, 220, 16776960, 0);
        graphics.drawImage(registerImage, 32, 97, 0);
        for (int i = 0; i < 7; ++i) {
            graphics.setColor(0);
            // Each separator is a black line with a lighter line just below it; the first is at y
            // 112.
            graphics.drawLine(39, 72 + i * 18 + 40, 200, 72 + i * 18 + 40);
            graphics.setColor(4809072);
            graphics.drawLine(39, 73 + i * 18 + 40, 200, 73 + i * 18 + 40);
        }
        graphics.setColor(0);
        for (int j = 0; j < TankGameCanvas.subMenuItems.length; ++j) {
            // Black slots under every row. The highlighted panel is drawn shakeOffset px up and
            // left of its slot, so the slot shows as a shadow of up to 2 px.
            graphics.fillRect(83, 132 + j * 18, 76, 16);
        }
        for (int k = 0; k < TankGameCanvas.subMenuItems.length; ++k) {
            if (k == TankGameCanvas.menuIndex) {
                graphics.drawImage(TankGameCanvas.menuPanel2Image, 83 - TankGameCanvas.shakeOffset, 132 + k * 18 - TankGameCanvas.shakeOffset, 0);
                drawMenuIcon(graphics, 83 - TankGameCanvas.shakeOffset + 14, 132 + k * 18 - TankGameCanvas.shakeOffset + 2, TankGameCanvas.subMenuItems[k]);
            }
            else {
                graphics.drawImage(TankGameCanvas.menuPanel1Image, 83, 132 + k * 18, 0);
                drawMenuIconPlain(graphics, 97, 132 + k * 18 + 2, TankGameCanvas.subMenuItems[k]);
            }
        }
        // Raises the highlight by one pixel per frame, up to 2.
        if (TankGameCanvas.shakeOffset < 2) {
            ++TankGameCanvas.shakeOffset;
        }
        graphics.setClip(0, 0, 240, 198);
    }
    
    /**
     * Draws the left 47 px half of a menuIcons frame.
     */
    private static void drawMenuIcon(final Graphics graphics, final int x, final int y, final int icon) {
        graphics.setClip(x, y, 47, 11);
        graphics.drawImage(TankGameCanvas.menuIcons[icon], x, y, 0);
        resetClip(graphics);
    }
    
    /**
     * Draws the right half: shifting the frame 47 px left moves that half under the 47 px clip.
     */
    private static void drawMenuIconPlain(final Graphics graphics, final int x, final int y, final int icon) {
        graphics.setClip(x, y, 47, 11);
        graphics.drawImage(TankGameCanvas.menuIcons[icon], x - 47, y, 0);
        resetClip(graphics);
    }
    
    private static void drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(readyImage, 0, 0, 20);
    }
    
    /**
     * Anchor 36 is BOTTOM | LEFT, so the select label sits in the bottom-left corner. The clip is
     * reset first because callers may leave it narrowed.
     */
    public static void drawSoftKeyLeft(final Graphics graphics) {
        resetClip(graphics);
        graphics.drawImage(selectImage, 0, 320, 36);
    }
    
    /**
     * Anchor 40 is BOTTOM | RIGHT, so the label sits in the bottom-right corner.
     */
    public static void drawSoftKeyRight(final Graphics graphics) {
        resetClip(graphics);
        graphics.drawImage(cancelImage, 240, 320, 40);
    }
    
    /**
     * Pre-wraps the ending, about and outro texts with the shared font and builds the battle scene
     * and the images needed on every screen. It then creates the music player and enters state 16.
     * The paint thread starts last, so its first frame sees a fully built canvas.
     */
    public TankGameCanvas() {
        Runtime.getRuntime();
        this.screenWidth = 240;
        this.progressHeight = 6;
        this.progressX = 0;
        this.progressY = 290;
        this.promptShown = false;
        this.endingText = "原祖虽然被毁灭了,但是原祖变异的根源却被永远的埋在了废墟中,恢复了平静的雪山下,不知会否出现新的原祖...";
        this.endingLines = wrapText(this.endingText, 220);
        // Vertical centring: with 5 lines of a 14 px font, (320 - 70) / 2 puts the first line at y
        // 125.
        this.textY = (320 - this.endingLines.length * TankGameCanvas.font.getHeight()) / 2;
        this.textColor = 0;
        this.fadePhase = 0;
        this.moreGamesConfirm = false;
        this.aboutLines = wrapText(TankGameCanvas.aboutText, 180);
        this.levelBuilder = new Vector();
        this.levelIds = new int[] { 0, 4, 7, 9, 12 };
        this.slotBuilder = new Vector();
        this.slotIds = new int[] { 0, 2, 4, 6, 9, 11, 13 };
        this.helpLines = new String[] { "菜单界面:", "切换菜单:上下左右键",
                "选择菜单:确定键或", "数字键5或左软键",
                "返回上一级:右软键", "游戏界面:",
                "移动坦克:上下左右键",
                "攻击:确定键或数字5键",
                "蓄力炮:长按确定键", "使用道具:数字1键" };
        this.storyLines = new String[] { "2012年末,智能坦克中",
                "出现高智慧变异体,自",
                "称\"原祖\",原祖盘踞",
                "雪山,扬言毁灭所有非",
                "机械生物.原祖最初的",
                "驾驶者贝克受命驾驶",
                "新一代坦克\"守护者\"",
                ",穿过丛林,跨越迷城",
                ",前往雪山之巅毁灭原",
                "祖,查探原祖变异根源" };
        this.tipLines = new String[] { "利用主炮副炮和道具消",
                "灭敌人,还有注意保护自",
                "己的智能电脑不受伤害." };
        this.outroText = "2012年末,智能坦克中出现高智慧变异体,自称\u201c原祖\u201d,原祖盘踞雪山,扬言毁灭所有非机械生物.原祖最初的驾驶者贝克受命驾驶新一代坦克\u201c守护者\u201d,穿过丛林,跨越迷城,前往雪山之巅毁灭原祖,查探原祖变异的根源...";
        this.outroLines = wrapText(this.outroText, 220);
        this.outroTextY = (320 - this.outroLines.length * TankGameCanvas.font.getHeight()) / 2;
        this.outroTextColor = 0;
        this.outroFadePhase = 0;
        TankGameCanvas.font.charWidth('宽');
        TankGameCanvas.font.getHeight();
        // Full-screen mode lets the fixed 240 x 320 layout use the whole display, including the
        // soft-key area.
        this.setFullScreenMode(true);
        // Static entry points such as goToSubMenu reach the canvas through this instance.
        TankGameCanvas.instance = this;
        this.battleScene = new BattleScene();
        TankGameCanvas.selectImage = loadImage("/select.png");
        TankGameCanvas.cancelImage = loadImage("/cansel.png");
        this.loadTankImage = loadImage("/loadTank.png");
        TankGameCanvas.bgmPlayer = createPlayer("/play.mid", 0);
        this.volumeImage = null;
        this.volumeSoundImage = null;
        // State 16 needs no images, and its first paint shows the network prompt.
        this.setState((byte)16);
        // Read before the thread starts, so the first menu frame already knows whether a save
        // exists.
        TankGameCanvas.hasMainSave = checkMainSave();
        TankGameCanvas.hasAttriSave = checkAttriSave();
        new Thread(this).start();
    }
    
    /**
     * This shows the loading bar and switches to newState. setState then sees loading set and keeps
     * the state already written here. Its images are loaded by the transition thread while
     * the bar animates.
     */
    private void startTransition(final byte newState) {
        // Set before the state, so from the next frame keyPressed drops keys and paint shows the
        // bar.
        TankGameCanvas.loading = true;
        TankGameCanvas.previousState = TankGameCanvas.state;
        TankGameCanvas.state = newState;
        new TransitionThread(this).start();
    }
    
    /**
     * Draws the image at (x, y) through SpriteTransform with the given transform, clipped to the
     * image's own width and height, then restores the full clip.
     */
    public static void drawImageAt(final Graphics graphics, final Image image, final int x, final int y, final int transform) {
        graphics.setClip(x, y, image.getWidth(), image.getHeight());
        SpriteTransform.drawTransformed(graphics, image, 0, 0, image.getWidth(), image.getHeight(), x, y, transform);
        resetClip(graphics);
    }
    
    /**
     * Called every 80 ms by run. A visible Dialog takes the whole frame. Otherwise the screen is
     * blanked, a pending shake translates the drawing, and the pause message, the loading bar or
     * the current state's screen is drawn. Several screens advance their logic here, so skipped
     * frames slow fades, the bar and battle input. A NullPointerException anywhere in the frame
     * exits the application.
     */
    public final void paint(final Graphics graphics) {
        if (Dialog.active) {
            Dialog.paint(graphics);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        try {
            if (TankGameCanvas.shakeType != -1) {
                graphics.setColor(0);
                // Covers 30 px beyond every edge, so a translated frame shows black rather than
                // leftovers where it moved away.
                graphics.fillRect(-30, -30, 300, 380);
                switch (TankGameCanvas.shakeType) {
                    case 0: {
                        // Types 0 to 3 shift a single frame by 5 px and finish at once.
                        graphics.translate(0, -5);
                        TankGameCanvas.transitionDone = true;
                        break;
                    }
                    case 1: {
                        graphics.translate(0, 5);
                        TankGameCanvas.transitionDone = true;
                        break;
                    }
                    case 2: {
                        graphics.translate(-5, 0);
                        TankGameCanvas.transitionDone = true;
                        break;
                    }
                    case 3: {
                        graphics.translate(5, 0);
                        TankGameCanvas.transitionDone = true;
                        break;
                    }
                    case 4: {
                        // Jiggles use the same offset for x and y, and end after the last array
                        // entry: four frames here, six for type 5.
                        graphics.translate(this.shakeOffsetsSmall[TankGameCanvas.transitionStep], this.shakeOffsetsSmall[TankGameCanvas.transitionStep]);
                        if (++TankGameCanvas.transitionStep == this.shakeOffsetsSmall.length) {
                            TankGameCanvas.transitionStep = 0;
                            TankGameCanvas.transitionDone = true;
                        }
                        break;
                    }
                    case 5: {
                        graphics.translate(this.shakeOffsetsLarge[TankGameCanvas.transitionStep], this.shakeOffsetsLarge[TankGameCanvas.transitionStep]);
                        if (++TankGameCanvas.transitionStep == this.shakeOffsetsLarge.length) {
                            TankGameCanvas.transitionStep = 0;
                            TankGameCanvas.transitionDone = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            if (TankGameCanvas.paused) {
                clearScreen(graphics, 0);
                graphics.setColor(16235345);
                // Anchor 33 puts the first line's bottom at y 160 and anchor 17 puts the second
                // line's top there, so the two lines stack around the centre.
                graphics.drawString("游戏暂停中", 120, 160, 33);
                graphics.drawString("按任意键返回", 120, 160, 17);
            }
            else {
                graphics.setFont(TankGameCanvas.font);
                if (TankGameCanvas.loading) {
                    clearScreen(graphics, 0);
                    // The tank sprite sheet has three 34 x 28 frames side by side. The clip is a
                    // 34 px window ending at the fill's right edge, and shifting the sheet left by
                    // 34 * animFrame picks the frame.
                    graphics.setClip(TankGameCanvas.loadProgress - 34, this.progressY - 28, 34, 28);
                    graphics.drawImage(this.loadTankImage, TankGameCanvas.loadProgress - 34 - 34 * TankGameCanvas.animFrame, this.progressY - 28, 0);
                    if (++TankGameCanvas.animFrame > 2) {
                        TankGameCanvas.animFrame = 0;
                    }
                    resetClip(graphics);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, this.progressY, this.screenWidth, this.progressHeight);
                    graphics.setColor(16737288);
                    // The fill is inset 1 px top and bottom inside the 6 px track.
                    graphics.fillRect(0, this.progressY + 1, TankGameCanvas.loadProgress, this.progressHeight - 2);
                    // Before setState has loaded the images, the bar grows only one pixel per
                    // image. After that it grows 10 px per frame, so from 20 px it needs 22
                    // frames, about 1.8 s, to fill.
                    if (TankGameCanvas.loadAccelerating) {
                        TankGameCanvas.loadProgress += 10;
                    }
                    // Reaching the end ends loading, and the state's own screen is drawn from the
                    // next frame.
                    if (TankGameCanvas.loadProgress >= 240) {
                        TankGameCanvas.loadProgress = 240;
                        TankGameCanvas.loading = false;
                    }
                    graphics.setColor(16777214);
                    // The percentage uses integer division, so at 100 px it shows 41%.
                    graphics.drawString(String.valueOf(TankGameCanvas.loadProgress * 100 / 240) + "%", 120, this.progressY + this.progressHeight, 17);
                }
                else {
                    switch (TankGameCanvas.state) {
                        case 0: {
                            this.splashScreen.paint(graphics);
                            // When the splash finishes, its music flag decides musicOn. Both
                            // branches then move to state 4 under the loading bar in the same way.
                            if (!SplashScreen.running) {
                                if (SplashScreen.musicFlag) {
                                    TankGameCanvas.musicOn = true;
                                    this.startTransition((byte)4);
                                    break;
                                }
                                TankGameCanvas.musicOn = false;
                                this.startTransition((byte)4);
                            }
                            break;
                        }
                        case 1: {
                            clearScreen(graphics, 0);
                            graphics.drawImage(this.volumeImage, 120, 160, 33);
                            graphics.setColor(16235345);
                            graphics.drawString("是否开启声音", 120, 160, 17);
                            graphics.setClip(0, 311, 13, 9);
                            graphics.drawImage(this.volumeSoundImage, 0, 311, 0);
                            graphics.setClip(227, 311, 13, 9);
                            graphics.drawImage(this.volumeSoundImage, 214, 311, 0);
                            break;
                        }
                        case 2: {
                            this.drawOutro(graphics);
                            break;
                        }
                        case 3: {
                            // The more-games confirmation replaces the whole menu until it is
                            // confirmed or cancelled.
                            if (this.moreGamesConfirm) {
                                if (this.exitBgImage == null) {
                                    this.exitBgImage = loadImage("/logo/exitBg.png");
                                }
                                resetClip(graphics);
                                graphics.drawImage(this.exitBgImage, 0, 0, 20);
                                graphics.setColor(16777214);
                                graphics.drawString("浏览更多游戏", 120, 160, 33);
                                graphics.drawString("需要退出游戏", 120, 180, 33);
                                graphics.drawString("是否继续?", 120, 200, 33);
                                graphics.drawImage(TankGameCanvas.selectImage, 0, 320, 36);
                                graphics.drawImage(TankGameCanvas.cancelImage, 240, 320, 40);
                                break;
                            }
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(TankGameCanvas.readyImage, 0, 0, 20);
                            // The menu itself is drawn only when fadeOutBlack returns true.
                            // keyPressed likewise ignores menu keys while battleScene.fadedOut is
                            // set.
                            if (this.battleScene.fadeOutBlack(graphics)) {
                                drawGradientRect(graphics, 70, 90, 100, 180, 16776960, 0);
                                graphics.setColor(0);
                                for (int n15 = 0; n15 < TankGameCanvas.mainMenuItems.length; ++n15) {
                                    // Black slots as in drawSubMenu, with rows 18 px apart from y
                                    // 100.
                                    graphics.fillRect(82, 100 + n15 * 18, 76, 16);
                                }
                                for (int n16 = 0; n16 < TankGameCanvas.mainMenuItems.length; ++n16) {
                                    if (n16 == TankGameCanvas.menuIndex) {
                                        graphics.drawImage(TankGameCanvas.menuPanel2Image, 82 - TankGameCanvas.shakeOffset, 100 + n16 * 18 - TankGameCanvas.shakeOffset, 0);
                                        drawMenuIcon(graphics, 82 - TankGameCanvas.shakeOffset + 14, 100 + n16 * 18 - TankGameCanvas.shakeOffset + 2, TankGameCanvas.mainMenuItems[n16]);
                                    }
                                    else {
                                        graphics.drawImage(TankGameCanvas.menuPanel1Image, 82, 100 + n16 * 18, 0);
                                        drawMenuIconPlain(graphics, 96, 100 + n16 * 18 + 2, TankGameCanvas.mainMenuItems[n16]);
                                    }
                                }
                                // Without a main save, row 1 (y 118) is covered by menuPanel3, and
                                // keyPressed moves the cursor past it.
                                if (!TankGameCanvas.hasMainSave) {
                                    graphics.drawImage(TankGameCanvas.menuPanel3Image, 82, 118, 0);
                                }
                                if (TankGameCanvas.shakeOffset < 2) {
                                    ++TankGameCanvas.shakeOffset;
                                }
                            }
                            break;
                        }
                        case 4: {
                            clearScreen(graphics, 0);
                            // State 4 only forwards to state 16 on its first frame.
                            this.setState((byte)16);
                            break;
                        }
                        case 5: {
                            this.drawHelpPage(graphics);
                            break;
                        }
                        case 6: {
                            drawBackground(graphics);
                            drawSoftKeyRight(graphics);
                            drawGradientRect(graphics, 20, 90, 200, 220, 16776960, 0);
                            // About text, with the full scroll list and scroll bar.
                            drawScrollList(graphics, this.aboutLines, 25, 100, 190, 200);
                            graphics.setColor(0);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(16777215);
                            break;
                        }
                        case 8: {
                            // Battle input is polled here once per frame rather than in
                            // keyPressed. It reads keyState and the one-shot fields before
                            // clearInput runs at the end of paint.
                            this.battleScene.handleInput();
                            this.battleScene.paintUpgrade(graphics);
                            break;
                        }
                        case 9: {
                            drawSubMenu(graphics);
                            break;
                        }
                        case 10: {
                            this.drawMissionList(graphics);
                            break;
                        }
                        case 11: {
                            drawBackground(graphics);
                            drawGradientRect(graphics, 2, 135, 236, 51, 4815243, 3756912);
                            // askConfirm picks this prompt image, and yesNoImage sits below it.
                            graphics.drawImage(this.confirmImage, 120, 145, 17);
                            graphics.drawImage(TankGameCanvas.yesNoImage, 120, 160, 17);
                            drawSoftKeyLeft(graphics);
                            drawSoftKeyRight(graphics);
                            break;
                        }
                        case 12: {
                            this.drawEnding(graphics);
                            break;
                        }
                        case 13: {
                            this.drawLevelInfo(graphics);
                            break;
                        }
                        case 14: {
                            resetClip(graphics);
                            graphics.drawImage(TankGameCanvas.readyImage, 0, 0, 20);
                            resetClip(graphics);
                            // Blink: after the first cycle the prompt shows for 11 frames and
                            // hides for 12, about 0.9 s on and 1 s off.
                            if (TankGameCanvas.animFrame < 12) {
                                graphics.setColor(392709);
                                graphics.drawString("按任意键开始", 120, 280, 17);
                            }
                            if (TankGameCanvas.animFrame == 23) {
                                TankGameCanvas.animFrame = 0;
                            }
                            ++TankGameCanvas.animFrame;
                            break;
                        }
                        case 15: {
                            drawVolumePanel(graphics);
                            break;
                        }
                        case 16: {
                            // Dialog paints the whole frame while it is active, so this branch
                            // runs again only after the dialog closes, unless its callback has
                            // changed the state. It then starts the transition to the main menu.
                            if (this.promptShown) {
                                this.startTransition((byte)3);
                                break;
                            }
                            this.promptShown = true;
                            if (!Dialog.active) {
                                Dialog.show(promptTexts, 3, new StartCallback(this));
                            }
                            break;
                        }
                        case 99: {
                            this.splashScreen.paintOpening(graphics);
                            break;
                        }
                        case 100: {
                            this.splashScreen.paintClosing(graphics);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            // Finishes the shake only after the frame has been drawn with its last offset.
            if (TankGameCanvas.transitionDone) {
                TankGameCanvas.transitionDone = false;
                TankGameCanvas.transitionStep = 0;
                TankGameCanvas.shakeType = -1;
            }
            // Drops the one-shot key fields after every frame, so a press not acted on by
            // keyPressed or by this frame is lost.
            clearInput();
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
            System.out.println("当前状态值:" + TankGameCanvas.state);
            System.exit(-1);
        }
    }
    
    /**
     * Restarts the music after the submenu stopped it, but only if music is enabled.
     */
    private static void resumeMusicIfOn() {
        if (TankGameCanvas.musicOn) {
            playMusic();
        }
    }
    
    /**
     * Changes the screen, runs the new state's entry work and swaps images. During a transition,
     * startTransition has already set state, so only the work below runs. The swap keeps the new
     * state's images, releases all pending states' images when entering 3 or 8, loads the new
     * state's images and clears the recycle table. Entering 3 after 13, for example, keeps
     * readytoplay1, releases it with 13's images, then takes it back from the recycle table
     * without rereading it.
     */
    public final synchronized void setState(final byte newState) {
        if (!TankGameCanvas.loading) {
            TankGameCanvas.previousState = TankGameCanvas.state;
            TankGameCanvas.state = newState;
        }
        // Held directions do not carry over into the new screen.
        TankGameCanvas.keyState = 0;
        boolean releaseOld = false;
        switch (TankGameCanvas.state) {
            case 3: {
                // Back on the main menu, no mission cursor is remembered and the map tiles are
                // dropped. releaseOld frees every image loaded since the last release.
                TankGameCanvas.savedMission = 0;
                if (TankGameCanvas.musicOn) {
                    playMusic();
                }
                GameMap.tiles = null;
                GameMap.buff = null;
                releaseOld = true;
                break;
            }
            case 5: {
                // Help opens on the first tab, scrolled to the top. The entry lists are built only
                // on the first visit and kept after that.
                this.tabIndex = 0;
                this.tabScroll = 0;
                TankGameCanvas.scrollOffset = 0;
                TankGameCanvas.shakeOffset = 0;
                if (this.levelEntries == null) {
                    for (int i = 0; i < 14; ++i) {
                        int found = -1;
                        // Linear search of levelIds for row i. Row 7 is found at position 2, for
                        // example, while row 5 is not found and gets -1.
                        for (int k = 0; k < this.levelIds.length; ++k) {
                            if (this.levelIds[k] == i) {
                                found = k;
                                break;
                            }
                        }
                        this.levelSlot = found;
                        if (this.levelSlot != -1) {
                            this.levelBuilder.addElement(new LevelEntry(this, this.levelSlot, i));
                        }
                        else {
                            this.levelBuilder.addElement(new LevelEntry(this, -1, i));
                        }
                    }
                    this.levelEntries = new LevelEntry[this.levelBuilder.size()];
                    this.levelBuilder.copyInto(this.levelEntries);
                    // The builder is dropped after use, and a non-null levelEntries keeps this
                    // block from running again.
                    this.levelBuilder = null;
                }
                if (this.slotEntries == null) {
                    for (int j = 0; j < 15; ++j) {
                        int found = -1;
                        for (int k = 0; k < this.slotIds.length; ++k) {
                            if (this.slotIds[k] == j) {
                                found = k;
                                break;
                            }
                        }
                        this.levelSlot = found;
                        if (this.levelSlot != -1) {
                            this.slotBuilder.addElement(new SlotEntry(this, this.levelSlot, j));
                        }
                        else {
                            this.slotBuilder.addElement(new SlotEntry(this, -1, j));
                        }
                    }
                    this.slotEntries = new SlotEntry[this.slotBuilder.size()];
                    this.slotBuilder.copyInto(this.slotEntries);
                    this.slotBuilder = null;
                }
                break;
            }
            case 6: {
                TankGameCanvas.scrollOffset = 0;
                break;
            }
            case 7: {
                // State 7 quits the application at once.
                quitGame();
                break;
            }
            case 8: {
                TankGameCanvas.keyState = 0;
                // Entering battle resets the level and loads its tile images before the image
                // swap. releaseOld then frees the menu images.
                this.battleScene.resetLevel();
                this.battleScene.map.loadTileImages();
                releaseOld = true;
                break;
            }
            case 9: {
                TankGameCanvas.menuIndex = 0;
                TankGameCanvas.shakeOffset = 0;
                if (TankGameCanvas.musicOn) {
                    // Music pauses while the submenu is open; resumeMusicIfOn restarts it when
                    // play resumes.
                    stopMusic();
                }
                clearInput();
                break;
            }
            case 10: {
                TankGameCanvas.shakeOffset = 0;
                // Re-entering the list after a mission puts the cursor back on that mission.
                if (TankGameCanvas.savedMission != 0) {
                    this.missionIndex = TankGameCanvas.savedMission;
                    break;
                }
                // A finished level opens at mission 0. Otherwise the cursor starts on the first
                // unfinished mission, which is levelProgress for this level.
                if (TankGameCanvas.levelCleared[TankGameCanvas.currentLevel]) {
                    this.missionIndex = 0;
                    break;
                }
                this.missionIndex = TankGameCanvas.levelProgress[TankGameCanvas.currentLevel];
                break;
            }
            case 12: {
                // The ending always fades in from black.
                this.textColor = 0;
                this.fadePhase = 0;
                break;
            }
            case 13: {
                // Level info always starts on level 0 and frees the map tile images.
                TankGameCanvas.currentLevel = 0;
                GameMap.releaseTileImages();
                break;
            }
            default: {
                break;
            }
        }
        if (!this.switching) {
            this.switching = true;
            System.out.println("状态切换为:" + newState);
            // The bar restarts at 0 and grows one pixel per loaded image while loading.
            setLoadProgress(0, false);
            // Keeps first, while the previous screen's images are still current. This also sets
            // the fields to null until the load below.
            this.loadStateImages(newState, (byte)0);
            // Release must come before the load. Releasing sets the old states' fields to null,
            // and a field shared with the new state is restored only because the load runs after
            // it.
            if (releaseOld) {
                for (int i = 0; i < this.pendingStates.size(); ++i) {
                    this.loadStateImages(((Byte)this.pendingStates.elementAt(i)).byteValue(), (byte)2);
                }
                this.pendingStates.removeAllElements();
            }
            this.loadStateImages(newState, (byte)1);
            // Anything still in the recycle table is dropped here, including reused arrays that
            // loadImageArray leaves behind.
            TankGameCanvas.imageRecycle.clear();
            // Recorded so that a later entry to 3 or 8 can release this state's images.
            this.pendingStates.addElement(new Byte(newState));
            // Hands the bar its current position and switches it to 10 px steps.
            setLoadProgress(TankGameCanvas.loadProgress, true);
            System.gc();
            this.switching = false;
        }
    }
    
    private static void setLoadProgress(final int loadProgress, final boolean loadAccelerating) {
        TankGameCanvas.loadProgress = loadProgress;
        TankGameCanvas.loadAccelerating = loadAccelerating;
    }
    
    protected final void keyPressed(final int keyCode) {
        // Key code -10 is ignored entirely.
        if (keyCode == -10) {
            return;
        }
        // While paused, any key only resumes the game and the music.
        if (TankGameCanvas.paused) {
            TankGameCanvas.paused = false;
            if (TankGameCanvas.musicOn) {
                playMusic();
            }
            return;
        }
        if (TankGameCanvas.loading) {
            return;
        }
        TankGameCanvas.keyCode = keyCode;
        // An open Dialog receives the raw key code, and nothing else sees the press.
        if (Dialog.active) {
            Dialog.handleKey(TankGameCanvas.keyCode);
            return;
        }
        try {
            // Maps the key to a MIDP game action and records held directions. getGameAction can
            // throw IllegalArgumentException for unknown codes; this is caught so the state
            // handling below still runs.
            switch (TankGameCanvas.gameAction = this.getGameAction(keyCode)) {
                case 1: {
                    TankGameCanvas.keyState |= 0x1;
                    break;
                }
                case 2: {
                    TankGameCanvas.keyState |= 0x4;
                    break;
                }
                case 5: {
                    TankGameCanvas.keyState |= 0x8;
                    break;
                }
                case 6: {
                    TankGameCanvas.keyState |= 0x2;
                    break;
                }
                case 8: {
                    TankGameCanvas.keyState |= 0x10;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (TankGameCanvas.state) {
            case 0: {
                return;
            }
            case 1: {
                // The left soft key or fire turns music on, and the right soft key turns it off.
                // Either way the game moves on to state 4 under the loading bar.
                if (isSoftLeft() || isFireAction()) {
                    TankGameCanvas.musicOn = true;
                    this.startTransition((byte)4);
                }
                if (isSoftRight()) {
                    TankGameCanvas.musicOn = false;
                    this.startTransition((byte)4);
                }
                return;
            }
            case 2: {
                // The pound key leaves this screen for the main menu and restarts the shared frame
                // counter.
                if (isPoundKey()) {
                    this.setState((byte)3);
                    TankGameCanvas.animFrame = 0;
                }
                return;
            }
            case 3: {
                // Menu keys are ignored while the battle scene reports fadedOut.
                if (!this.battleScene.fadedOut) {
                    switch (TankGameCanvas.gameAction) {
                        case 1: {
                            TankGameCanvas.shakeOffset = 0;
                            // Moving up skips row 1 when there is no main save, then wraps. From
                            // row 2 the cursor lands on 0, and from 0 it wraps to the last row, 8.
                            if (--TankGameCanvas.menuIndex == 1 && !TankGameCanvas.hasMainSave) {
                                --TankGameCanvas.menuIndex;
                            }
                            if (TankGameCanvas.menuIndex < 0) {
                                TankGameCanvas.menuIndex = TankGameCanvas.mainMenuItems.length - 1;
                            }
                            break;
                        }
                        case 6: {
                            TankGameCanvas.shakeOffset = 0;
                            // Moving down skips row 1 the same way and wraps from the last row to
                            // 0.
                            if (++TankGameCanvas.menuIndex == 1 && !TankGameCanvas.hasMainSave) {
                                ++TankGameCanvas.menuIndex;
                            }
                            if (TankGameCanvas.menuIndex > TankGameCanvas.mainMenuItems.length - 1) {
                                TankGameCanvas.menuIndex = 0;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (!isSoftLeft() && !isFireAction()) {
                        // The right soft key matters only on the more-games row, where it cancels
                        // the confirmation and frees its background.
                        if (isSoftRight()) {
                            switch (TankGameCanvas.mainMenuItems[TankGameCanvas.menuIndex]) {
                                case 10: {
                                    if (this.moreGamesConfirm) {
                                        this.moreGamesConfirm = false;
                                        this.exitBgImage = null;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        switch (TankGameCanvas.mainMenuItems[TankGameCanvas.menuIndex]) {
                            case 0: {
                                // Row value 0 asks before overwriting an existing save; without a
                                // save it goes straight to level info.
                                if (TankGameCanvas.hasMainSave) {
                                    this.askConfirm(1);
                                    break;
                                }
                                this.setState((byte)13);
                                break;
                            }
                            case 1: {
                                // Row value 1 loads progress and, if present, upgrades before
                                // opening level info. Load failures are only logged.
                                loadMain();
                                if (TankGameCanvas.hasAttriSave) {
                                    loadAttri();
                                }
                                this.setState((byte)13);
                                break;
                            }
                            case 2: {
                                // Help and volume return to the main menu through stateStack.
                                TankGameCanvas.stateStack.push(new Integer(3));
                                this.setState((byte)5);
                                break;
                            }
                            case 3: {
                                this.setState((byte)6);
                                break;
                            }
                            case 4: {
                                // In state 99, paint hands the frame to splashScreen.paintOpening.
                                this.setState((byte)99);
                                clearInput();
                                return;
                            }
                            case 7: {
                                TankGameCanvas.stateStack.push(new Integer(3));
                                this.setState((byte)15);
                                break;
                            }
                            case 8: {
                                openCommunity();
                                clearInput();
                                break;
                            }
                            case 9: {
                                openRanking();
                                clearInput();
                                break;
                            }
                            case 10: {
                                // Second confirm: asks the platform to open the games page, then
                                // quits. A failed request is ignored, and the game still quits.
                                if (this.moreGamesConfirm) {
                                    try {
                                        TankGameCanvas.quitRequested = true;
                                        ((MIDlet)GameMIDlet.midlet).platformRequest("http://portal.example/go/games");
                                    }
                                    catch (Exception ex2) {}
                                    quitGame();
                                    break;
                                }
                                // The first confirm only shows the warning screen.
                                this.moreGamesConfirm = true;
                                break;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                // Any key in state 4 goes to the network prompt and starts music if it is enabled.
                this.setState((byte)16);
                if (TankGameCanvas.musicOn) {
                    setMusic(true);
                }
                System.gc();
                return;
            }
            case 5: {
                // Left and right change the tab and keep the three-tab window around it. At tab 2
                // with window start 0, right gives tab 3 and start 1; left from tab 0 wraps to tab
                // 4 with start 2.
                if (isLeftAction()) {
                    TankGameCanvas.shakeOffset = 0;
                    TankGameCanvas.scrollOffset = 0;
                    --this.tabIndex;
                    if (this.tabIndex < this.tabScroll) {
                        --this.tabScroll;
                    }
                    if (this.tabIndex < 0) {
                        this.tabIndex = 4;
                        this.tabScroll = 2;
                    }
                }
                else if (isRightAction()) {
                    TankGameCanvas.shakeOffset = 0;
                    TankGameCanvas.scrollOffset = 0;
                    ++this.tabIndex;
                    if (this.tabIndex - this.tabScroll > 2) {
                        this.tabScroll = this.tabIndex - 2;
                    }
                    if (this.tabIndex > 4) {
                        this.tabIndex = 0;
                        this.tabScroll = 0;
                    }
                }
                else if (isUpHeld()) {
                    scrollUp();
                }
                else if (isDownAction()) {
                    scrollDown();
                }
                // Returns to whichever screen pushed itself before entering help.
                if (isSoftRight()) {
                    TankGameCanvas.animFrame = 0;
                    this.setState(((Integer)TankGameCanvas.stateStack.pop()).byteValue());
                }
                return;
            }
            case 6: {
                if (isUpAction()) {
                    scrollUp();
                }
                else if (isDownAction()) {
                    scrollDown();
                }
                if (isSoftRight()) {
                    this.setState((byte)3);
                }
                return;
            }
            case 9: {
                // Same up/down wrapping as the main menu, with no skipped row.
                switch (TankGameCanvas.gameAction) {
                    case 1: {
                        TankGameCanvas.shakeOffset = 0;
                        if (--TankGameCanvas.menuIndex < 0) {
                            TankGameCanvas.menuIndex = TankGameCanvas.subMenuItems.length - 1;
                        }
                        break;
                    }
                    case 6: {
                        TankGameCanvas.shakeOffset = 0;
                        if (++TankGameCanvas.menuIndex > TankGameCanvas.subMenuItems.length - 1) {
                            TankGameCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (!isSoftLeft() && !isFireAction()) {
                    // The right soft key resumes play by writing state 8 directly, so the battle
                    // is not reset and no images are swapped. The player's key flags are cleared
                    // so no movement carries over.
                    if (isSoftRight()) {
                        BattleScene.playerManager.keyFlags = 0;
                        TankGameCanvas.menuIndex = 0;
                        TankGameCanvas.state = 8;
                        resumeMusicIfOn();
                        clearInput();
                    }
                }
                else {
                    switch (TankGameCanvas.subMenuItems[TankGameCanvas.menuIndex]) {
                        // Help opened from the pause submenu returns here through stateStack.
                        case 2: {
                            TankGameCanvas.stateStack.push(new Integer(9));
                            this.setState((byte)5);
                            break;
                        }
                        case 4: {
                            // Confirmation 3 quits the application on yes.
                            this.askConfirm(3);
                            return;
                        }
                        case 5: {
                            BattleScene.playerManager.keyFlags = 0;
                            // Resume row: unless the pending action is 1, the player is marked not
                            // started before play resumes.
                            if (BattleScene.pendingAction != 1) {
                                BattleScene.playerManager.started = false;
                            }
                            TankGameCanvas.state = 8;
                            resumeMusicIfOn();
                            clearInput();
                            TankGameCanvas.keyState = 0;
                            break;
                        }
                        case 6: {
                            // Confirmation 2 returns to the main menu on yes.
                            this.askConfirm(2);
                            break;
                        }
                        case 7: {
                            TankGameCanvas.stateStack.push(new Integer(9));
                            this.setState((byte)15);
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                }
                return;
            }
            case 10: {
                // Up and down stay within the unlocked missions. A level with progress 2 offers
                // missions 0, 1 and 2 and wraps between 0 and 2.
                if (isUpAction()) {
                    --this.missionIndex;
                    if (this.missionIndex < 0) {
                        // The cursor wraps only over missions already unlocked in this level, from
                        // 0 up to levelProgress.
                        this.missionIndex = TankGameCanvas.levelProgress[TankGameCanvas.currentLevel];
                    }
                    TankGameCanvas.shakeOffset = 0;
                    break;
                }
                if (isDownAction()) {
                    ++this.missionIndex;
                    if (this.missionIndex > TankGameCanvas.levelProgress[TankGameCanvas.currentLevel]) {
                        this.missionIndex = 0;
                    }
                    TankGameCanvas.shakeOffset = 0;
                    break;
                }
                if (!isFireAction() && !isSoftLeft()) {
                    if (isSoftRight()) {
                        // Leaving the list forgets the cursor.
                        TankGameCanvas.savedMission = 0;
                        this.setState((byte)13);
                    }
                    return;
                }
                // Starting a mission remembers the cursor and sets the flat mission number: level
                // 2, mission 3 gives 2 * 7 + 3 = 17.
                TankGameCanvas.savedMission = this.missionIndex;
                BattleScene.levelIndex = TankGameCanvas.currentLevel * TankGameCanvas.missionCount + this.missionIndex;
                this.startTransition((byte)8);
                break;
            }
            case 11: {
                if (!isFireAction() && !isSoftLeft()) {
                    if (isSoftRight()) {
                        // No returns to the screen that was active before askConfirm called
                        // setState(11).
                        this.setState(TankGameCanvas.previousState);
                    }
                    return;
                }
                // Choices 0 and 3 quit, 1 deletes the save and opens level info with mission 0,
                // and 2 goes to the main menu with its first row selected.
                if (this.cursorChoice != 0 && this.cursorChoice != 3) {
                    if (this.cursorChoice == 1) {
                        this.missionIndex = 0;
                        resetSave();
                        this.setState((byte)13);
                        break;
                    }
                    TankGameCanvas.menuIndex = 0;
                    this.setState((byte)3);
                    break;
                }
                this.setState((byte)7);
                break;
            }
            case 12: {
                // The pound key leaves the ending for the mission list.
                if (isPoundKey()) {
                    this.setState((byte)10);
                }
                return;
            }
            case 13: {
                if (isLeftAction()) {
                    if (TankGameCanvas.currentLevel > 0) {
                        --TankGameCanvas.currentLevel;
                        break;
                    }
                }
                else if (isRightAction()) {
                    // Moving right needs the current level cleared, so levels unlock in order up
                    // to level 3.
                    if (TankGameCanvas.currentLevel < 3 && TankGameCanvas.levelCleared[TankGameCanvas.currentLevel]) {
                        ++TankGameCanvas.currentLevel;
                        break;
                    }
                }
                else {
                    if (isFireAction() || isSoftLeft()) {
                        this.setState((byte)10);
                        break;
                    }
                    if (isSoftRight()) {
                        this.setState((byte)3);
                    }
                }
                return;
            }
            case 14: {
                // A press with a nonzero key code opens the main menu on row 1 when a save exists,
                // otherwise on row 0.
                if (TankGameCanvas.keyCode != 0) {
                    if (TankGameCanvas.hasMainSave) {
                        TankGameCanvas.menuIndex = 1;
                    }
                    else {
                        TankGameCanvas.menuIndex = 0;
                    }
                    this.setState((byte)3);
                    if (TankGameCanvas.musicOn) {
                        setMusic(true);
                    }
                    System.gc();
                }
                return;
            }
            case 15: {
                // Left turns music on and right turns it off; each acts only when it changes the
                // setting.
                if (isLeftAction() && !TankGameCanvas.musicOn) {
                    setMusic(true);
                }
                if (isRightAction() && TankGameCanvas.musicOn) {
                    setMusic(false);
                }
                if (isSoftRight()) {
                    // Returns to the screen that pushed itself before opening volume.
                    this.setState(((Integer)TankGameCanvas.stateStack.pop()).byteValue());
                }
                break;
            }
            case 16: {
                return;
            }
            case 17: {
                return;
            }
            case 18: {
                return;
            }
            case 19:
            case 20: {
                return;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Flips back the bit that keyPressed set for this action, and does nothing when no bit is
     * held. Releasing fire also leaves a one-shot release flag for the battle code.
     */
    protected final void keyReleased(final int keyCode) {
        if (TankGameCanvas.keyState == 0) {
            return;
        }
        switch (this.getGameAction(keyCode)) {
            case 1: {
                TankGameCanvas.keyState ^= 0x1;
                return;
            }
            case 2: {
                TankGameCanvas.keyState ^= 0x4;
                return;
            }
            case 5: {
                TankGameCanvas.keyState ^= 0x8;
                return;
            }
            case 6: {
                TankGameCanvas.keyState ^= 0x2;
                return;
            }
            case 8: {
                TankGameCanvas.keyState ^= 0x10;
                TankGameCanvas.releasedAction = 16;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the ending text and ticker. The text fades from black to white in steps of 3 per
     * channel, then back out. Each half takes 85 frames, about 6.8 s at 80 ms, and the end opens
     * the mission list.
     */
    private void drawEnding(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.setColor(this.textColor);
        for (int i = 0; i < this.endingLines.length; ++i) {
            graphics.drawString(this.endingLines[i], 5, this.textY + i * TankGameCanvas.font.getHeight(), 0);
        }
        drawTicker(graphics);
        if (this.fadePhase == 0) {
            this.textColor = brightenColor(this.textColor, 3);
            // brightenColor signals white with -1. Storing 16777215 here keeps the value a plain
            // RGB for darkenColor.
            if (this.textColor == -1) {
                this.fadePhase = 1;
                this.textColor = 16777215;
                return;
            }
        }
        else {
            this.textColor = darkenColor(this.textColor, 3);
            // -1 from darkenColor means black; resetting to 0 readies the next fade-in.
            if (this.textColor == -1) {
                this.textColor = 0;
                this.setState((byte)10);
            }
        }
    }
    
    /**
     * With AppController.loading set, the community home opens at once. Otherwise the network
     * prompt is shown, if no dialog is already open, with ConfirmKeyHandler as its callback.
     */
    private static void openCommunity() {
        if (AppController.loading) {
            AppController.showCommunityHome(GameMIDlet.midlet);
            return;
        }
        if (!Dialog.active) {
            Dialog.show(promptTexts, 3, new ConfirmKeyHandler());
        }
    }
    
    /**
     * Same as openCommunity, but for the ranking page and with CancelKeyHandler.
     */
    private static void openRanking() {
        if (AppController.loading) {
            AppController.showCommunityRanking(GameMIDlet.midlet);
            return;
        }
        if (!Dialog.active) {
            Dialog.show(promptTexts, 3, new CancelKeyHandler());
        }
    }
    
    /**
     * Static entry point for other classes. It calls setState on the single canvas, so the
     * constructor must have run first.
     */
    public static void goToSubMenu() {
        TankGameCanvas.instance.setState((byte)9);
    }
    
    public static void goToMissionSelect() {
        TankGameCanvas.instance.setState((byte)10);
    }
    
    public static void goToLevelInfo() {
        TankGameCanvas.instance.setState((byte)13);
    }
    
    /**
     * True only when all four flags are set.
     */
    public static boolean allLevelsCleared() {
        for (int i = 0; i < TankGameCanvas.levelCleared.length; ++i) {
            if (!TankGameCanvas.levelCleared[i]) {
                return false;
            }
        }
        return true;
    }
    
    public static void goToEnding() {
        TankGameCanvas.instance.setState((byte)12);
    }
    
    /**
     * Level info shows title rows with the number, name and aim frames of currentLevel and a
     * cleared or not-cleared mark. Below them is a row of four level icons, with a frame drawn 2
     * px outside the selected one (11 + level * 54 around 13 + level * 54).
     */
    private void drawLevelInfo(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(TankGameCanvas.readyImage, 0, 0, 20);
        drawSoftKeyLeft(graphics);
        drawSoftKeyRight(graphics);
        drawGradientRect(graphics, 20, 85, 200, 180, 16776960, 0);
        graphics.drawImage(TankGameCanvas.registerImage, 32, 90, 0);
        graphics.drawImage(this.startMissionImage, 120, 138, 3);
        for (int i = 0; i < 4; ++i) {
            graphics.setColor(0);
            graphics.drawLine(39, 186 + i * 18, 200, 186 + i * 18);
            graphics.setColor(4809072);
            graphics.drawLine(39, 187 + i * 18, 200, 187 + i * 18);
        }
        graphics.drawImage(this.bigTitleImages[0], 40, 190, 0);
        graphics.drawImage(this.bigTitleImages[1], 40, 190 + 18, 0);
        graphics.drawImage(this.bigTitleImages[2], 40, 190 + 36, 0);
        graphics.drawImage(this.colonImage, 71, 190, 0);
        graphics.drawImage(this.colonImage, 64, 190 + 18, 0);
        graphics.drawImage(this.colonImage, 75, 190 + 36, 0);
        // Frame indices 0 to 3 follow currentLevel directly.
        graphics.drawImage(this.bigNumberImages[TankGameCanvas.currentLevel], 64, 190, 0);
        graphics.drawImage(this.bigNameImages[TankGameCanvas.currentLevel], 64 + 18, 190, 0);
        graphics.drawImage(this.bigAimImages[TankGameCanvas.currentLevel], 75, 190 + 18, 0);
        graphics.drawImage(TankGameCanvas.levelCleared[TankGameCanvas.currentLevel] ? this.overImage : this.unOverImage, 85, 226, 0);
        graphics.setClip(0, 0, 240, 257);
        drawGradientRect(graphics, 3, 257, 234, 51, 4815243, 3756912);
        for (int i = 0; i < 4; ++i) {
            graphics.drawImage(TankGameCanvas.chooseImages[i], 13 + i * 54, 261, 0);
        }
        graphics.drawImage(TankGameCanvas.chooseRectImage, 11 + TankGameCanvas.currentLevel * 54, 259, 0);
    }
    
    /**
     * Mission list for currentLevel: a header with the level number, name and cleared mark, then
     * missionCount rows 18 px apart. Each row has a label, a two-digit number, a state sign and a
     * title. The cursor frame is drawn at 114 + 18 * missionIndex, one pixel above its row.
     */
    private void drawMissionList(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(TankGameCanvas.readyImage, 0, 0, 20);
        drawSoftKeyLeft(graphics);
        drawSoftKeyRight(graphics);
        drawGradientRect(graphics, 20, 75, 200, 210, 16776960, 0);
        graphics.drawImage(TankGameCanvas.registerImage, 32, 78, 0);
        for (int i = 0; i < 11; ++i) {
            graphics.setColor(0);
            graphics.drawLine(39, 93 + i * 18, 200, 93 + i * 18);
            graphics.setColor(4809072);
            graphics.drawLine(39, 94 + i * 18, 200, 94 + i * 18);
        }
        graphics.drawImage(TankGameCanvas.updateIndexSelectedImage, 240 / 2, 114 + 18 * this.missionIndex, 17);
        graphics.drawImage(TankGameCanvas.updateIndexImage, 240 / 2 - TankGameCanvas.shakeOffset, 114 + 18 * this.missionIndex - TankGameCanvas.shakeOffset, 17);
        graphics.drawImage(this.bigTitleImages[0], 39, 97, 0);
        graphics.drawImage(this.bigNumberImages[TankGameCanvas.currentLevel], 63, 97, 0);
        graphics.drawImage(this.bigNameImages[TankGameCanvas.currentLevel], 63 + 21, 97, 0);
        graphics.drawImage(this.bigTitleImages[2], 39 + 102, 97, 0);
        graphics.drawImage(TankGameCanvas.levelCleared[TankGameCanvas.currentLevel] ? this.overImage : this.unOverImage, 180, 97, 0);
        for (int mission = 0; mission < TankGameCanvas.missionCount; ++mission) {
            int x = 39;
            int y = 115 + mission * 18;
            final boolean selected = mission == this.missionIndex;
            if (selected) {
                x -= TankGameCanvas.shakeOffset;
                y -= TankGameCanvas.shakeOffset;
            }
            // missionImageL holds two 23 px halves: the left one for the selected row, and the
            // right one, shifted in, for the others.
            graphics.setClip(x, y, 23, 11);
            if (selected) {
                graphics.drawImage(this.missionImageL, x, y, 0);
            }
            else {
                graphics.drawImage(this.missionImageL, x - 23, y, 0);
            }
            // Mission numbers are shown from 1 with a leading zero, from 01 to 07.
            drawBigNumber(graphics, x + 29, y, mission + 1, true);
            // 0: finished, 1: current, 2: locked
            int signState;
            if (TankGameCanvas.levelCleared[TankGameCanvas.currentLevel]) {
                signState = 0;
            }
            else if (mission < TankGameCanvas.levelProgress[TankGameCanvas.currentLevel]) {
                signState = 0;
            }
            else if (mission == TankGameCanvas.levelProgress[TankGameCanvas.currentLevel]) {
                signState = 1;
            }
            else {
                signState = 2;
            }
            // missionSignImage stacks 11 px frames vertically, and shifting it up by signState *
            // 11 picks finished, current or locked.
            graphics.setClip(x + 140, y, 11, 11);
            graphics.drawImage(this.missionSignImage, x + 140, y - signState * 11, 0);
            resetClip(graphics);
            graphics.setClip(x + 55, y, 71, 11);
            // Titles are 71 px halves of each missionName frame. Locked rows show askImage
            // instead, unless the row is selected.
            if (selected) {
                graphics.drawImage(this.missionNameImages[TankGameCanvas.currentLevel * TankGameCanvas.missionCount + mission], x + 55, y, 0);
            }
            else if (signState == 2) {
                graphics.drawImage(this.askImage, x + 55, y, 0);
            }
            else {
                // For level 1, mission 2, the title index is 1 * 7 + 2 = 9.
                graphics.drawImage(this.missionNameImages[TankGameCanvas.currentLevel * TankGameCanvas.missionCount + mission], x + 55 - 71, y, 0);
            }
            if (selected && TankGameCanvas.shakeOffset < 2) {
                ++TankGameCanvas.shakeOffset;
            }
        }
    }
    
    /**
     * Opens the confirmation screen and picks its prompt. setState runs first because its image
     * swap sets the askExit, askDel and askQuit fields to null and then reloads them. Choosing
     * confirmImage before it would use the value from before the reload, which is null on the
     * first visit.
     */
    private void askConfirm(final int cursorChoice) {
        this.setState((byte)11);
        this.cursorChoice = (byte)cursorChoice;
        switch (this.cursorChoice) {
            case 0: {
                this.confirmImage = this.askExitImage;
                return;
            }
            case 1: {
                this.confirmImage = this.askDelImage;
                return;
            }
            case 2: {
                this.confirmImage = this.askQuitImage;
                return;
            }
            case 3: {
                this.confirmImage = this.askExitImage;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Volume screen. The marker sits at x 88 while music is on and at x 129 while it is off,
     * clipped to 12 x 7.
     */
    private static void drawVolumePanel(final Graphics graphics) {
        drawBackground(graphics);
        drawSoftKeyRight(graphics);
        drawGradientRect(graphics, 20, 90, 200, 160, 16776960, 0);
        graphics.drawImage(TankGameCanvas.registerImage, 32, 97, 0);
        graphics.drawImage(TankGameCanvas.volumePanelImage, 61, 151, 0);
        if (TankGameCanvas.musicOn) {
            graphics.setClip(88, 170, 12, 7);
            graphics.drawImage(TankGameCanvas.updateRectImage, 88, 170, 0);
        }
        else {
            graphics.setClip(129, 170, 12, 7);
            graphics.drawImage(TankGameCanvas.updateRectImage, 129, 170, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws a page of plain lines from y 140, spaced by the font height + 2, with a scroll bar
     * when there are more lines than fit.
     */
    private static void drawTextPage(final Graphics graphics, final String[] scrollList, final int lineCount, final int x, final int y, final int height) {
        // Calculate how many lines fit in the page
        final int n8 = 162 / (graphics.getFont().getHeight() + 2);
        final int n9 = n8 > lineCount ? lineCount : n8;
        TankGameCanvas.scrollMax = lineCount > n8 ? lineCount - n8 : 0;
        graphics.setClip(25, 140, 240, 162);
        for (int i = 0; i < n9; ++i) {
            // Lines start at scrollOffset, which scrollDown keeps at or below scrollMax, so the
            // index stays inside the array.
            graphics.drawString(scrollList[i + TankGameCanvas.scrollOffset], 25, 140 + i * (graphics.getFont().getHeight() + 2), 0);
        }
        // The scroll bar thumb is 162 / (scrollMax + 1) px, and the track is that times scrollMax
        // + 1, at most 162. With 13 lines and 10 per page, scrollMax 3 gives a 40 px thumb on a
        // 160 px track, and offset 2 puts the thumb at y 220.
        final int n15 = 162 / (TankGameCanvas.scrollMax + 1);
        final int n16 = n15 * (TankGameCanvas.scrollMax + 1);
        final int n17 = 140 + TankGameCanvas.scrollOffset * n15;
        if (TankGameCanvas.scrollMax == 0) {
            return;
        }
        resetClip(graphics);
        // The arrow image sits above the track, and the same image is drawn with transform 16384
        // just below it.
        graphics.drawImage(TankGameCanvas.sjImage, 219, 134, 0);
        drawImageAt(graphics, TankGameCanvas.sjImage, 219, n16 + 140 + 1, 16384);
        graphics.setColor(9803157);
        graphics.fillRect(220, 140, 4, n16 - 1);
        graphics.setColor(4815243);
        graphics.fillRect(220, n17, 4, n15 - 1);
        graphics.setColor(0);
        graphics.drawRect(220, 140, 4, n16 - 1);
    }
    
    /**
     * Help screen: five tabs shown three at a time, with the selected tab lifted and blinking
     * arrows, then the page for the tab. Tabs 0 to 2 are text pages. Tabs 3 and 4 list the entries
     * built in setState, with optional icons. Every page recomputes scrollMax each frame for the
     * scroll keys.
     */
    private void drawHelpPage(final Graphics graphics) {
        drawBackground(graphics);
        drawGradientRect(graphics, 10, 90, 220, 220, 16776960, 0);
        graphics.drawImage(TankGameCanvas.registerImage, 32, 97, 0);
        for (int i = 0; i < 2; ++i) {
            graphics.setColor(0);
            graphics.drawLine(39, 112 + i * 18, 200, 112 + i * 18);
            graphics.setColor(4809072);
            graphics.drawLine(39, 113 + i * 18, 200, 113 + i * 18);
        }
        // Cursor frame under the selected visible tab, 49 px per tab position.
        graphics.drawImage(TankGameCanvas.helpIndexSelectedImage, 48 + (this.tabIndex - this.tabScroll) * 49, 115, 0);
        graphics.drawImage(TankGameCanvas.helpIndexImage, 48 + (this.tabIndex - this.tabScroll) * 49 - TankGameCanvas.shakeOffset, 115 - TankGameCanvas.shakeOffset, 0);
        graphics.setColor(65535);
        // The arrows alternate every 5 frames between their normal place and 3 px further out.
        if (++TankGameCanvas.animFrame == 10) {
            TankGameCanvas.animFrame = 0;
        }
        if (TankGameCanvas.animFrame < 5) {
            graphics.fillTriangle(40, 118, 40, 124, 37, 121);
            graphics.fillTriangle(200, 118, 200, 124, 203, 121);
        }
        else if (TankGameCanvas.animFrame >= 5 && TankGameCanvas.animFrame < 10) {
            graphics.fillTriangle(40 - 3, 118, 40 - 3, 124, 37 - 3, 121);
            graphics.fillTriangle(200 + 3, 118, 200 + 3, 124, 203 + 3, 121);
        }
        for (int n = 0; n < 3; ++n) {
            // helpTitleImage stacks the tab titles in 11 px rows, each in two 23 px halves. The
            // selected tab shows the left half, lifted by shakeOffset; the others show the right
            // half.
            if (n + this.tabScroll == this.tabIndex) {
                graphics.setClip(60 + n * 49 - TankGameCanvas.shakeOffset, 116 - TankGameCanvas.shakeOffset, 23, 11);
                graphics.drawImage(TankGameCanvas.helpTitleImage, 60 + n * 49 - TankGameCanvas.shakeOffset, 116 - (n + this.tabScroll) * 11 - TankGameCanvas.shakeOffset, 0);
            }
            else {
                graphics.setClip(60 + n * 49, 116, 23, 11);
                graphics.drawImage(TankGameCanvas.helpTitleImage, 60 + n * 49 - 23, 116 - (n + this.tabScroll) * 11, 0);
            }
        }
        if (TankGameCanvas.shakeOffset < 2) {
            ++TankGameCanvas.shakeOffset;
        }
        resetClip(graphics);
        if (this.tabIndex == 0) {
            drawTextPage(graphics, this.storyLines, this.storyLines.length, 25, 140, 162);
        }
        else if (this.tabIndex == 1) {
            drawTextPage(graphics, this.tipLines, this.tipLines.length, 25, 140, 162);
        }
        else if (this.tabIndex == 2) {
            drawTextPage(graphics, this.helpLines, this.helpLines.length, 25, 140, 162);
        }
        else if (this.tabIndex == 3) {
            final LevelEntry[] entries = this.levelEntries;
            // This list spaces rows by the plain font height, unlike the text pages and tab 4,
            // which add 2 px.
            final int perPage = 162 / graphics.getFont().getHeight();
            final int n7 = perPage > entries.length ? entries.length : perPage;
            TankGameCanvas.scrollMax = entries.length > perPage ? entries.length - perPage : 0;
            for (int j = 0; j < n7; ++j) {
                final LevelEntry levelEntry = entries[j + TankGameCanvas.scrollOffset];
                final int n9 = 140 + j * graphics.getFont().getHeight();
                final int n10 = 25;
                // Entries with an icon draw it first and indent their label by 17 px.
                if (levelEntry.iconIndex != -1) {
                    ArmsSignIcon.drawSign(graphics, n10, n9 - 1, levelEntry.iconIndex);
                    graphics.setClip(n10 + 17, n9, 188, graphics.getFont().getHeight() + 2);
                    graphics.drawString(levelEntry.labels[levelEntry.labelIndex], n10 + 17, n9 - 1, 0);
                }
                else {
                    graphics.setClip(n10, n9, 188, graphics.getFont().getHeight() + 2);
                    graphics.drawString(levelEntry.labels[levelEntry.labelIndex], n10, n9 - 1, 0);
                }
                resetClip(graphics);
            }
            // The scroll bar is computed as in drawTextPage.
            final int max = 162 / (TankGameCanvas.scrollMax + 1);
            final int n14 = max * (TankGameCanvas.scrollMax + 1);
            final int n15 = 140 + TankGameCanvas.scrollOffset * max;
            if (TankGameCanvas.scrollMax != 0) {
                graphics.drawImage(TankGameCanvas.sjImage, 219, 134, 0);
                drawImageAt(graphics, TankGameCanvas.sjImage, 219, n14 + 140 + 1, 16384);
                graphics.setColor(9803157);
                graphics.fillRect(220, 140, 4, n14 - 1);
                graphics.setColor(4815243);
                graphics.fillRect(220, n15, 4, max - 1);
                graphics.setColor(0);
                graphics.drawRect(220, 140, 4, n14 - 1);
            }
        }
        else if (this.tabIndex == 4) {
            final SlotEntry[] entries = this.slotEntries;
            final int perPage = 162 / (graphics.getFont().getHeight() + 2);
            final int n26 = perPage > entries.length ? entries.length : perPage;
            TankGameCanvas.scrollMax = entries.length > perPage ? entries.length - perPage : 0;
            for (int k = 0; k < n26; ++k) {
                final SlotEntry slotEntry = entries[k + TankGameCanvas.scrollOffset];
                final int n28 = 140 + k * (graphics.getFont().getHeight() + 2);
                final int n29 = 25;
                if (slotEntry.iconIndex != -1) {
                    LoadingIndicator.drawFrame(graphics, n29, n28 - 1, slotEntry.iconIndex);
                    graphics.setClip(n29 + 17, n28 - 1, 180, graphics.getFont().getHeight() + 2);
                    graphics.drawString(slotEntry.labels[slotEntry.labelIndex], n29 + 17, n28 - 1, 0);
                }
                else {
                    graphics.setClip(n29, n28, 180, graphics.getFont().getHeight() + 2);
                    graphics.drawString(slotEntry.labels[slotEntry.labelIndex], n29, n28, 0);
                }
                resetClip(graphics);
            }
            final int max2 = 162 / (TankGameCanvas.scrollMax + 1);
            final int n39 = max2 * (TankGameCanvas.scrollMax + 1);
            final int n40 = 140 + TankGameCanvas.scrollOffset * max2;
            if (TankGameCanvas.scrollMax != 0) {
                resetClip(graphics);
                graphics.drawImage(TankGameCanvas.sjImage, 219, 134, 0);
                drawImageAt(graphics, TankGameCanvas.sjImage, 219, n39 + 140 + 1, 16384);
                graphics.setColor(9803157);
                graphics.fillRect(220, 140, 4, n39 - 1);
                graphics.setColor(4815243);
                graphics.fillRect(220, n40, 4, max2 - 1);
                graphics.setColor(0);
                graphics.drawRect(220, 140, 4, n39 - 1);
            }
        }
        drawSoftKeyRight(graphics);
    }
    
    /**
     * Uses the same fade in and out as the ending. Once the text has faded back to black the main
     * menu opens, and the ticker is not drawn on that last frame.
     */
    private void drawOutro(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.setColor(this.outroTextColor);
        for (int i = 0; i < this.outroLines.length; ++i) {
            graphics.drawString(this.outroLines[i], 13, this.outroTextY + i * TankGameCanvas.font.getHeight(), 0);
        }
        if (this.outroFadePhase == 0) {
            this.outroTextColor = brightenColor(this.outroTextColor, 3);
            if (this.outroTextColor == -1) {
                this.outroFadePhase = 1;
                this.outroTextColor = 16777215;
            }
        }
        else {
            this.outroTextColor = darkenColor(this.outroTextColor, 3);
            if (this.outroTextColor == -1) {
                this.outroTextColor = 0;
                this.setState((byte)3);
                TankGameCanvas.animFrame = 0;
                return;
            }
        }
        drawTicker(graphics);
    }
    
    /**
     * One-shot queries on the last press: -6 and -7 are the soft-key codes this game expects, 49
     * is the '1' key and 35 is the '#' key. They read fields that clearInput wipes after each
     * frame.
     */
    public static boolean isSoftLeft() {
        return TankGameCanvas.keyCode == -6;
    }
    
    public static boolean isSoftRight() {
        return TankGameCanvas.keyCode == -7;
    }
    
    public static boolean isKey1() {
        return TankGameCanvas.keyCode == 49;
    }
    
    public static boolean isPoundKey() {
        return TankGameCanvas.keyCode == 35;
    }
    
    /**
     * One-shot game action queries, using the MIDP action constants.
     */
    public static boolean isUpAction() {
        return TankGameCanvas.gameAction == 1;
    }
    
    public static boolean isDownAction() {
        return TankGameCanvas.gameAction == 6;
    }
    
    public static boolean isLeftAction() {
        return TankGameCanvas.gameAction == 2;
    }
    
    public static boolean isRightAction() {
        return TankGameCanvas.gameAction == 5;
    }
    
    public static boolean isFireAction() {
        return TankGameCanvas.gameAction == 8;
    }
    
    /**
     * Held queries read keyState bits. They stay true until the key is released or a screen change
     * clears them.
     */
    public static boolean isUpHeld() {
        return (TankGameCanvas.keyState & 0x1) != 0x0;
    }
    
    public static boolean isDownHeld() {
        return (TankGameCanvas.keyState & 0x2) != 0x0;
    }
    
    public static boolean isLeftHeld() {
        return (TankGameCanvas.keyState & 0x4) != 0x0;
    }
    
    public static boolean isRightHeld() {
        return (TankGameCanvas.keyState & 0x8) != 0x0;
    }
    
    public static boolean isFireHeld() {
        return (TankGameCanvas.keyState & 0x10) != 0x0;
    }
    
    /**
     * True between the release of fire and the next clearInput.
     */
    public static boolean isFireReleased() {
        return TankGameCanvas.releasedAction == 16;
    }
    
    /**
     * keyState is left alone, so held directions survive from frame to frame.
     */
    public static void clearInput() {
        TankGameCanvas.releasedAction = 0;
        TankGameCanvas.gameAction = 0;
        TankGameCanvas.keyCode = 0;
    }
    
    /**
     * Game loop. serviceRepaints makes each paint finish before the sleep, so a frame takes 80 ms
     * plus paint time and game speed depends on both. Interrupting the thread only skips one
     * sleep.
     */
    public final void run() {
        while (!TankGameCanvas.quitRequested) {
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(80L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Stops the loop and tells the platform the MIDlet is finished.
     */
    public static void quitGame() {
        TankGameCanvas.quitRequested = true;
        ((MIDlet)GameMIDlet.midlet).notifyDestroyed();
    }
    
    /**
     * Draws the corner panel and moves the inner image along BattleScene.panelOffsets, one step
     * per call, wrapping at the end.
     */
    private static void drawTicker(final Graphics graphics) {
        resetClip(graphics);
        graphics.drawImage(TankGameCanvas.poundPanelImage, 220, 318, 36);
        graphics.drawImage(TankGameCanvas.poundSjImage, 228 + BattleScene.panelOffsets[TankGameCanvas.tickerIndex], 317, 36);
        if (++TankGameCanvas.tickerIndex == BattleScene.panelOffsets.length) {
            TankGameCanvas.tickerIndex = 0;
        }
    }
    
    /**
     * Loops indefinitely from the current position at volume 50 on the 0 to 100 scale. Any
     * exception is ignored.
     */
    public static void playMusic() {
        final Player bgmPlayer = TankGameCanvas.bgmPlayer;
        if (bgmPlayer != null) {
            try {
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start();
                TankGameCanvas.volumeControl = (VolumeControl)((Controllable)bgmPlayer).getControl("VolumeControl");
                TankGameCanvas.volumeControl.setLevel(50);
            }
            catch (Exception ex) {}
        }
    }
    
    public static void stopMusic() {
        final Player bgmPlayer = TankGameCanvas.bgmPlayer;
        if (bgmPlayer != null) {
            try {
                bgmPlayer.stop();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Creates the MIDI player from a resource stream and realizes it at once. Any failure prints
     * the stack trace and returns null.
     */
    private static Player createPlayer(final String locator, final int n) {
        Player player = null;
        try {
            player = Manager.createPlayer(new DataInputStream(TankGameCanvas.class.getResourceAsStream(locator)), "audio/midi");
            player.realize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }
    
    /**
     * Stores the music preference and starts or stops the player to match.
     */
    private static void setMusic(final boolean musicOn) {
        if (musicOn) {
            TankGameCanvas.musicOn = true;
            playMusic();
        }
        else {
            TankGameCanvas.musicOn = false;
            stopMusic();
        }
    }
    
    /**
     * Called when the canvas is hidden. It pauses drawing and music and sends a running battle to
     * the pause submenu.
     */
    protected final void hideNotify() {
        TankGameCanvas.paused = true;
        if (TankGameCanvas.musicOn) {
            stopMusic();
        }
        if (TankGameCanvas.state == 8 && BattleScene.isPlaying()) {
            BattleScene.goToSubMenu();
        }
    }
    
    /**
     * Drops keys pressed before the canvas was hidden, so nothing is still held on return.
     */
    public final void showNotify() {
        BattleScene.playerManager.keyFlags = 0;
        clearInput();
    }
    
    /**
     * Resets the clip and fills the whole 240 x 320 area black.
     */
    public static final void clearScreen(final Graphics graphics, final int color) {
        graphics.setColor(0);
        resetClip(graphics);
        graphics.fillRect(0, 0, 240, 320);
    }
    
    /**
     * The layout assumes a 240 x 320 screen, and clips everywhere are reset to this area.
     */
    public static final void resetClip(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Edges count, so rectangles that only touch overlap: (0, 0, 10, 10) and (10, 0, 5, 5) overlap
     * since 0 + 10 >= 10.
     */
    public static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        return x1 + w1 >= x2 && y1 + h1 >= y2 && x2 + w2 >= x1 && y2 + h2 >= y1;
    }
    
    /**
     * This draws a vertical gradient from topColor at the top to bottomColor at the bottom, with
     * integer steps per row and a 1 px black border.
     */
    public static void drawGradientRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int topColor, final int bottomColor) {
        final int topRed = topColor >> 16 & 0xFF;
        final int topGreen = topColor >> 8 & 0xFF;
        final int topBlue = topColor & 0xFF;
        final int bottomRed = bottomColor >> 16 & 0xFF;
        final int bottomGreen = bottomColor >> 8 & 0xFF;
        final int bottomBlue = bottomColor & 0xFF;
        final int redRange = topRed - bottomRed;
        final int greenRange = topGreen - bottomGreen;
        final int blueRange = topBlue - bottomBlue;
        graphics.setClip(x, y, width, height);
        for (int i = y; i < y + height; ++i) {
            // Each channel moves linearly with the row. From 16776960 (0xFFFF00) to 0 over 220
            // rows, red at row 110 is 255 - 255 * 110 / 220 = 128.
            final int red = topRed - redRange * (i - y) / height;
            final int green = topGreen - greenRange * (i - y) / height;
            final int blue = topBlue - blueRange * (i - y) / height;
            graphics.setColor(red < 0 ? 0 : red, green < 0 ? 0 : green, blue < 0 ? 0 : blue);
            // Lines reach x + width, but the clip trims them to width pixels.
            graphics.drawLine(x, i, x + width, i);
        }
        resetClip(graphics);
        graphics.setColor(0);
        // A width - 1 by height - 1 rectangle outlines exactly width by height pixels.
        graphics.drawRect(x, y, width - 1, height - 1);
    }
    
    // Returns -1 once the colour has reached white
    private static int brightenColor(final int n, final int n2) {
        // Each channel rises by 3 and stops at 255, so 85 calls take black to white.
        int n6 = (n >> 16 & 0xFF) + 3;
        int n7 = (n >> 8 & 0xFF) + 3;
        int n8 = (n & 0xFF) + 3;
        if (n6 > 255) {
            n6 = 255;
        }
        if (n7 > 255) {
            n7 = 255;
        }
        if (n8 > 255) {
            n8 = 255;
        }
        // The alpha byte makes white equal to 0xFFFFFFFF, which is -1 as an int, so -1 doubles as
        // the reached-white signal.
        final int result = 0xFF000000 | n6 << 16 | n7 << 8 | n8;
        if (result == -1) {
            return -1;
        }
        return result;
    }
    
    // Returns -1 once the colour has reached black
    private static int darkenColor(final int n, final int n2) {
        // Each channel falls by 3 and stops at 0, so 85 calls take white to black.
        int n3 = (n >> 16 & 0xFF) - 3;
        int n9 = (n >> 8 & 0xFF) - 3;
        int n10 = (n & 0xFF) - 3;
        if (n3 < 0) {
            n3 = 0;
        }
        if (n9 < 0) {
            n9 = 0;
        }
        if (n10 < 0) {
            n10 = 0;
        }
        final int result = 0xFF000000 | n3 << 16 | n9 << 8 | n10;
        // -16777216 is 0xFF000000, black with the alpha byte set. It is reported as -1, so callers
        // must replace -1 before passing the colour on, or it would read as white.
        if (result == -16777216) {
            return -1;
        }
        return result;
    }
    
    /**
     * Height of the shared font, for other classes that lay out text.
     */
    public static final int getFontHeight() {
        return TankGameCanvas.font.getHeight();
    }
    
    /**
     * This draws the digits of |value| from the small strip, 5x7 px each. With leftAligned true the
     * number starts at x, otherwise it ends at x. It returns the width drawn.
     */
    public static int drawSmallNumber(final Graphics graphics, final int x, final int y, final int value, final boolean leftAligned) {
        TankGameCanvas.smallDigits = splitDigits(Math.abs(value));
        TankGameCanvas.smallDigitsWidth = TankGameCanvas.smallDigits.length * TankGameCanvas.smallDigitWidth;
        // Left aligned: digit i starts at x + i * 5. For 47 at x 10, 4 shows from 10 and 7 from
        // 15, with the strip drawn at -10 and -20.
        if (leftAligned) {
            for (int i = 0; i < TankGameCanvas.smallDigits.length; ++i) {
                final int digitX = x + i * TankGameCanvas.smallDigitWidth;
                graphics.setClip(digitX, y, TankGameCanvas.smallDigitWidth, TankGameCanvas.smallDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage1, digitX - TankGameCanvas.smallDigits[i] * TankGameCanvas.smallDigitWidth, y, 0);
            }
        }
        else {
            // Right aligned: the digits end at x, so the first one starts at x - digits * 5.
            final int left = x - TankGameCanvas.smallDigitsWidth;
            for (int j = 0; j < TankGameCanvas.smallDigits.length; ++j) {
                final int digitX = left + j * TankGameCanvas.smallDigitWidth;
                graphics.setClip(digitX, y, TankGameCanvas.smallDigitWidth, TankGameCanvas.smallDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage1, digitX - TankGameCanvas.smallDigits[j] * TankGameCanvas.smallDigitWidth, y, 0);
            }
        }
        resetClip(graphics);
        return TankGameCanvas.smallDigitWidth * TankGameCanvas.smallDigits.length;
    }
    
    /**
     * Draws |value| ending one 5 px cell before x, then frame 11 of the small strip in that last
     * cell. For 35 at x 100: 3 at 85, 5 at 90 and frame 11 at 95.
     */
    public static void drawSmallNumberRight(final Graphics graphics, final int x, final int y, final int value) {
        TankGameCanvas.smallDigits = splitDigits(Math.abs(value));
        final int left = x - (TankGameCanvas.smallDigits.length + 1) * TankGameCanvas.smallDigitWidth;
        for (int i = 0; i < TankGameCanvas.smallDigits.length; ++i) {
            final int digitX = left + i * TankGameCanvas.smallDigitWidth;
            graphics.setClip(digitX, y, TankGameCanvas.smallDigitWidth, TankGameCanvas.smallDigitHeight);
            graphics.drawImage(TankGameCanvas.numImage1, digitX - TankGameCanvas.smallDigits[i] * TankGameCanvas.smallDigitWidth, y, 0);
        }
        final int glyphX = left + TankGameCanvas.smallDigitWidth * TankGameCanvas.smallDigits.length;
        graphics.setClip(glyphX, y, TankGameCanvas.smallDigitWidth, TankGameCanvas.smallDigitHeight);
        graphics.drawImage(TankGameCanvas.numImage1, glyphX - TankGameCanvas.smallDigitWidth * 11, y, 0);
        resetClip(graphics);
    }
    
    public static void drawSmallNumberPair(final Graphics graphics, final int x, final int y, final int leftValue, final int rightValue) {
        graphics.setClip(x, y, TankGameCanvas.smallDigitWidth, TankGameCanvas.smallDigitHeight);
        // Frame 10 of the small strip is drawn at x. leftValue is placed to its left and rightValue to
        // its right.
        graphics.drawImage(TankGameCanvas.numImage1, x - TankGameCanvas.smallDigitWidth * 10, y, 0);
        resetClip(graphics);
        // At x 50 with 12 and 3: frame 10 at 50, 12 from 40 to 49, and 3 from 55.
        drawSmallNumber(graphics, x, y, leftValue, false);
        drawSmallNumber(graphics, x + TankGameCanvas.smallDigitWidth, y, rightValue, true);
    }
    
    public static void drawBigNumberRight(final Graphics graphics, final int x, final int y, final int value) {
        TankGameCanvas.bigDigits = splitDigits(Math.abs(value));
        TankGameCanvas.bigDigitsTotalWidth = TankGameCanvas.bigDigits.length * TankGameCanvas.bigDigitWidth;
        // Padding starts six cells before x.
        TankGameCanvas.bigDigitsLeft = x - 6 * TankGameCanvas.bigDigitWidth;
        final int left = x - TankGameCanvas.bigDigitsTotalWidth;
        // Pad with the first frame up to six digits
        TankGameCanvas.digitCount = 6 - TankGameCanvas.bigDigits.length;
        // For 425 at x 100: frame 0 at 64, 70 and 76, then 4, 2 and 5 at 82, 88 and 94. Values of
        // seven or more digits get no padding and run left past x - 36.
        for (int i = 0; i < TankGameCanvas.digitCount; ++i) {
            final int padX = TankGameCanvas.bigDigitsLeft + i * TankGameCanvas.bigDigitWidth;
            graphics.setClip(padX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
            // The strip is not shifted, so this is frame 0.
            graphics.drawImage(TankGameCanvas.numImage2, padX, y, 0);
        }
        for (int j = 0; j < TankGameCanvas.bigDigits.length; ++j) {
            final int digitX = left + j * TankGameCanvas.bigDigitWidth;
            graphics.setClip(digitX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
            graphics.drawImage(TankGameCanvas.numImage2, digitX - TankGameCanvas.bigDigits[j] * TankGameCanvas.bigDigitWidth, y, 0);
        }
        resetClip(graphics);
    }
    
    /**
     * Centres |value| on the screen's middle column: three digits, 18 px wide, start at 111.
     */
    public static void drawBigNumberCentered(final Graphics graphics, final int x, final int y, final int value) {
        TankGameCanvas.bigDigits = splitDigits(Math.abs(value));
        TankGameCanvas.bigDigitsTotalWidth = TankGameCanvas.bigDigits.length * TankGameCanvas.bigDigitWidth;
        final int left = 240 / 2 - TankGameCanvas.bigDigitsTotalWidth / 2;
        for (int i = 0; i < TankGameCanvas.bigDigits.length; ++i) {
            final int digitX = left + i * TankGameCanvas.bigDigitWidth;
            graphics.setClip(digitX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
            graphics.drawImage(TankGameCanvas.numImage2, digitX - TankGameCanvas.bigDigits[i] * TankGameCanvas.bigDigitWidth, y, 0);
        }
        resetClip(graphics);
    }
    
    /**
     * The number is drawn with '.' as the thousands separator, for example 1234567 becomes
     * 1.234.567. Frames follow the order "0123456789:.". alternate picks the other strip.
     */
    public static void drawScore(final Graphics graphics, final int x, final int y, final int value, final boolean alternate) {
        TankGameCanvas.numberText = String.valueOf(value);
        TankGameCanvas.numberBuffer = null;
        TankGameCanvas.numberBuffer = new StringBuffer();
        TankGameCanvas.commaCounter = 0;
        Image digitImage;
        if (alternate) {
            digitImage = TankGameCanvas.numImage3;
        }
        else {
            digitImage = TankGameCanvas.numImage2;
        }
        for (int i = 0; i < TankGameCanvas.numberText.length(); ++i) {
            TankGameCanvas.numberBuffer.append(TankGameCanvas.numberText.charAt(i));
        }
        // Walks from the last character to the second and inserts '.' before every third from the
        // right. Each insertion lands to the right of the next index, so earlier positions are
        // unaffected. For 1234, counts 1 and 2 fall at j 3 and 2, and count 3 at j 1 gives 1.234.
        for (int j = TankGameCanvas.numberBuffer.length() - 1; j > 0; --j) {
            if (++TankGameCanvas.commaCounter % 3 == 0) {
                TankGameCanvas.numberBuffer.insert(j, '.');
            }
        }
        TankGameCanvas.numberText = TankGameCanvas.numberBuffer.toString();
        for (int k = 0; k < TankGameCanvas.numberText.length(); ++k) {
            TankGameCanvas.digitChar = TankGameCanvas.numberText.charAt(k);
            // Characters outside digitChars, such as '-', give -1. That shifts the strip one cell
            // right, so the cell shows nothing.
            TankGameCanvas.digitIndex = indexOfChar(TankGameCanvas.digitChars, TankGameCanvas.digitChar);
            graphics.setClip(x + k * TankGameCanvas.bigDigitWidth, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
            graphics.drawImage(digitImage, x + k * TankGameCanvas.bigDigitWidth - TankGameCanvas.digitIndex * TankGameCanvas.bigDigitWidth, y, 0);
        }
        resetClip(graphics);
    }
    
    private static int indexOfChar(final String text, final char c) {
        for (int i = 0; i < text.length(); ++i) {
            if (c == text.charAt(i)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Draws |value| left aligned from x, or right aligned ending at x; single digits gain a
     * leading 0. It returns 6 px per digit of the value, without the padding, so a padded single
     * digit reports 6 although 12 px were drawn.
     */
    public static int drawBigNumber(final Graphics graphics, final int x, final int y, final int value, final boolean leftAligned) {
        TankGameCanvas.bigDigits = splitDigits(Math.abs(value));
        TankGameCanvas.bigDigitsTotalWidth = TankGameCanvas.bigDigits.length * TankGameCanvas.bigDigitWidth;
        if (leftAligned) {
            // Here a single digit is zero-padded to two. For example, 5 shows as 05.
            if (TankGameCanvas.bigDigits.length != 1) {
                for (int i = 0; i < TankGameCanvas.bigDigits.length; ++i) {
                    final int digitX = x + i * TankGameCanvas.bigDigitWidth;
                    graphics.setClip(digitX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                    graphics.drawImage(TankGameCanvas.numImage2, digitX - TankGameCanvas.bigDigits[i] * TankGameCanvas.bigDigitWidth, y, 0);
                }
            }
            else {
                graphics.setClip(x, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage2, x, y, 0);
                graphics.setClip(x + TankGameCanvas.bigDigitWidth, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage2, x + TankGameCanvas.bigDigitWidth - TankGameCanvas.bigDigits[0] * TankGameCanvas.bigDigitWidth, y, 0);
            }
        }
        else {
            final int left = x - TankGameCanvas.bigDigitsTotalWidth;
            if (TankGameCanvas.bigDigits.length != 1) {
                for (int j = 0; j < TankGameCanvas.bigDigits.length; ++j) {
                    final int digitX = left + j * TankGameCanvas.bigDigitWidth;
                    graphics.setClip(digitX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                    graphics.drawImage(TankGameCanvas.numImage2, digitX - TankGameCanvas.bigDigits[j] * TankGameCanvas.bigDigitWidth, y, 0);
                }
            }
            else {
                // Right-aligned single digit: the padding frame 0 goes one cell before the digit,
                // so 7 at x 100 puts 0 at 88 and 7 at 94.
                final int padX = left - TankGameCanvas.bigDigitWidth;
                graphics.setClip(padX, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage2, padX, y, 0);
                graphics.setClip(padX + TankGameCanvas.bigDigitWidth, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
                graphics.drawImage(TankGameCanvas.numImage2, padX + TankGameCanvas.bigDigitWidth - TankGameCanvas.bigDigits[0] * TankGameCanvas.bigDigitWidth, y, 0);
            }
        }
        resetClip(graphics);
        return TankGameCanvas.bigDigitWidth * TankGameCanvas.bigDigits.length;
    }
    
    /**
     * Draws frame 10 of the big strip (the frame drawScore uses for ':') at x, with leftValue
     * ending just before it and rightValue after it, so 3 and 5 read 03:05.
     */
    public static void drawBigNumberPair(final Graphics graphics, final int x, final int y, final int leftValue, final int rightValue) {
        graphics.setClip(x, y, TankGameCanvas.bigDigitWidth, TankGameCanvas.bigDigitHeight);
        graphics.drawImage(TankGameCanvas.numImage2, x - TankGameCanvas.bigDigitWidth * 10, y, 0);
        resetClip(graphics);
        drawBigNumber(graphics, x, y, leftValue, false);
        drawBigNumber(graphics, x + TankGameCanvas.bigDigitWidth, y, rightValue, true);
    }
    
    /**
     * This returns the decimal digits of value, most significant first. For example, 305 gives
     * {3,0,5}. The shared static digitCount is overwritten, and drawBigNumberRight relies on
     * reading it after this call. Negative input returns a single-element array.
     */
    private static int[] splitDigits(final int value) {
        if (value < 10) {
            return new int[] { value };
        }
        TankGameCanvas.digitLength = 1;
        TankGameCanvas.remainder = value;
        // Counts digits by dividing a copy by 10, so 1024 gives 4. Values below 10 have already
        // returned, so at least two digits remain here.
        while (TankGameCanvas.remainder / 10 > 0) {
            TankGameCanvas.remainder /= 10;
            ++TankGameCanvas.digitLength;
        }
        TankGameCanvas.digits = new int[TankGameCanvas.digitCount = TankGameCanvas.digitLength];
        for (int i = 0; i < TankGameCanvas.digits.length; ++i) {
            final int power = TankGameCanvas.digits.length - 1 - i;
            TankGameCanvas.digitLength = 1;
            for (int j = 0; j < power; ++j) {
                TankGameCanvas.digitLength *= 10;
            }
            // Digit i is value / 10^(length - 1 - i) % 10; for 1024 and i 1 that is 1024 / 100 %
            // 10 = 0.
            TankGameCanvas.digits[i] = value / TankGameCanvas.digitLength % 10;
        }
        return TankGameCanvas.digits;
    }
    
    public static int randomInt(final int min, final int max) {
        // The generator is created on first use and shared by all callers. A max of -1 makes the
        // modulus zero and throws ArithmeticException.
        if (TankGameCanvas.random == null) {
            TankGameCanvas.random = new Random();
        }
        // The result lies in 0..max. min is ignored, and the modulo makes the values slightly uneven.
        return 0 + Math.abs(TankGameCanvas.random.nextInt() % (max + 1));
    }
    
    /**
     * This is always close to a 51% chance. The percent argument is ignored.
     */
    public static final boolean randomChance(final int percent) {
        // 51 of the 101 possible values, 0 to 50, pass.
        return randomInt(0, 100) <= 50;
    }
    
    /**
     * This wraps text at maxWidth px. It breaks at '\n' and at whatever character no
     * longer fits. A space or newline at the break is dropped. Any other character starts the next
     * line.
     */
    public static String[] wrapText(final String text, final int maxWidth) {
        final int length = text.length();
        int n2 = 0;
        int i = 0;
        int n3 = 0;
        // The initial capacity is a rough line-count estimate, growing by 4.
        final Vector list = new Vector(TankGameCanvas.font.stringWidth(text) / maxWidth, 4);
        while (n3 < length) {
            // Adds characters until a newline, or until the next character would pass maxWidth.
            while (n3 < length) {
                final char char1;
                if ((char1 = text.charAt(n3)) == '\n') {
                    break;
                }
                final int n4 = TankGameCanvas.font.charWidth(char1);
                // A single character wider than maxWidth gives an empty line on every pass and
                // never advances, so maxWidth must be at least as wide as the widest character.
                if (n2 + n4 > maxWidth) {
                    break;
                }
                n2 += n4;
                ++n3;
            }
            boolean b = false;
            // Decides whether the stopping character is dropped. A space or newline is consumed;
            // any other character, which did not fit, begins the next line. At the end of the text
            // nothing follows.
            if (n3 < length) {
                switch (text.charAt(n3)) {
                    case ' ':
                    case '\n': {
                        break;
                    }
                    default: {
                        b = true;
                        break;
                    }
                }
            }
            // Two newlines in a row yield an empty line.
            String e = "";
            if (n3 > i) {
                e = text.substring(i, n3);
            }
            list.addElement(e);
            // With 10 px characters and maxWidth 25, "abcd" stops at 'c': "ab" is emitted and the
            // index steps back so 'c' starts the next line. With "ab cd" the space is skipped
            // instead, giving "ab" and "cd".
            i = ++n3;
            if (b) {
                --i;
                --n3;
            }
            n2 = 0;
        }
        final String[] array = new String[list.size()];
        for (int j = 0; j < list.size(); ++j) {
            array[j] = list.elementAt(j).toString();
        }
        return array;
    }
    
    /**
     * Draws the about list: lines from scrollOffset at y 100, spaced by the font height, 200 /
     * font height lines per page. The scroll bar at x 210 is built like the one in drawTextPage,
     * over a 200 px track.
     */
    private static void drawScrollList(final Graphics graphics, final String[] scrollList, final int n, final int n2, final int n3, final int n4) {
        final int perPage = 200 / TankGameCanvas.font.getHeight();
        final int n5 = perPage > scrollList.length ? scrollList.length : perPage;
        if (scrollList.length > perPage) {
            TankGameCanvas.scrollMax = scrollList.length - perPage;
        }
        else {
            TankGameCanvas.scrollMax = 0;
        }
        graphics.setColor(16777215);
        for (int i = 0; i < n5; ++i) {
            final int n6 = i + TankGameCanvas.scrollOffset;
            if (n6 != 0 && n6 != 1) {
                graphics.drawString(scrollList[n6], 25, 100 + i * TankGameCanvas.font.getHeight(), 0);
            }
            else {
                graphics.drawString(scrollList[n6], 25, 100 + i * TankGameCanvas.font.getHeight(), 0);
            }
        }
        final int n8 = 200 / (TankGameCanvas.scrollMax + 1);
        final int n9 = (TankGameCanvas.scrollMax + 1) * n8;
        final int n10 = 100 + TankGameCanvas.scrollOffset * n8;
        if (TankGameCanvas.scrollMax == 0) {
            return;
        }
        graphics.drawImage(TankGameCanvas.sjImage, 209, 94, 0);
        drawImageAt(graphics, TankGameCanvas.sjImage, 209, n9 + 100 + 1, 16384);
        graphics.setColor(9803157);
        graphics.fillRect(210, 100, 4, n9 - 1);
        graphics.setColor(4815243);
        graphics.fillRect(210, n10, 4, n8 - 1);
        graphics.setColor(0);
        graphics.drawRect(210, 100, 4, n9 - 1);
    }
    
    /**
     * Clamped to the scrollMax of the last drawn list.
     */
    private static void scrollDown() {
        if (TankGameCanvas.scrollOffset < TankGameCanvas.scrollMax) {
            ++TankGameCanvas.scrollOffset;
        }
    }
    
    /**
     * Stops at the first line.
     */
    private static void scrollUp() {
        if (TankGameCanvas.scrollOffset > 0) {
            --TankGameCanvas.scrollOffset;
        }
    }
    
    /**
     * The progress and cleared accessors all act on currentLevel, so they affect whichever level
     * it selects.
     */
    public static int getLevelProgress() {
        return TankGameCanvas.levelProgress[TankGameCanvas.currentLevel];
    }
    
    public static void setLevelProgress(final int progress) {
        TankGameCanvas.levelProgress[TankGameCanvas.currentLevel] = progress;
    }
    
    /**
     * This marks the current level as cleared. The argument is ignored.
     */
    public static void setLevelCleared(final boolean b) {
        TankGameCanvas.levelCleared[TankGameCanvas.currentLevel] = true;
    }

    /**
     * Opening without create throws when the store is absent, which reads as no save. The store is
     * closed straight away.
     */
    private static boolean checkMainSave() {
        try {
            RecordStore.openRecordStore(TankGameCanvas.levelStoreName, false).closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Same check for the upgrade store.
     */
    private static boolean checkAttriSave() {
        try {
            RecordStore.openRecordStore(TankGameCanvas.attriStoreName, false).closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Deletes the level store and, if present, the upgrade store. It then resets upgrades,
     * progress, cleared flags and money in memory. An exception from a delete skips the rest,
     * including the in-memory reset, and is only logged.
     */
    private static void resetSave() {
        try {
            RecordStore.deleteRecordStore(TankGameCanvas.levelStoreName);
            if (TankGameCanvas.hasAttriSave) {
                RecordStore.deleteRecordStore(TankGameCanvas.attriStoreName);
                Hero.resetUpgrades();
                TankGameCanvas.hasAttriSave = false;
            }
            TankGameCanvas.hasMainSave = false;
            TankGameCanvas.levelProgress = new int[] { 0, 0, 0, 0 };
            TankGameCanvas.levelCleared = new boolean[] { false, false, false, false };
            BattleScene.totalMoney = 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Record 1 holds 4 ints of progress, 4 booleans for cleared levels, then the money int, 21
     * bytes in all. loadMain reads them back in the same order.
     */
    public static boolean saveMain() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The store is created if missing. The first record added to a new store gets ID 1,
            // which later saves overwrite with setRecord.
            final RecordStore recordStore = RecordStore.openRecordStore(TankGameCanvas.levelStoreName, true);
            for (int i = 0; i < TankGameCanvas.levelProgress.length; ++i) {
                dataOutputStream.writeInt(TankGameCanvas.levelProgress[i]);
            }
            for (int j = 0; j < TankGameCanvas.levelCleared.length; ++j) {
                dataOutputStream.writeBoolean(TankGameCanvas.levelCleared[j]);
            }
            dataOutputStream.writeInt(BattleScene.totalMoney);
            if (!TankGameCanvas.hasMainSave) {
                TankGameCanvas.hasMainSave = true;
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads record 1 in the order saveMain wrote it, overwriting the arrays in place. A short or
     * missing record throws partway, leaving the entries read so far changed, and returns false.
     */
    private static boolean loadMain() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(TankGameCanvas.levelStoreName, false);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < TankGameCanvas.levelProgress.length; ++i) {
                TankGameCanvas.levelProgress[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < TankGameCanvas.levelCleared.length; ++j) {
                TankGameCanvas.levelCleared[j] = dataInputStream.readBoolean();
            }
            BattleScene.totalMoney = dataInputStream.readInt();
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes one int per Hero.upgrades entry to record 1 of the upgrade store.
     */
    public static boolean saveAttri() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            final RecordStore recordStore = RecordStore.openRecordStore(TankGameCanvas.attriStoreName, true);
            for (int i = 0; i < Hero.upgrades.length; ++i) {
                dataOutputStream.writeInt(Hero.upgrades[i]);
            }
            if (!TankGameCanvas.hasAttriSave) {
                TankGameCanvas.hasAttriSave = true;
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads as many ints as Hero.upgrades has. A store written with fewer entries throws partway
     * and returns false.
     */
    private static boolean loadAttri() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(TankGameCanvas.attriStoreName, false);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < Hero.upgrades.length; ++i) {
                Hero.upgrades[i] = dataInputStream.readInt();
            }
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Package-level wrappers around openCommunity and openRanking for other classes.
     */
    static void openCommunityAgain() {
        openCommunity();
    }

    static void openRankingAgain() {
        openRanking();
    }
}
