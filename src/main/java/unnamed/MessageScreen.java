/*
 * Shows the player's received messages one page at a time. The constructor loads a page through
 * AppContext.loadMessages, which also sets currentPage and pageCount. Each message becomes an
 * IconItem with the small head icon and a block holding a green sender-and-time line above the
 * wrapped text. Action 98 returns home, and paging queues command 6, which rebuilds this screen.
 */
package unnamed;

import java.util.Vector;

/**
 * Command 6: pages of the messages the player received (sender and time, then the text).
 */
public final class MessageScreen extends BaseScreen {
    /**
     * Static, so the page survives the rebuild that command 6 triggers.
     */
    private static int page = 1;
    private SelectableList messageList;

    public MessageScreen() {
        addLabel("我的消息", 25, clipY, 10);
        Vector messages = AppContext.loadMessages(page, 10);
        // Adopts the page the server actually returned.
        page = AppContext.currentPage;
        messageList = new ItemListNavigator();
        messageList.setWidth(width);
        messageList.setBounds(clipX, clipY + 25, clipWidth, clipHeight - 25);
        for (int i = 0; i < messages.size(); i++) {
            MessageInfo message = (MessageInfo) messages.elementAt(i);
            IconItem row = new IconItem();
            row.highlighted = true;
            row.width = messageList.textWidth;
            row.setIcon(ProfileIconItem.headSmall);
            ItemBlock block = new ItemBlock();
            block.topPadding = 2;
            block.bottomPadding = 2;
            block.font2 = AppFonts.normal;
            block.clipEnabled = false;
            // Called once here to size the block so textWidth is known for fillBlock, and again
            // below to recompute the row height once the content is in.
            row.setTextBlock(block);
            block.addColoredText(message.sender + "  " + message.time, 0x3F760A);
            Resources.fillBlock(block, message.content, block.textWidth, 0);
            row.setTextBlock(block);
            messageList.addItem(row);
        }
        if (messages.size() == 0) {
            messageList.addItem(Resources.createEmptyNotice(messageList.textWidth, (byte) (width / 40)));
        } else {
            Resources.layoutList(messageList, width, AppContext.pageCount, page);
        }
        addItem(messageList);
        messageList.selectFirstItem();
    }

    public final void update() {
        super.update();
        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 0;
        }
        messageList.update();
    }

    public final void onAction(Object source, int index) {
        // The last row counts as the paging row only when more than one row exists.
        if (source == messageList && index == messageList.items.size() - 1 && messageList.items.size() > 1) {
            MenuCell cell = (MenuCell) messageList.getSelectedItem();
            // The selected link reading "上一页" steps back a page; any other link steps forward, so
            // page 2 becomes 1 or 3.
            page += "上一页".equals(((ListItem) cell.block.itemList.elementAt(cell.block.selectedIndex)).text) ? -1 : 1;
            AppContext.gameLoop.pendingCommand = 6;
        }
    }
}
