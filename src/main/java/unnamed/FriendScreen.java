/*
 * Shows a friend's profile header and the achievements that friend has reached. The constructor
 * reads the static friendUid and nickname, which must be set before construction, and loads that
 * user's achievements. It then builds a tinted header panel, a caption and a list filled by
 * addRows. update forwards input to the list and maps actions 98 and 99 to pending command 2 and
 * going back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendScreen extends BaseScreen {
  public static String friendUid;
  public static String nickname;
  private SelectableList achievementList;
  private Vector reachedAchievements;
  private IconItem friendsPanel;

  /**
   * Only entries with reached set are shown, in the order the achievement list returns them.
   */
  public FriendScreen() {
    System.out.println("...........friend achieve init 1");
    this.reachedAchievements = new Vector();
    // Loaded on the constructing thread, so the screen is not built until this call returns.
    Vector achievements = AppContext.loadAchievements(friendUid);
    int count = achievements.size();

    for(int i = 0; i < count; ++i) {
      RoomInfo info;
      if((info = (RoomInfo)achievements.elementAt(i)).reached) {
        this.reachedAchievements.addElement(info);
      }
    }

    System.out.println("...........friend achieve init 2");
    this.font = AppFonts.normal;
    this.achievementList = new ListPanel();
    this.achievementList.setWidth(this.width);
    this.achievementList.active = false;
    int top = this.clipY;
    this.friendsPanel = new TintedPanel(top, this.clipWidth);
    this.addItem(this.friendsPanel);
    this.friendsPanel.setIcon(Resources.loadImage(AppContext.iconPath));
    ItemBlock header;
    (header = new ItemBlock()).font2 = AppFonts.normal;
    header.bottomPadding = 20;
    header.addColoredText(AppContext.headerText, 4158986);
    this.friendsPanel.setTextBlock(header);
    // Example: clipY 20 and a header 60 high give a list at y 105 with height clipHeight - 85, so
    // its bottom meets the clip bottom.
    top += this.friendsPanel.height;
    this.addLabel((new StringBuffer("好友")).append(nickname).append("的成就").toString(), 25, top, 6);
    this.achievementList.setBounds(0, top + 25, this.clipWidth, this.clipHeight - (top + 25 - this.clipY));
    addRows(this.achievementList, this.reachedAchievements, this.width);
    this.addItem(this.achievementList);
    this.achievementList.active = true;
    this.achievementList.selectFirstItem();
  }

  /**
   * Fills list with a row for each achievement (title, star and points, description, lock icon
   * and date), or with one notice row when there is none.
   */
  static void addRows(SelectableList list, Vector achievements, int width) {
    // Both images are loaded on each call and shared by every row built in it.
    Image starImage = Resources.loadImage("/res/star.png");
    Image lockImage = Resources.loadImage("/res/lock-open.png");
    int shown = achievements.size();

    for(int index = 0; index < shown; ++index) {
      System.out.println(".................1");
      RoomInfo info = (RoomInfo)achievements.elementAt(index);
      IconItem row;
      (row = new IconItem()).highlighted = true;
      row.setIcon(ProfileIconItem.achieveIcon);
      row.width = list.textWidth;
      ItemBlock block;
      (block = new ItemBlock()).rightPadding = (byte)(width / 40);
      block.topPadding = 2;
      block.bottomPadding = 2;
      block.font2 = AppFonts.normal;
      block.clipEnabled = false;
      row.setTextBlock(block);
      Widget title;
      title = block.addColoredText(info.title, 0);
      title.font = AppFonts.smallFont;
      block.addItem(new IconStyle(0, starImage));
      block.wrapText((new StringBuffer()).append(info.points).toString(), 0);
      System.out.println(".................2");
      Resources.fillBlock(block, info.description, block.textWidth, 0);
      IconStyle lockIcon = new IconStyle(0, lockImage);
      block.addItem(lockIcon);
      block.wrapText(Resources.formatText(info.date), 0);
      block.active = false;
      block.selectIndex(0);
      row.setTextBlock(block);
      list.addItem(row);
      row.setTextBlock(block);
    }

    if(shown == 0) {
      list.addItem(Resources.createEmptyNotice(list.textWidth, (byte)(width / 40)));
    }
  }

  public final void update() {
    super.update();
    if(GameCanvas.pressAction == 98) {
      AppContext.gameLoop.pendingCommand = 2;
    } else if(GameCanvas.pressAction == 99) {
      AppContext.goBack();
    }

    this.achievementList.update();
  }
}
