/*
 * Shows one page of the current user's friends. Above the list sit a header with the user's name,
 * an add-friend button, a request-list button and a name search row. page, pageCount, currentPage
 * and friends are static and filled by loadData, so every instance and the static reload helper
 * share them; the constructor loads them first because populateList, called at its end, reads
 * them. update moves focus between the header, the two buttons, the search field, the search
 * button and the list. onAction turns selections into game-loop commands, dialogs or a rebuilt
 * list.
 */
package unnamed;

import java.util.Vector;

public final class FriendListScreen extends BaseScreen {

    /**
     * page is the page to request next. pageCount and currentPage hold what the last load
     * reported, and populateList passes them to the paging layout.
     */
    private static int page = 1, pageSize = 10;
    private static int pageCount, currentPage;
    public SelectableList listPanel;   /* 好友列表 */
    public static Vector friends;      /* 好友列表 */
    Vector shown;                      /* the friends the list shows, row by row */
    private IconItem mainMenu;
    public Button addButton;      /* 添加好友 */
    public TextField searchField;
    private Button searchButton;  /* 查找 */
    private Button requestButton; /* 请求列表 */
    private int contentTop;
    /**
     * The friend picked for deletion; it is set just before the confirmation dialog opens.
     */
    public static UserInfo selectedFriend = null;

    public FriendListScreen() {
        loadData();
        this.font = AppFonts.defaultFont;
        // contentTop tracks the next free y as the header, button row and title row are stacked;
        // populateList starts the list there.
        this.contentTop = this.clipY;
        this.mainMenu = new TintedRowPanel(this.contentTop, this.clipWidth);
        addItem(this.mainMenu);
        this.mainMenu.setIcon(Resources.loadImage(AppContext.iconPath));
        buildEditMenu();
        this.contentTop += this.mainMenu.height;
        int gap = 4;
        int third = this.width / 3;
        // With a width of 240, third is 80 and the add button starts at x 26.
        int actionX = third / 3;
        int yPos = this.contentTop + gap;
        this.contentTop = yPos;
        this.addButton = new Button("添加好友", AppFonts.defaultFont, this.width / 3);
        this.addButton.x = actionX;
        this.addButton.y = yPos;
        this.addButton.height = 21;
        // Both buttons start unfocused; populateList, at the end of the constructor, gives focus
        // to the add button.
        this.addButton.focused = false;
        this.addItem(this.addButton);
        // actionX gains both the add button's x and its width. On a 240-pixel screen the request
        // button therefore lands at 26 + 26 + that width.
        actionX += this.addButton.x + this.addButton.width;
        this.requestButton = new Button("请求列表", AppFonts.defaultFont, this.width / 3);
        this.requestButton.x = actionX;
        this.requestButton.y = yPos;
        this.requestButton.height = 21;
        this.requestButton.focused = false;
        this.addItem(this.requestButton);
        yPos = this.addButton.y + this.addButton.height + gap;
        this.contentTop = yPos;
        ListItem titleLabel = this.addLabel("我的好友", 25, yPos, 6);
        this.searchButton = Button.create("查找", AppFonts.defaultFont);
        this.searchButton.height = 21;
        // (25 - 21) >> 1 = 2 centres the 21-pixel button in the 25-pixel title row.
        this.searchButton.y = yPos + (25 - this.searchButton.height >> 1);
        // Right-aligned, with a 6-pixel margin.
        this.searchButton.x = (this.width - 6) - this.searchButton.width;
        this.addItem(this.searchButton);
        // The search field fills the gap from just past the title text (with 6-pixel margins) up
        // to the search button's left edge.
        int left = 6 + titleLabel.x + 6 + AppFonts.defaultFont.stringWidth(titleLabel.text);
        int width = this.searchButton.x - left;
        this.searchField = new TextField(null, AppFonts.defaultFont, width);
        this.searchField.x = left;
        this.searchField.caretPos = 0;
        this.searchField.caretX = this.searchField.width;
        this.searchField.height = 21;
        // Uses the search button's height for the offset, so the field and the button both sit 2
        // pixels into the row.
        this.searchField.y = yPos + (25 - this.searchButton.height >> 1);
        this.addItem(this.searchField);
        // Moves past the 25-pixel title row so the list starts below it.
        this.contentTop += 25;
        populateList(friends);
    }

    public final void buildEditMenu() {
        // Builds the header block. It holds the user's name, then "(修改)" placed right after the
        // name, on the same row with the same y and height. The edit item is added to itemList by
        // hand, which makes it selectable. The block stays inactive until update gives the header
        // focus.
        ItemBlock col;
        (col = new ItemBlock()).font2 = AppFonts.defaultFont;
        col.topPadding = 20;
        String rightText = "(修改)";
        ListItem nameItem = col.addColoredText(AppContext.currentUser.name,
                4158986);
        ListItem editItem;
        (editItem = new ListItem(4158986, rightText)).x = nameItem.x + nameItem.width;
        editItem.y = nameItem.y;
        editItem.height = nameItem.height;
        editItem.width = col.font2.stringWidth(rightText);
        col.items.addElement(editItem);
        col.itemList.addElement(editItem);
        col.active = false;
        col.fitToContent();
        this.mainMenu.setTextBlock(col);
    }

