/*
 * Challenge screen made of a header panel with win, loss and rate figures, a two-entry menu, and
 * one of two paged lists that share the area below. The first list is loaded in the constructor
 * and rebuilt by a RankLoader thread when the page changes. The second list is loaded only when
 * its menu entry is first chosen, and is built through loadMoreStatic and buildMoreListStatic.
 * Page numbers are static, so they persist across screen instances. Focus moves between menu,
 * listA and listB through their active flags, and update sends key actions to the one that is
 * active.
 */
package unnamed;

import java.util.Vector;

public final class ChallengeScreen extends BaseScreen {

    /**
     * Requested page for the first list; loadRecords overwrites it, so after a load it holds the
     * page that was actually returned rather than the one asked for.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int pageCount;
    private static int currentPage;
    /**
     * Separate paging state for the second list, so paging through one list leaves the other's
     * page unchanged.
     */
    private static int morePageIndex = 1;
    private static int morePageSize = 10;
    private static int morePageCount;
    private static int moreCurrentPage;
    private String winCount = "0";
    private String loseCount = "0";
    private String winRate = "0";
    public SelectableList listA;
    public SelectableList listB;
    private Vector records;
    private Vector moreRecords;
    private IconItem infoList;
    private SelectableList menu;
    /**
     * Running y coordinate: it starts at clipY, grows past the header panel and the 25-pixel menu,
     * and ends as the top edge of both lists.
     */
    private int layoutY;

    public ChallengeScreen() {
        String[] stats = AppContext.loadStats();
        winCount = stats[0];
        loseCount = stats[1];
        winRate = stats[2];
        // Must run before buildList, which reads records, pageCount and currentPage.
        loadRecords();
        
        font = AppFonts.body;//设置默认字体

        layoutY = clipY;
        infoList = new ColorPanel(layoutY, clipWidth);
        addItem(infoList);
        infoList.setIcon(Resources.loadImage(AppContext.iconPath));
        ItemBlock ib = new ItemBlock();
        ib.font = AppFonts.body;
        ib.bottomPadding = 5;
        ib.addColoredText(AppContext.headerText, 4158986);
        ib.addColoredText("胜:" + winCount, 0);
        ib.addColoredText("负:" + loseCount, 0);
        ib.addColoredText("胜率:" + winRate, 0);
        infoList.setTextBlock(ib);
        layoutY += infoList.height;
        // 25 is the menu height; layoutY is advanced by the same amount just below, so both values
        // must change together.
        menu = addMenu("挑战动态", "挑战历史", 25, layoutY);
        menu.listener = this;
        menu.active = false;

        layoutY += 25;

        buildList();
        addItem(listA);
        listA.selectIndex(0);

        // Only the list starts with focus; the menu becomes active when action 1 is pressed on the
        // first row.
        infoList.textBlock.active = false;
        listA.active = true;
    }

    //动态挑战信息列表
    private void buildList() {
        listA = new ItemListNavigator();
        listA.setWidth(width);
        listA.closeWhenEmpty = false;
        // The list fills the rest of the clip area: with clipY 20, clipHeight 300 and layoutY 90,
        // the height is 300 - 70 = 230.
        listA.setBounds(0, layoutY, clipWidth, clipHeight - (layoutY - clipY));
        int itemCount = records.size();
        for (int i = 0; i < itemCount; i++) {
            MessageInfo info = (MessageInfo) records.elementAt(i);
            MenuCell cell = new MenuCell();
            cell.width = listA.textWidth;
            ItemBlock ib = new ItemBlock();
            ib.rightPadding = (byte) (width / 40);
            ib.topPadding = 2;
            ib.bottomPadding = 2;
            ib.font = AppFonts.body;
            ib.clipEnabled = false;
            cell.setBlock(ib);
            Resources.fillBlock(ib, info.content, ib.textWidth, 0);
            ListItem item1;
            // The first button depends on whether the record's time field equals the current
            // user's name: "应战" when it differs, "继续" when it matches. Each button is also
            // appended to itemList, so block index 0 means this button and index 1 means "取消",
            // which onAction relies on.
            if (!info.time.equals(AppContext.currentUser.name)) {
                item1 = ib.addColoredText("应战", 4158986);
                ib.itemList.addElement(ib.items.lastElement());
            }else{
                item1 = ib.addColoredText("继续", 4158986);
                ib.itemList.addElement(ib.items.lastElement());
            }
            ListItem item2 = ib.addRightAlignedText("取消");
            ib.itemList.addElement(ib.items.lastElement());
            // Places the first button 10 pixels left of the right-aligned one; for example,
            // item2.x 200 and item1.width 30 give 160.
            item1.x = item2.x - item1.width - 10;
            cell.setBlock(ib);
            listA.addItem(cell);
            cell.setBlock(ib);
        }
        // An empty page gets a single notice row and returns before layoutList runs. onAction
        // ignores listA actions while records is empty.
        if (itemCount == 0) {
            listA.addItem(Resources.createEmptyNotice(listA.textWidth, (byte)(width / 40)));
            return;
        }
        Resources.layoutList(listA, width, pageCount, currentPage);
    }

