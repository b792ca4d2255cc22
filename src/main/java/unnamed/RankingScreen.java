/*
 * Builds one page of the best-score ranking and handles its choices. The constructor loads up to
 * ten players for the static page, adds one row per player with its 挑战 link, then either the empty
 * notice or the pager row. The list's choices come back through onAction by row index: a player's
 * row opens ChallengeSetupPage for that player, and the pager row changes page and queues command
 * 1, so a new RankingScreen is built.
 */
package unnamed;

import java.util.Vector;

/**
 * Command 1: pages of players by best score (rank, name, score); 挑战 on a row opens
 * ChallengeSetupPage for that player.
 */
public final class RankingScreen extends BaseScreen {
    /**
     * Static, so it outlives this screen when command 1 rebuilds it for the next page.
     */
    private static int page = 1;
    private static Vector players;
    private SelectableList rankList;

    public RankingScreen() {
        addLabel("排行榜", 25, clipY, 10);
        players = AppContext.loadRanking(page, 10);
        // The page the loader reports replaces the requested one, so later steps of one page start
        // from the page actually shown.
        page = AppContext.currentPage;
        rankList = new ItemListNavigator();
        rankList.setWidth(width);
        rankList.setBounds(clipX, clipY + 25, clipWidth, clipHeight - 25);
        for (int i = 0; i < players.size(); i++) {
            UserInfo user = (UserInfo) players.elementAt(i);
            IconItem row = new IconItem();
            row.highlighted = true;
            row.width = rankList.textWidth;
            row.setIcon(ProfileIconItem.headSmall);
            ItemBlock block = new ItemBlock();
            block.rightPadding = (byte) (width / 12);
            block.topPadding = 2;
            block.bottomPadding = 2;
            block.font2 = AppFonts.normal;
            block.clipEnabled = false;
            row.setTextBlock(block);
            block.addColoredText(user.rank + ". " + user.name + "  " + user.score + "分", 0);
            block.itemList.addElement(block.addColoredText("挑战", 0x3F760A));
            block.active = false;
            // Selects the 挑战 link, the only selectable in the block.
            block.selectIndex(0);
            row.setTextBlock(block);
            rankList.addItem(row);
        }
        if (players.size() == 0) {
            rankList.addItem(Resources.createEmptyNotice(rankList.textWidth, (byte) (width / 40)));
        } else {
            // The pager row comes after every player row, so its index equals players.size(),
            // which onAction tests.
            Resources.layoutList(rankList, width, AppContext.pageCount, page);
        }
        addItem(rankList);
        rankList.selectFirstItem();
    }

    public final void update() {
        super.update();
        // pressAction 98 queues command 0, the command showHome also queues.
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        }
        rankList.update();
    }

    public final void onAction(Object source, int index) {
        // On an empty list the only row is the notice, which has no action.
        if (source != rankList || players.size() == 0) {
            return;
        }
        if (index == players.size()) {
            MenuCell cell = (MenuCell) rankList.getSelectedItem();
            // The selected link of the pager block sets the step: 上一页 gives -1, the other link +1;
            // for example, on page 2, 上一页 asks for page 1.
            page += "上一页".equals(((ListItem) cell.block.itemList.elementAt(cell.block.selectedIndex)).text) ? -1 : 1;
            AppContext.gameLoop.pendingCommand = 1;
        } else {
            ChallengeSetupPage.opponentUid = ((UserInfo) players.elementAt(index)).uid;
            AppContext.load(new ChallengeSetupPage());
        }
    }
}
