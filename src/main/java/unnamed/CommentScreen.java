/*
 * Shows a paged list of comments and, on a second tab, the current user's own comments, under a
 * header with the page count and a post entry. Paging state lives in static fields, so it survives
 * new instances. Each load asks AppContext for one page, then copies AppContext.pageCount and
 * currentPage back. Key focus moves between the header block, the tab bar and whichever list is
 * showing, and update sends each key to one of them per frame. Selecting a row either queues
 * pendingCommand 43 for a dialog or asks to confirm a delete. Paging and the first visit to the
 * second tab load their data on worker threads while a loading indicator shows.
 */
package unnamed;

import java.util.Vector;

public final class CommentScreen extends BaseScreen {
    /**
     * Paging state for the all-comments tab. pageIndex is the page to request next; currentPage
     * and commentPageCount are what the last load reported.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int commentPageCount;
    private static int currentPage;
    /**
     * The own-comments tab keeps its own paging state, so switching tabs keeps each tab's
     * position.
     */
    private static int myPageIndex = 1;
    private static int myPageSize = 10;
    private static int myPageCount;
    private static int myCurrentPage;
    public SelectableList commentList;
    private Vector comments;
    private Vector myComments;
    public SelectableList myCommentList;
    private SelectableList tabButton;
    /**
     * Holds the comment a row action last targeted. It is set in onAction before
     * showDeleteConfirm, so deleteComment can read it later.
     */
    private static ContactInfo selectedComment;
    private int listY;
    private IconItem container;

    public CommentScreen() {
        // The data loads first because the header text below prints commentPageCount.
        loadComments();
        font = AppFonts.boldFont;
        listY = clipY;
        container = new ColoredPanel(listY, clipWidth);
        addItem(container);
        container.setIcon(Resources.loadImage(AppContext.iconPath));

        ItemBlock blocks = new ItemBlock();
        blocks.font = AppFonts.boldFont;
        blocks.bottomPadding = 2;
        blocks.addColoredText(AppContext.headerText, 4158986);
        StringBuffer strBuffer = new StringBuffer("评论页数:");
        strBuffer.append(commentPageCount).append("页");
        blocks.addColoredText(strBuffer.toString(), 0);
        // Only this entry joins the header's itemList, so it is selection index 0. update checks
        // that index before queuing command 42.
        blocks.addColoredText("我要评论", 4158986);

        blocks.itemList.addElement(blocks.items.lastElement());
        container.setTextBlock(blocks);

        // listY grows by the panel's height and then by the 25 px tab bar, so both lists start below
        // them.
        listY += container.height;
        tabButton = addMenu("评论", "我的评论", 25, listY);
        tabButton.listener = this;
        tabButton.active = false;
        listY += 25;

        // commentList must exist before buildMyCommentList runs, because that method takes its
        // cell width from commentList.textWidth.
        buildCommentList();
        addItem(commentList);
        commentList.active = true;
        commentList.selectFirstItem();
    }