    private void loadRecords() {
        // pageCount and currentPage are read right after the load, since they describe the last
        // call made.
        records = AppContext.loadRecordPage(pageIndex, pageSize);
        pageCount = AppContext.pageCount;
        pageIndex = currentPage = AppContext.currentPage;
    }

    /**
     * Paging runs on a RankLoader thread while the loading indicator is shown; that thread hides
     * the indicator when it finishes.
     */
    private void loadPage() {
        AppContext.showLoading();
        Thread t = new RankLoader(this);
        t.start();
    }

    /**
     * Paging in the second list starts a SwitchToCommentsThread after showing the loading
     * indicator.
     */
    private void loadMorePage() {
        AppContext.showLoading();
        Thread t = new SwitchToCommentsThread(this);
        t.start();
    }

    public final void update() {
        super.update();
        // While the menu has focus, actions 2 and 5 move within the menu, and action 6 gives focus
        // to the first item of the list for the selected entry.
        if (menu.active) {
            switch (GameCanvas.pressAction) {
                case 2:
                case 5:
                    menu.update();
                    break;
                case 6:
                    if (menu.selectedIndex == 0) {
                        menu.active = false;
                        listA.active = true;
                        listA.selectFirstItem();
                    } else if (menu.selectedIndex == 1) {
                        menu.active = false;
                        listB.active = true;
                        listB.selectFirstItem();
                    }
                    break;
            }
        } 
        else if (listA.active) {
            // Action 1 on the top row returns focus to the menu. It first clears the row's own
            // highlight: the inline button block of a MenuCell, or the focus flag of a
            // FilledButton. It then sets the list selection to -1.
            if (GameCanvas.pressAction == 1 && listA.selectedIndex == 0) {
            	System.out.println("..............movementList.hasFocus");
                ListItem item = listA.getSelectedItem();
                if (item instanceof MenuCell) {
                    MenuCell cell = (MenuCell) listA.getSelectedItem();
                    cell.block.active = false;
                    cell.block.selectIndex(-1);
                } else {
                    FilledButton btn = (FilledButton) listA.getSelectedItem();
                    btn.focused = false;
                }
                menu.active = true;
                listA.active = false;
                listA.selectIndex(-1);
            } else {
                listA.update();
            }
        } 
        else if (listB.active) {
            // Same return of focus for the second list, except that it sets selectedIndex directly
            // and calls refresh.
            if (GameCanvas.pressAction == 1 && listB.selectedIndex == 0) {
                menu.active = true;
                listB.active = false;
                listB.selectedIndex = -1;
                listB.refresh();
            } else {
                listB.update();
            }
        }
        // Action 98 clears the game loop's pending command and ends the update; action 99 opens
        // the selected entry through AppContext.
        if (GameCanvas.pressAction == 98) {// 进行显示跳转
        	AppContext.gameLoop.pendingCommand = 0;
        	return;
        }
        else if (GameCanvas.pressAction == 99) {// 进行显示跳转
        	AppContext.openSelected();
        }
    }    
    
    
    
    
    
