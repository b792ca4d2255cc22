/*
 * Shows one page of user-search results for the parameters given to setSearchParams, each row
 * offering add-friend and view options, with the last row read as a pager. The constructor fetches
 * on the calling thread. Later page changes show the loading indicator and let ResultRefreshThread
 * call reloadResults, rebuild and re-add the list. Paging and search state are static and shared
 * by every instance.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultScreen extends BaseScreen {
  private static int page = 1;
  private static int pageSize = 10;
  private static int pageCount;
  private static int currentPage;
  private static String nickname;
  private static String phone;
  public SelectableList resultList;
  private static Vector results;
  private int rowHeight = 25;

  /**
   * Stored statically so the next screen built and its later page fetches reuse them.
   */
  public static void setSearchParams(String nicknameValue, String phoneValue) {
    nickname = nicknameValue;
    phone = phoneValue;
  }

  public SearchResultScreen() {
    this.addLabel("搜索结果", this.rowHeight, this.clipY, 10);
    fetchResults();
    this.buildResults();
    this.addItem(this.resultList);
    this.resultList.active = true;
    this.resultList.selectIndex(0);
  }

  private void buildResults() {
    this.resultList = new ItemListNavigator();
    this.resultList.setWidth(this.width);
    this.resultList.closeWhenEmpty = true;
    // The list takes the whole clip height below the caption.
    this.resultList.setBounds(this.clipX, this.clipY + this.rowHeight, this.clipWidth, this.clipHeight - this.rowHeight);

    for(int i = 0; i < results.size(); ++i) {
      UserInfo user = (UserInfo)results.elementAt(i);
      IconItem row;
      (row = new IconItem()).highlighted = true;
      row.width = this.resultList.textWidth;
      row.setIcon(ProfileIconItem.headSmall);
      ItemBlock block;
      (block = new ItemBlock()).rightPadding = (byte)(this.width / 12);
      block.topPadding = 2;
      block.bottomPadding = 2;
      block.font2 = AppFonts.normal;
      block.clipEnabled = false;
      row.setTextBlock(block);
      block.addColoredText(user.name, 0);
      block.itemList.addElement(block.addColoredText("添加好友", 4158986));
      ListItem viewItem = new ListItem(4158986, "查看", block.font2);
      block.addSameLine(viewItem);
      viewItem.x += 10;
      block.itemList.addElement(block.items.lastElement());
      block.active = false;
      block.selectIndex(0);
      row.setTextBlock(block);
      this.resultList.addItem(row);
      row.setTextBlock(block);
    }

    if(results.size() == 0) {
      this.resultList.addItem(Resources.createEmptyNotice(this.resultList.textWidth, (byte)(this.width / 40)));
    } else {
      Resources.layoutList(this.resultList, this.width, pageCount, currentPage);
    }

  }

  private static void fetchResults() {
    // The page and pageSize pick which slice of matches comes back.
    results = AppContext.searchUsers(nickname, phone, page, pageSize);
    pageCount = AppContext.pageCount;
    // The page takes the current page the server reports for the last fetch.
    page = currentPage = AppContext.currentPage;
  }

  private void loadPage() {
    AppContext.showLoading();
    (new ResultRefreshThread(this)).start();
  }

  public final void update() {
    super.update();
    if(GameCanvas.pressAction == 98) {
      AppContext.gameLoop.pendingCommand = 7;
    } else if(GameCanvas.pressAction == 99) {
      AppContext.goBack();
    }

    if(this.resultList.active) {
      switch(GameCanvas.repeatAction) {
      case 1:
        // moving up from the first row wraps to the pager row
        if(this.resultList.selectedIndex == 0) {
          this.resultList.selectedIndex = (short)(this.resultList.items.size() - 1);
        }
        break;
      default:
      }
    }

    // The list is reactivated on every frame before it handles input.
    this.resultList.active = true;
    this.resultList.update();
  }

  /**
   * On the last row, the previous-page option decrements page and any other option increments it
   * before refetching. On a result row, option 0 adds the friend without reloading, and option 1
   * hands uid and name to FriendScreen's static fields and queues pending command 54.
   */
  public final void onAction(Object source, int index) {
    super.onAction(source, index);
    // With no results the only row is the empty notice, which has no action.
    if(source == this.resultList && results.size() != 0) {
      ListItem selected = this.resultList.getSelectedItem();
      if(this.resultList.selectedIndex == this.resultList.items.size() - 1) {
        MenuCell cell;
        if(((ListItem)(cell = (MenuCell)selected).block.itemList.elementAt(cell.block.selectedIndex)).text.equals("上一页")) {
          System.out.println("...prePage");
          --page;
          this.loadPage();
        } else {
          System.out.println("...nextPage");
          ++page;
          this.loadPage();
        }
      } else if(((IconItem)this.resultList.getSelectedItem()).textBlock.selectedIndex == 0) {
        AppContext.addFriend(((UserInfo)results.elementAt(this.resultList.selectedIndex)).uid);
      } else {
        FriendScreen.friendUid = ((UserInfo)results.elementAt(this.resultList.selectedIndex)).uid;
        FriendScreen.nickname = ((UserInfo)results.elementAt(this.resultList.selectedIndex)).name;
        AppContext.gameLoop.pendingCommand = 54;
      }
    }

  }

  /**
   * Static wrappers that let ResultRefreshThread run the private fetch and build steps.
   */
  static void reloadResults() {
    fetchResults();
  }

  static void rebuild(SearchResultScreen screen) {
    screen.buildResults();
  }
}
