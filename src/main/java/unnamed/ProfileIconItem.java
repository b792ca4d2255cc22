package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The home screen's profile header: the player's avatar, name and the "(修改)" link (its block's
 * only selectable). Also holds the small icons of the list rows.
 */
public class ProfileIconItem extends IconItem {

    /**
     * These are loaded once with the class. They are null when a file is missing, and rows then
     * draw no icon.
     */
    public static Image headSmall = Resources.loadImage("/res/head_small.png");
    public static Image achieveIcon = Resources.loadImage("/res/achieve.png");

    public ProfileIconItem(int y, int width) {
        super(y, width);
        // AppContext.iconPath must already be set through PointsManager.init.
        setIcon(Resources.loadImage(AppContext.iconPath));
        ItemBlock block = new ItemBlock();
        block.addColoredText(AppContext.currentUser.name, 0);
        ListItem edit = new ListItem(0x3F760A, "(修改)", block.font2);
        block.addSameLine(edit);
        block.itemList.addElement(edit);
        // The link stays inactive until a list makes this row's block active.
        block.active = false;
        setTextBlock(block);
    }
}
