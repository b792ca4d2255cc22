package unnamed;

/**
 * Command 2: the player's own achievements, each row as FriendScreen draws a friend's: title, star
 * and points, description, lock icon and date.
 */
public final class AchievementScreen extends BaseScreen {
    private SelectableList achievementList;

    public AchievementScreen() {
        // The title row is 25 pixels tall, so the list starts 25 below clipY and is 25 shorter
        // than the clip.
        addLabel("我的成就", 25, clipY, 10);
        achievementList = new ListPanel();
        achievementList.setWidth(width);
        achievementList.setBounds(0, clipY + 25, clipWidth, clipHeight - 25);
        FriendScreen.addRows(achievementList, AppContext.loadAchievements(""), width);
        addItem(achievementList);
        // Selects the first row so the list has a selected row from the start.
        achievementList.selectFirstItem();
    }

    public final void update() {
        super.update();
        // Action 98 sets the pending command back to 0.
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        }
        achievementList.update();
    }
}
