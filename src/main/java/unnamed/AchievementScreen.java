package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Command 2: the player's own achievements, each row as FriendScreen draws a friend's: title, star
 * and points, description, lock icon and date.
 */
public final class AchievementScreen extends BaseScreen {
    private SelectableList achievementList;

    public AchievementScreen() {
        addLabel("我的成就", 25, clipY, 10);
        achievementList = new ListPanel();
        achievementList.setWidth(width);
        achievementList.setBounds(0, clipY + 25, clipWidth, clipHeight - 25);
        Vector achievements = AppContext.loadAchievements("");
        Image starImage = Resources.loadImage("/res/star.png");
        Image lockImage = Resources.loadImage("/res/lock-open.png");
        for (int i = 0; i < achievements.size(); i++) {
            RoomInfo info = (RoomInfo) achievements.elementAt(i);
            IconItem row = new IconItem();
            row.highlighted = true;
            row.setIcon(ProfileIconItem.achieveIcon);
            row.width = achievementList.textWidth;
            ItemBlock block = new ItemBlock();
            block.rightPadding = (byte) (width / 40);
            block.topPadding = 2;
            block.bottomPadding = 2;
            block.font2 = AppFonts.normal;
            block.clipEnabled = false;
            row.setTextBlock(block);
            block.addColoredText(info.roomName, 0).font = AppFonts.smallFont;
            block.addItem(new IconStyle(0, starImage));
            block.wrapText(String.valueOf(info.playerCount), 0);
            Resources.fillBlock(block, info.ownerName, block.textWidth, 0);
            block.addItem(new IconStyle(0, lockImage));
            block.wrapText(Resources.formatText(info.note), 0);
            row.setTextBlock(block);
            achievementList.addItem(row);
        }
        if (achievements.size() == 0) {
            achievementList.addItem(Resources.createEmptyNotice(achievementList.textWidth, (byte) (width / 40)));
        }
        addItem(achievementList);
        achievementList.selectFirstItem();
    }

    public final void update() {
        super.update();
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        }
        achievementList.update();
    }
}