    public final void onAction(Object action, int code) {
        super.onAction(action, code);
        // Menu entry 0 shows listA in place of listB. Entry 1 loads the second list on first use
        // through a SwitchToMyCommentsThread; after that it only swaps listB in and makes this
        // screen its listener.
        if (action == menu) {
        	System.out.println("...menuAction...");
            if (menu.selectedIndex == 0) {
                children.removeElement(listB);
                children.addElement(listA);
                listA.active = true;
                listA.selectIndex(-1);
                listB.active = false;
            } else if (menu.selectedIndex == 1) {
                if (moreRecords == null) {
                    AppContext.showLoading();
                    Thread t = new SwitchToMyCommentsThread(this);
                    t.start();
                } else {
                    children.removeElement(listA);
                    children.addElement(listB);
                    listA.active = false;
                    listB.active = true;
                    listB.listener = this;
                }
            }
        } else if (action == listA && records.size() != 0) {
            ListItem item = listA.getSelectedItem();
            // The last row is the pager. The label selected in its block sets the direction: "上一页"
            // decreases pageIndex and any other label increases it. The page is then reloaded on a
            // separate thread.
            if (listA.selectedIndex == listA.items.size() - 1) {
                MenuCell cell = (MenuCell) item;
                item = (ListItem) cell.block.itemList.elementAt(cell.block.selectedIndex);
                MessageInfo info = null;
                if (item.text.equals("上一页")) {
                    System.out.println("...prePage");
                    pageIndex--;
                    loadPage();
                } else {
                    System.out.println("...nextPage");
                    pageIndex++;
                    loadPage();
                }
            } else {
                if (item instanceof MenuCell) {
                    MenuCell cell = (MenuCell) item;
                    // Rows were added in the same order as records, so the list index picks the
                    // matching record; this holds for every row above the pager.
                    MessageInfo info = (MessageInfo) records.elementAt(listA.selectedIndex);
                    if (cell.block.selectedIndex == 0) {
                        AppContext.selectedChallenge = info.sender;
                        AppContext.openSelected();
                    } else if (cell.block.selectedIndex == 1) {
                        // Removing the entry from both records and listA keeps their indexes
                        // aligned for the rows that remain.
                        AppContext.deleteRecord(info.sender);
                        records.removeElementAt(listA.selectedIndex);
                        listA.removeSelected();
                        // When the last record on a page is deleted, the screen steps back one
                        // page (never below 1) and reloads synchronously. The old list is removed
                        // before buildList replaces the listA reference, and the new list is then
                        // added and focused.
                        if (records.size() == 0) {
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            loadRecords();
                            children.removeElement(listA);
                            buildList();
                            addItem(listA);
                            listA.selectIndex(0);
                            listA.active = true;
                        }
                    }
                }
            }
        } else if (action == listB && moreRecords.size() != 0) {
            ListItem item = listB.getSelectedItem();
            if (listB.selectedIndex == listB.items.size() - 1) {
                MenuCell cell = (MenuCell) item;
                item = (ListItem) cell.block.itemList.elementAt(cell.block.selectedIndex);
                if (item.text.equals("上一页")) {
                    System.out.println("...prePage");
                    morePageIndex--;
                    loadMorePage();
                } else {
                    System.out.println("...nextPage");
                    morePageIndex++;
                    loadMorePage();
                }
            }
        }
    }

    /**
     * These static bridges let loader threads in this package run the private load and build
     * steps.
     */
    static void loadRecordsStatic(ChallengeScreen screen) {
        screen.loadRecords();
    }

    static void buildListStatic(ChallengeScreen screen) {
        screen.buildList();
    }

    /**
     * Loads the second list's page and, like loadRecords, reads AppContext.pageCount and
     * currentPage straight away, because those values describe the most recent load.
     */
    static void loadMoreStatic(ChallengeScreen screen) {
        screen.moreRecords = AppContext.loadMoreRecordPage(morePageIndex, morePageSize);
        morePageCount = AppContext.pageCount;
        morePageIndex = moreCurrentPage = AppContext.currentPage;
    }

    static void buildMoreListStatic(ChallengeScreen screen) {
        screen.listB = new ItemListNavigator();
        screen.listB.setWidth(screen.width);
        screen.listB.closeWhenEmpty = false;
        screen.listB.setBounds(0, screen.layoutY, screen.clipWidth, screen.clipHeight - (screen.layoutY - screen.clipY));
        int itemCount = screen.moreRecords.size();
        for (int i = 0; i < itemCount; i++) {
            MessageInfo info = (MessageInfo) screen.moreRecords.elementAt(i);
            MenuCell cell = new MenuCell();
            // Cell width is taken from listA, so listA must already exist; the constructor builds
            // it.
            cell.width = screen.listA.textWidth;
            ItemBlock ib = new ItemBlock();
            ib.rightPadding = (byte) (screen.width / 40);
            ib.topPadding = 2;
            ib.bottomPadding = 2;
            ib.font = AppFonts.body;
            ib.clipEnabled = false;
            cell.setBlock(ib);
            Resources.fillBlock(ib, info.content, ib.textWidth, 0);

            cell.setBlock(ib);
            screen.listB.addItem(cell);
            cell.setBlock(ib);
        }
        // Empty results show a notice and skip layoutList, as buildList does.
        if (itemCount == 0) {
            screen.listB.addItem(Resources.createEmptyNotice(screen.listB.textWidth, (byte)(screen.width / 40)));
            return;
        }
        Resources.layoutList(screen.listB, screen.width, morePageCount, moreCurrentPage);
    }
}