    private void buildCommentList() {
        commentList = new ItemListNavigator();
        commentList.setWidth(super.width);
        commentList.active = false;
        // The list fills the clip below listY. For example, clipY 20, clipHeight 300 and listY 80
        // give a height of 300 - (80 - 20) = 240.
        commentList.setBounds(0, listY, clipWidth, clipHeight - (listY - clipY));

        // Rows are added in the same order as comments, so a row's selectedIndex is also its index
        // into comments. onAction and deleteComment both rely on this.
        for (int i = 0; i < comments.size(); ++i) {
            ContactInfo contact = ((ContactInfo)this.comments.elementAt(i));

            ListItem detailItem;
            IconItem cell = new IconItem();
            cell.highlighted = true;
            cell.width = this.commentList.textWidth;
            cell.setIcon(ProfileIconItem.headSmall);
            ItemBlock detail = new ItemBlock();
            // The right padding is one twelfth of the screen width, so a width of 240 gives 20.
            detail.rightPadding = (byte)(super.width / 12);
            detail.itemSpacing = detail.bottomPadding = 2;
            detail.font = AppFonts.boldFont;
            detail.clipEnabled = false;
            cell.setTextBlock(detail);

            String ss = contact.authorName;
            // A null author name becomes "" and is written back to the contact, so later reads also
            // see an empty string.
            if (ss == null) {
                ss = "";
                contact.authorName = ss;
            }
            detailItem = detail.addColoredText(ss, 0);
            detailItem.font = AppFonts.tinyFont;

            ss = Resources.remarkLabel(contact.time);
            detailItem = detail.addColoredText(ss, 0);
            detailItem.font = AppFonts.tinyFont;
            detail.addColoredText(Resources.truncate(contact.text, detail.width, detail.font), 0);

            // only the current user's own entries get view / delete actions
            if (contact.authorUid.equals(AppContext.currentUser.uid)) {
                ListItem viewItem = detail.addColoredText("查看", 4158986);
                detail.itemList.addElement(detail.items.lastElement());
                ListItem deleteItem = detail.addRightAlignedText("删除");
                detail.itemList.addElement(detail.items.lastElement());
                // The view entry sits 10 px left of the right-aligned delete entry. Both are in
                // itemList, so view is entry 0 and delete is entry 1. Rows for other users'
                // comments have an empty itemList.
                viewItem.x = deleteItem.x - viewItem.width - 10;
            }

            cell.setTextBlock(detail);
            commentList.addItem(cell);
            cell.setTextBlock(detail);
        }

        // An empty page gets a notice row instead of paging and returns early. onAction ignores
        // selections while comments is empty.
        if (this.comments.size() == 0) {
            commentList.addItem(Resources.createEmptyNotice(commentList.textWidth, (byte)(super.width / 40)));
            return;
        }
        // This is called after the comment rows are added. onAction treats the last row as the
        // paging control.
        Resources.layoutList(commentList, super.width, commentPageCount, currentPage);
    }

    private void loadComments() {
        // pageCount and currentPage are read from AppContext right after loadPage. pageIndex is
        // reset to the reported currentPage, so later previous and next steps start from the page
        // that was actually loaded.
        comments = AppContext.loadPage(pageIndex, pageSize);
        commentPageCount = AppContext.pageCount;
        pageIndex = currentPage = AppContext.currentPage;
    }

    /**
     * Both page loaders return at once; the fetch runs on its own thread behind the loading
     * indicator.
     */
    private void loadCommentPage() {
        AppContext.showLoading();
        new ReloadCommentsThread(this).start();
    }

    private void loadMyCommentPage() {
        AppContext.showLoading();
        new MoveCommentThread(this).start();
    }

    public final void onAction(Object source, int command) {
        super.onAction(source, command);

        if (source == tabButton) {
            if (tabButton.selectedIndex == 0) {
                // Both lists are removed before commentList is added back, so children holds one
                // list and never a duplicate, whichever list was showing.
                children.removeElement(myCommentList);
                children.removeElement(commentList);
                children.addElement(commentList);
                commentList.active = true;
                // The own-comments list exists only once its tab has been opened.
                if (myCommentList != null) {
                    myCommentList.active = false;
                }

            } else if (tabButton.selectedIndex == 1) {
                // On the first visit to this tab there is no list yet, so it is loaded and built
                // on SwapCommentsThread. Later visits just swap the existing list back in.
                if (myCommentList == null) {
                    AppContext.showLoading();
                    new SwapCommentsThread(this).start();
                } else {
                    children.removeElement(myCommentList);
                    children.removeElement(commentList);
                    children.addElement(myCommentList);
                    commentList.active = false;
                    myCommentList.active = true;
                }
            }

        } else if (source == commentList && comments.size() != 0) {
            ListItem selected = commentList.getSelectedItem();

            if (commentList.selectedIndex == commentList.items.size() - 1) {
                MenuCell cell = (MenuCell)selected;
                // the last row is the paging control
                String ss = ((ListItem)cell.block.itemList.elementAt(cell.block.selectedIndex)).text;

                // If the selected paging entry reads 上一页, pageIndex goes down by one; any other
                // entry raises it by one. Either way the page reloads in the background.
                if (ss.equals("上一页")) {
                    System.out.println("...prePage");
                    pageIndex = pageIndex - 1;
                    loadCommentPage();
                    return;
                }

                System.out.println("...nextPage");
                pageIndex = pageIndex + 1;
                loadCommentPage();
                return;
            }

            selectedComment = (ContactInfo)comments.elementAt(commentList.selectedIndex);
            // check the selected item
            IconItem cell1 = (IconItem)commentList.getSelectedItem();
            ItemBlock detail = cell1.textBlock;
            // An empty itemList marks another user's comment, which opens the dialog with
            // speakerType 0. For the user's own comments, entry 0 (view) opens it with speakerType
            // 1 and entry 1 (delete) asks for confirmation.
            if (detail.itemList.size() == 0) {
                SpeechDialog.comment = selectedComment;
                SpeechDialog.speakerType = 0;
                AppContext.gameLoop.pendingCommand = 43;

            } else if (cell1.textBlock.selectedIndex == 0) {
                SpeechDialog.comment = selectedComment;
                SpeechDialog.speakerType = 1;
                AppContext.gameLoop.pendingCommand = 43;
            } else if (cell1.textBlock.selectedIndex == 1) {
                showDeleteConfirm();
            }

        } else if (source == myCommentList && myComments.size() != 0) {
            ListItem selected = myCommentList.getSelectedItem();

            if (myCommentList.selectedIndex == myCommentList.items.size() - 1) {
                MenuCell cell = (MenuCell)selected;
                // the last row is the paging control
                String ss = ((ListItem)cell.block.itemList.elementAt(cell.block.selectedIndex)).text;

                // This uses the same paging rule as the main list, applied to myPageIndex.
                if (ss.equals("上一页")) {
                    System.out.println("...prePage");
                    myPageIndex = myPageIndex - 1;
                    loadMyCommentPage();
                    return;
                }

                System.out.println("...nextPage");
                myPageIndex = myPageIndex + 1;
                loadMyCommentPage();
                return;
            }
            selectedComment = (ContactInfo)myComments.elementAt(myCommentList.selectedIndex);
            // check the selected item
            MenuCell cell1 = (MenuCell)myCommentList.getSelectedItem();
            // Every own-comments row has view at entry 0 and delete at entry 1, so here view
            // always uses speakerType 1.
            if (cell1.block.selectedIndex == 0) {
                SpeechDialog.comment = selectedComment;
                SpeechDialog.speakerType = 1;
                AppContext.gameLoop.pendingCommand = 43;

            } else if (cell1.block.selectedIndex == 1) {
                showDeleteConfirm();
            }
        }
    }