    /**
     * Fetches the current page; page then takes the page the server reports, so a reload after a
     * page change shows the requested page.
     */
    private static void loadData() {
        friends = AppContext.loadFriends(page, pageSize);
        pageCount = AppContext.pageCount;
        page = currentPage = AppContext.currentPage;
    }

    public final void update() {
        super.update();
        // Action 98 queues command 0 for the game loop; 99 goes back.
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        } else if (GameCanvas.pressAction == 99) {
            AppContext.goBack();
        }
        // The first branch whose focus flag is set handles the key, and each move clears the old
        // flag as it sets the new one. The values are Canvas game actions: 1 is UP, 2 LEFT, 5
        // RIGHT, 6 DOWN and 8 FIRE.
        if (this.mainMenu.textBlock.active) {
            // DOWN leaves the header for the add button; FIRE opens the message state in mode 1.
            if (GameCanvas.repeatAction == 6) {
                this.mainMenu.textBlock.active = false;
                this.addButton.focused = true;
                return;
            }
            if (GameCanvas.repeatAction == 8) {
                AppContext.getMessageState().setMode((byte) 1);
                return;
            }
        } else {
            if (this.addButton.focused) {
                // UP returns to the header and deactivates the list. RIGHT moves to the request
                // button, DOWN moves to the search field, and FIRE lets the button act.
                switch (GameCanvas.repeatAction) {
                    case 1:
                        this.mainMenu.textBlock.active = true;
                        this.mainMenu.textBlock.selectIndex(0);
                        this.listPanel.active = false;
                        this.addButton.focused = false;
                        return;
                    case 5:
                        this.addButton.focused = false;
                        this.requestButton.focused = true;
                        return;
                    case 6:
                        this.addButton.focused = false;
                        this.searchField.focused = true;
                        return;
                    case 8:
                        this.addButton.update();
                        break;
                    default:
                        break;
                }
                return;
            }
            if (this.requestButton.focused) {
                // Same map as the add button, except that LEFT goes back to the add button and
                // RIGHT does nothing.
                switch (GameCanvas.repeatAction) {
                    case 1:
                        this.mainMenu.textBlock.active = true;
                        this.mainMenu.textBlock.selectIndex(0);
                        this.listPanel.active = false;
                        this.requestButton.focused = false;
                        return;
                    case 2:
                        this.addButton.focused = true;
                        this.requestButton.focused = false;
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    default:
                        return;
                    case 6:
                        this.requestButton.focused = false;
                        this.searchField.focused = true;
                        return;
                    case 8:
                        this.requestButton.update();
                        return;
                }
            }
            if (this.searchField.focused) {
                // DOWN enters the list only when it has rows, selecting the first one; otherwise
                // focus stays on the field.
                switch (GameCanvas.repeatAction) {
                    case 1:
                        this.addButton.focused = true;
                        this.searchField.focused = false;
                        return;
                    case 5:
                        this.searchField.focused = false;
                        this.searchButton.focused = true;
                        return;
                    case 6:
                        if (this.listPanel.items.size() > 0) {
                            this.searchField.focused = false;
                            this.listPanel.active = true;
                            this.listPanel.selectIndex(0);
                            return;
                        }
                        return;
                    case 8:
                        this.searchField.update();
                        return;
                    default:
                        return;
                }
            }
            if (this.searchButton.focused) {
                switch (GameCanvas.repeatAction) {
                    case 1:
                        this.addButton.focused = true;
                        this.searchButton.focused = false;
                        return;
                    case 2:
                        this.searchField.focused = true;
                        this.searchButton.focused = false;
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    default:
                        return;
                    case 6:
                        if (this.listPanel.items.size() > 0) {
                            this.searchButton.focused = false;
                            this.listPanel.active = true;
                            this.listPanel.selectIndex(0);
                            return;
                        }
                        return;
                    case 8:
                        this.searchButton.update();
                        return;
                }
            }
            // When the list's own update makes it inactive, focus returns to the search field.
            if (this.listPanel.active) {
                this.listPanel.update();
                if (!this.listPanel.active) {
                    this.searchField.focused = true;
                }
            }
        }
    }

    public final void onAction(Object action, int code) {
        super.onAction(action, code);
        if (action == this.addButton) {
            // Queued for the next GameLoop tick rather than run here.
            AppContext.gameLoop.pendingCommand = 7;
            return;
        }
        if (action == this.searchButton) {
            // The match is a case-sensitive substring test on the trimmed text, over the current
            // page only: the query "ab" keeps "cab1" but not "AB2". An empty query shows the
            // friends vector itself, not a copy.
            String query = this.searchField.text == null ? ""
                    : this.searchField.text.trim();
            Vector result = new Vector();
            if (query == null || "".equals(query)) {
                result = friends;
            } else {
                int i = 0;
                for (; i < friends.size(); ++i) {
                    UserInfo user = (UserInfo) friends.elementAt(i);
                    if (user.name.indexOf(query) >= 0) {
                        result.addElement(user);
                    }
                }
            }
            Vector friendsList = result;
            // The old list is removed before populateList adds a new one. populateList also moves
            // focus back to the add button.
            this.removeList();
            this.populateList(friendsList);
            return;
        }
        // shown.elementAt(selectedIndex) depends on populateList adding one row per element of
        // shown, in order, before any other row.
        if (action == this.listPanel && this.shown.size() != 0) {
            if (this.listPanel.getSelectedItem() instanceof IconItem) {
                IconItem row = (IconItem) this.listPanel.getSelectedItem();
                // Block index 0 is "发信息" (send message) and queues command 9 for the chosen
                // friend. Index 1 is "删除" (delete) and opens a confirmation dialog in slot 1.
                if (row.textBlock.selectedIndex == 0) {
                    MessageActionState.targetUser = (UserInfo) this.shown
                            .elementAt(this.listPanel.selectedIndex);
                    AppContext.gameLoop.pendingCommand = 9;
                } else { // 删除
                    selectedFriend = (UserInfo) this.shown
                            .elementAt(this.listPanel.selectedIndex);
                    DeleteResultHandler del = new DeleteResultHandler(this);
                    del.showMessage("确认删除?");
                    AppContext.dialogs[1] = del;
                }
                return;
            } else {
                // Any other row is a paging cell. "上一页" (previous page) steps back and any other
                // cell text steps forward; page is not bounded here.
                MenuCell row = (MenuCell) this.listPanel.getSelectedItem();
                ListItem cmd = (ListItem) row.block.itemList
                        .elementAt(row.block.selectedIndex);
                if (cmd.text.equals("上一页")) {
                    page--;
                    changePage();
                    return;
                } else {
                    page++;
                    changePage();
                    return;
                }
            }
        }
        if (action == this.searchField) {
            AppContext.getMessageState().setMode((byte) 2);
            return;
        } else if (action == this.requestButton) {
            AppContext.gameLoop.pendingCommand = 51;
            return;
        }
    }

    private void changePage() {
        // Shows the loading screen, then starts a ReloadThread for this screen.
        AppContext.showLoading();
        new ReloadThread(this).start();
    }

    public final void populateList(Vector list) {
        // Each call adds a new navigator to children; the search path removes the previous
        // navigator first.
        this.shown = list;
        this.listPanel = new ItemListNavigator();
        this.listPanel.setWidth(this.width);
        this.listPanel.closeWhenEmpty = true;
        this.listPanel.active = false;
        this.addItem(this.listPanel);
        for (int i = 0; i < list.size(); i++) {
            UserInfo info = (UserInfo) list.elementAt(i);
            IconItem row = new IconItem();
            row.highlighted = true;
            row.width = this.listPanel.textWidth;
            row.setIcon(ProfileIconItem.headSmall);
            ItemBlock col = new ItemBlock();
            // Right padding is a twelfth of the width, 20 pixels on a 240-pixel screen. The byte
            // cast stays positive for widths up to 1535.
            col.rightPadding = (byte) (this.width / 12);
            col.bottomPadding = 2;
            col.topPadding = 2;
            col.font2 = AppFonts.defaultFont;
            col.clipEnabled = false;
            row.setTextBlock(col);
            col.addColoredText(info.name, 0);
            // The name is not added to itemList here. "发信息" and then "删除", placed 10 pixels to its
            // right, are added as selectable indices 0 and 1, which onAction tests.
            col.itemList.addElement(col.addColoredText("发信息",
                    4158986));
            ListItem cmd = new ListItem(4158986, "删除", col.font2);
            col.addSameLine(cmd);
            cmd.x += 10;
            col.itemList.addElement(col.items.lastElement());
            col.active = false;
            col.selectIndex(0);
            row.setTextBlock(col);
            this.listPanel.addItem(row);
            row.setTextBlock(col);
        }
        // An empty page shows a notice instead of the paging layout.
        if (list.size() == 0) {
            this.listPanel.addItem(Resources.createEmptyNotice(this.listPanel.textWidth,
                    (byte) (this.width / 40)));
        } else {
            Resources.layoutList(this.listPanel, this.width, pageCount,
                    currentPage);
        }
        // The height runs from contentTop to clipY + clipHeight, the top of the soft-key bar. On a
        // 320-pixel screen the list ends at y 295.
        this.listPanel.setBounds(0, this.contentTop, this.width,
                this.clipHeight + 25 - this.contentTop);
        // Every rebuild resets focus to the add button and leaves the list inactive.
        this.addButton.focused = true;
        this.searchButton.focused = false;
        this.listPanel.active = false;
    }

    private void removeList() {
        // Only detaches the panel; the listPanel field still points to it until populateList
        // replaces it.
        this.children.removeElement(this.listPanel);
    }

    static void reload() {
        // Refetches the shared static page data without touching any screen's widgets.
        loadData();
    }

    static void hideList(FriendListScreen screen) {
        screen.removeList();
    }
}
