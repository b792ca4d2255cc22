/*
 * Shows one page of incoming friend requests as a list whose rows each offer accept and reject
 * options, with the last row read as a pager. loadRequests fetches the page and builds the list.
 * Accepting, ignoring after confirmation and paging all go through reloadRequests, which detaches
 * the list and lets RequestRefreshThread call loadRequests again in the background. Paging state
 * is static, so a new instance resumes at the last page used.
 */
package unnamed;

import java.util.Vector;

public final class FriendRequestScreen extends BaseScreen {
  /**
   * The page to request next; onAction moves it by one, and loadRequests then replaces it with the
   * page the server reports.
   */
  private static int page = 1;
  private static int pageSize = 10;
  private static int pageCount;
  private static int currentPage;
  public static UserInfo selectedRequest = null;
  private SelectableList requestList;
  private static Vector requests;
  private int rowHeight = 25;

  public FriendRequestScreen() {
    this.addLabel("好友请求", this.rowHeight, this.clipY, 10);
    this.loadRequests();
  }

  /**
   * Creates a fresh list on every call, so a reload never appends to the old one; the list height
   * leaves room for one line of the normal font below it.
   */
  public final void loadRequests() {
    requests = AppContext.loadRequests(page, pageSize);
    pageCount = AppContext.pageCount;
    page = currentPage = AppContext.currentPage;
    this.requestList = new ItemListNavigator();
    this.requestList.setWidth(this.width);
    this.requestList.closeWhenEmpty = true;
    this.requestList.setBounds(this.clipX, this.clipY + this.rowHeight, this.clipWidth, this.clipHeight - this.rowHeight - AppFonts.normal.getHeight());

    // Rows are added in request order, so a row's list index equals its index in requests, which
    // onAction relies on; option 0 is accept and option 1 is reject.
    for(int i = 0; i < requests.size(); ++i) {
      UserInfo user = (UserInfo)requests.elementAt(i);
      IconItem row;
      (row = new IconItem()).highlighted = true;
      row.width = this.requestList.textWidth;
      row.setIcon(ProfileIconItem.headSmall);
      ItemBlock block;
      (block = new ItemBlock()).rightPadding = (byte)(this.width / 12);
      block.topPadding = 2;
      block.bottomPadding = 2;
      block.font2 = AppFonts.normal;
      block.clipEnabled = false;
      row.setTextBlock(block);
      (block.addColoredText((new StringBuffer(String.valueOf(user.name))).append(" 想添加你为好友").toString(), 0)).font = AppFonts.normal;
      block.itemList.addElement(block.addColoredText("同意", 4158986));
      ListItem rejectItem = new ListItem(4158986, "拒绝", block.font2);
      block.addSameLine(rejectItem);
      rejectItem.x += 10;
      block.itemList.addElement(block.items.lastElement());
      block.active = false;
      block.selectIndex(0);
      row.setTextBlock(block);
      this.requestList.addItem(row);
      row.setTextBlock(block);
    }

    if(requests.size() == 0) {
      this.requestList.addItem(Resources.createEmptyNotice(this.requestList.textWidth, (byte)(this.width / 40)));
    } else {
      Resources.layoutList(this.requestList, this.width, pageCount, currentPage);
    }

    this.addItem(this.requestList);
    this.requestList.selectFirstItem();
    this.requestList.active = true;
  }

  /**
   * The list stays off the screen until RequestRefreshThread rebuilds and re-adds it, then hides
   * the loading indicator.
   */
  private void reloadRequests() {
    this.children.removeElement(this.requestList);
    AppContext.showLoading();
    (new RequestRefreshThread(this)).start();
  }

  public final void update() {
    super.update();
    // Action 98 queues pending command 5 and action 99 goes back, both before list input is
    // handled.
    if(GameCanvas.pressAction == 98) {
      AppContext.gameLoop.pendingCommand = 5;
    } else if(GameCanvas.pressAction == 99) {
      AppContext.goBack();
    }

    // keep the selection on the first row when moving up from it
    if(this.requestList.active & this.requestList.selectedIndex == 0 && GameCanvas.pressAction == 1) {
      this.requestList.selectedIndex = 0;
      this.requestList.active = true;
    } else {
      this.requestList.active = true;
      this.requestList.update();
    }
  }

  /**
   * On the last row, the selected option labeled previous page steps back and any other option
   * steps forward. On a request row, accepting adds the friend and reloads, while rejecting opens
   * a confirmation dialog that calls ignoreRequest when confirmed.
   */
  public final void onAction(Object source, int index) {
    super.onAction(source, index);
    if(source == this.requestList && requests.size() != 0) {
      ListItem selected = this.requestList.getSelectedItem();
      if(this.requestList.selectedIndex == this.requestList.items.size() - 1) {
        MenuCell cell;
        if(((ListItem)(cell = (MenuCell)selected).block.itemList.elementAt(cell.block.selectedIndex)).text.equals("上一页")) {
          System.out.println("...prePage");
          --page;
          this.reloadRequests();
        } else {
          System.out.println("...nextPage");
          ++page;
          this.reloadRequests();
        }
      } else {
        IconItem row = (IconItem)this.requestList.getSelectedItem();
        selectedRequest = (UserInfo)requests.elementAt(this.requestList.selectedIndex);
        if(row.textBlock.selectedIndex == 0) {
          AppContext.addFriend(selectedRequest.uid);
          this.reloadRequests();
        } else {
          RequestConfirmHandler handler;
          (handler = new RequestConfirmHandler(this)).showMessage("确认忽略?");
          AppContext.dialogs[1] = handler;
        }
      }
    }
  }

  /**
   * Tells the server to ignore the request, then reloads the page.
   */
  static void ignoreRequest(FriendRequestScreen screen, UserInfo user) {
    AppContext.ignoreRequest(user.uid);
    screen.reloadRequests();
  }
}