    public final void update() {
        super.update();

        // update works as a focus chain: first the header's post entry, then the tab bar, then the
        // list that is showing. Only the first active region in that order handles the key this
        // frame.
        if (container.textBlock.active && container.textBlock.selectedIndex == 0) {
            switch (GameCanvas.pressAction) {
                case 6:
                    container.textBlock.active = false;
                    tabButton.active = true;
                    break;

                case 8:
                    AppContext.gameLoop.pendingCommand = 42;
                    break;
            }

        } else if (tabButton.active) {

            tabButton.update();

            switch (GameCanvas.pressAction) {
                // Action 1 returns focus to the header and reselects its entry 0. Action 6 moves
                // into the selected tab's list and selects its first row.
                case 1:
                    container.textBlock.active = true;
                    container.textBlock.selectIndex(0);
                    tabButton.active = false;
                    break;

                case 6:
                    if (tabButton.selectedIndex == 0) {
                        container.textBlock.active = false;
                        tabButton.active = false;
                        commentList.active = true;
                        commentList.selectFirstItem();

                    } else if (tabButton.selectedIndex == 1) {
                        container.textBlock.active = false;
                        tabButton.active = false;
                        myCommentList.active = true;
                        myCommentList.selectFirstItem();
                    }
                    break;
            }

        } else if (commentList.active) {
            // Action 1 on the first row, or on an empty list, hands focus back to the tab bar
            // instead of moving within the list.
            if (GameCanvas.pressAction == 1 && (commentList.selectedIndex == 0 || commentList.items.size() == 0)) {
                tabButton.active = true;
                commentList.active = false;
            }
            else {
                commentList.update();
            }

        } else if (myCommentList.active) {
            if (GameCanvas.pressAction == 1 && (myCommentList.selectedIndex == 0 || myCommentList.items.size() == 0)) {
                tabButton.active = true;
                myCommentList.active = false;
                // Leaving this list also clears the row's inner selection and sets selectedIndex
                // to -1, so no row stays highlighted once focus is on the tabs.
                MenuCell cell = (MenuCell)myCommentList.getSelectedItem();
                cell.block.active = false;
                cell.block.selectIndex(-1);
                myCommentList.selectedIndex = -1;
                myCommentList.refresh();
            }
            else {
                myCommentList.update();
            }
        }

        // These checks run every frame after focus handling, whatever region is active: action 98
        // queues command 0 and action 99 goes back.
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        } else if (GameCanvas.pressAction == 99) {
            AppContext.goBack();
        }
    }

    private void showDeleteConfirm() {
        // The confirmation is owned by this screen and goes into dialog slot 1, the same slot
        // SubmitCommentThread uses for its dialog.
        ActionHandler confirm = new ActionHandler(CommentScreen.this);
        confirm.showMessage("确认删除?");
        AppContext.dialogs[1] = confirm;
    }

	/**
	 * These package-private static wrappers let other classes in the package reach the private
	 * loadComments and buildCommentList.
	 */
	static void initComments(CommentScreen screen) {
		screen.loadComments();
	}

	static void rebuildCommentList(CommentScreen screen) {
		screen.buildCommentList();
	}

	static void loadMyComments(CommentScreen screen) {
        // This mirrors loadComments for the user's own comments, reading the same shared
        // AppContext.pageCount and currentPage after loadMyPage.
        screen.myComments = AppContext.loadMyPage(myPageIndex, myPageSize);
        myPageCount = AppContext.pageCount;
        myPageIndex = myCurrentPage = AppContext.currentPage;
	}

	static void buildMyCommentList(CommentScreen screen){
        screen.myCommentList = new ItemListNavigator();
        screen.myCommentList.setWidth(screen.width);
        screen.myCommentList.active = false;
        screen.myCommentList.listener = screen;
        screen.myCommentList.setBounds(0, screen.listY, screen.clipWidth, screen.clipHeight - (screen.listY - screen.clipY));
        int i = 0;

        while (i < screen.myComments.size()) {
            ContactInfo contact = (ContactInfo)screen.myComments.elementAt(i);

            MenuCell cell = new MenuCell();
            // The cell width comes from commentList, so commentList must already be built.
            cell.width = screen.commentList.textWidth;
            ItemBlock detail = new ItemBlock();
            detail.rightPadding = (byte)(screen.width / 12);
            detail.itemSpacing = detail.bottomPadding = 2;
            detail.clipEnabled = false;
            detail.font = AppFonts.boldFont;
            cell.setBlock(detail);

            String ss = Resources.remarkLabel(contact.time);
            ListItem detailItem = detail.addColoredText(ss, 0);
            detailItem.font = AppFonts.tinyFont;

            ListItem viewItem = detail.addInlineText("查看", 4158986);
            detail.itemList.addElement(detail.items.lastElement());

            // viewItem is moved left from where addInlineText placed it, by its own width plus 10
            // px.
            viewItem.x = viewItem.x - viewItem.width - 10;
            detail.addInlineText("删除", 4158986);
            detail.itemList.addElement(detail.items.lastElement());

            // The text is wrapped to three quarters of the clip width, e.g. 240 gives 180.
            detail.addColoredText(Resources.truncate(contact.text, screen.clipWidth * 3 / 4, detail.font), 0);

            cell.setBlock(detail);
            screen.myCommentList.addItem(cell);
            cell.setBlock(detail);
            ++i;
        }

        // An empty result gets a notice row and no paging row.
        if (screen.myComments.size() == 0) {
            screen.myCommentList.addItem(Resources.createEmptyNotice(screen.myCommentList.textWidth, (byte)(screen.width / 40)));
            return;
        }
        Resources.layoutList(screen.myCommentList, screen.width, myPageCount, myCurrentPage);
	}

	static void deleteComment(CommentScreen screen) {
		// Nothing changes on screen unless AppContext.deleteComment reports success. The list to
		// change is chosen by the tab selection, not by which list raised the action.
		if (AppContext.deleteComment(selectedComment.id)) {
            if (screen.tabButton.selectedIndex == 0) {
                // delete from commentList
                screen.comments.removeElementAt(screen.commentList.selectedIndex);
                // The data entry and the row are removed at the same index, which keeps rows and
                // comments aligned for later selections.
                screen.commentList.removeSelected();
                // With one row left, no comment rows remain next to the final paging row, so the
                // page is fetched again.
                if (screen.commentList.items.size() == 1) {
                    // reload the page
                    screen.loadCommentPage();
                }

            } else if (screen.tabButton.selectedIndex == 1) {
                // delete from myCommentList
                screen.myComments.removeElementAt(screen.myCommentList.selectedIndex);
                screen.myCommentList.removeSelected();
                // The own-comments list follows the same alignment and reload rule.
                if (screen.myCommentList.items.size() == 1) {
                    // reload the page
                    screen.loadMyCommentPage();
                }
            }
        }
	}
}
