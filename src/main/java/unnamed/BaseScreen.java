/*
 * Base for the community screens. It paints a 25-pixel title bar with an icon and caption, and a
 * 25-pixel soft-key bar at the bottom. The child clip region is limited to the band between the
 * two bars. The screen becomes the listener of every widget added through addItem, so widget
 * actions reach the subclass's onAction. Subclasses build their content with addLabel and addMenu,
 * and they call update each frame, where action 99 leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends Panel implements ActionListener {

    /**
     * Text drawn on the soft-key bar; leftKeyIndex and rightKeyIndex choose which entry each side
     * shows.
     */
    public String[] softKeyLabels = new String[]{"返回游戏", "返回上一级"};

    private static Image titleIcon;

    public int leftKeyIndex;
    public int rightKeyIndex;

    static {
        String[] navLabels = new String[]{"排名", "成就", "挑战", "评论", "好友", "消息"};
        // Loaded once when the class is loaded and shared by every screen; paintChrome reads its
        // width to place the caption.
        titleIcon = Resources.loadImage("/res/title_icon.png");
    }

    public BaseScreen() {
        this.clipX = 0;
        // The clip skips the 25-pixel title bar (12 + 11 + 2 rows in paintChrome) and reserves the
        // same 25 pixels at the bottom. With a height of 320 the content band is 270 pixels tall.
        // The constructor uses width and height as they stand after Panel's constructor has run.
        this.clipY = 25;
        this.clipWidth = this.width;
        this.clipHeight = this.height - (this.clipY + 25);
        this.leftKeyIndex = 0;
        this.rightKeyIndex = 1;
    }

    public void paintBackground(Graphics g) {
        paintChrome(g);

        int bottomY = this.height - 25;
        // Both labels are centred in the 25-pixel bar by (25 - font height) >> 1. A 16-pixel font
        // is drawn 4 pixels below the top of the bar.
        g.setColor(16777215);
        // The right label is anchored at its right edge, so it ends 9 pixels from the right edge.
        g.drawString(this.softKeyLabels[this.leftKeyIndex], 9, bottomY + (25 - g.getFont().getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        g.drawString(this.softKeyLabels[this.rightKeyIndex], this.width - 9, bottomY + (25 - g.getFont().getHeight() >> 1), Graphics.RIGHT | Graphics.TOP);
    }

    protected final void paintLeftKey(Graphics g) {
        int bottomY = this.height - 25;
        g.setColor(16777215);
        g.drawString(this.softKeyLabels[this.leftKeyIndex], 9, bottomY + (25 - g.getFont().getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
    }

    // Title bar at the top, soft-key bar at the bottom.
    protected final void paintChrome(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(16777215);
        g.fillRect(this.x, this.y, this.width, this.height);
        int barY = this.y;
        g.setColor(6841958);
        g.fillRect(this.x, barY, this.width, 12);
        barY += 12;
        g.setColor(2499621);
        g.fillRect(this.x, barY, this.width, 11);
        barY += 11;
        g.setColor(4159242);
        g.fillRect(this.x, barY, this.width, 2);
        int titleX = 0;

        // The icon and caption use canvas coordinates starting at 0, not this.x and this.y as the
        // bars do.
        g.drawImage(titleIcon, 0, 0, Graphics.LEFT | Graphics.TOP);
        titleX += titleIcon.getWidth();
        titleX += 7;
        g.setColor(16777215);
        g.setFont(AppFonts.defaultFont);
        // The caption starts 7 pixels after the icon. It is centred in the 25-pixel title band the
        // same way as the soft-key labels.
        g.drawString("移动游戏圈圈", titleX, 25 - g.getFont().getHeight() >> 1, Graphics.LEFT | Graphics.TOP);

        // The bottom bar is built upward from the panel's bottom edge: 11 rows, then 12, then a
        // 2-pixel line, mirroring the top bar.
        int bottomY = this.y + this.height - 11;
        g.setColor(2499621);
        g.fillRect(this.x, bottomY, this.width, 11);
        bottomY -= 12;
        g.setColor(6841958);
        g.fillRect(this.x, bottomY, this.width, 12);
        bottomY -= 2;
        g.setColor(4159242);
        g.fillRect(this.x, bottomY, this.width, 2);
    }

    public void onAction(Object source, int eventType) {
    }

    public void update() {
        super.update();
        // Every subclass that calls super.update gets this: action 99 returns to the previous
        // screen through AppContext.
        if (GameCanvas.pressAction == 99) {
            AppContext.goBack();
        }
    }

    public final void addItem(Widget w) {
        // Sends the widget's actions to this screen's onAction.
        w.listener = this;
        super.children.addElement(w);
    }

    public final ListItem addLabel(String text, int height, int y, int x) {
        ListItem label = new TitleLabel(this, text, x);
        label.height = height;
        label.y = y;
        addItem(label);
        return label;
    }

    public final SelectableList addMenu(String leftLabel, String rightLabel, int unused, int y) {
        SelectableList menu = new KeyPanel();
        menu.font2 = AppFonts.defaultFont;
        // Builds a 25-pixel full-width row at y. The left item starts at x 10, and the right item
        // follows on the same line, nudged 4 pixels further right. Selecting index 0 and making
        // the menu active makes the left entry the first choice.
        menu.setBounds(0, y, this.width, 25);
        menu.fillSelection = false;

        ListItem left = new MenuItem(leftLabel, this.font);
        left.height = 25;
        left.y = y;
        menu.addItem(left);
        left.x = 10;

        ListItem right = new MenuItem(rightLabel, this.font);
        right.height = 25;
        right.y = y;

        menu.addSameLine(right);
        right.x += 4;
        menu.active = true;
        menu.selectIndex(0);
        addItem(menu);
        return menu;
    }
}
