/*
 * Paged screen of player activity entries. `build` fetches one page from `AppContext`, adds a
 * title label, and adds a navigator with one icon row per entry plus paging controls. `update`
 * moves focus among the tab bar, a six-cell list laid out in two rows of three, and the navigator.
 * Choosing a page switch changes the shared static `pageIndex` and starts a loader, and the static
 * hooks at the end let other classes rerun loading and building.
 */
package unnamed;

import java.util.Vector;

public class PlayerFeed extends MenuScreen
{
  /**
   * The paging fields are static, so they persist across screen instances. The requested page
   * starts at 1.
   */
  private static int pageIndex = 1;
  private static int pageSize = 10;
  private static int pageCount;
  private static int currentPage;
  private Vector items;
  private int offsetY;
  public SelectableList navigator;

  public final void build()
  {
    super.build();
    loadItems();
    // Content starts directly under the list, and each addition advances `offsetY`.
    this.offsetY = (this.list.originY + this.list.height);
    addLabel("玩家动态", 25, this.offsetY, 6);

    this.offsetY += 25;
    buildPage();
    addItem(this.navigator);
  }

  private void buildPage()
  {
    ListLabel label = null;

    this.navigator = new ItemListNavigator();
    this.navigator.setWidth(this.width);
    this.navigator.closeWhenEmpty = true;
    this.navigator.active = false;
    // The navigator fills from `offsetY` down to `clipHeight + 25`.
    this.navigator.setBounds(0, this.offsetY, this.width, this.clipHeight + 25 - this.offsetY);
    for (int i = 0; i < this.items.size(); i++)
    {
      label = (ListLabel)this.items.elementAt(i);
      IconItem item = new IconItem();
      item.highlighted = true;

      item.width = this.navigator.textWidth;
      item.setIcon(ProfileIconItem.headSmall);
      ItemBlock block = new ItemBlock();
      block.font = AppFonts.textFont;
      item.setTextBlock(block);
      block.clipEnabled = false;
      block.topPadding = 2;
      block.bottomPadding = 2;

      // Wraps the entry text into the block at the block's own width.
      Resources.fillBlock(block, label.text, block.width, 0);

      item.setTextBlock(block);

      this.navigator.addItem(item);

      item.setTextBlock(block);
    }

    // An empty page gets a notice with width / 40 as its byte argument (a width of 240 gives 6).
    // Otherwise the navigator is laid out with the page count and current page.
    if (this.items.size() == 0)
      this.navigator.addItem(Resources.createEmptyNotice(this.navigator.textWidth, (byte)(this.width / 40)));
    else
      Resources.layoutList(this.navigator, this.width, pageCount, currentPage);
  }

  private void loadItems()
  {
    this.items = new Vector();
    this.items = AppContext.fetchItems(pageIndex, pageSize);
    pageCount = AppContext.pageCount;
    currentPage = AppContext.currentPage;
    // The page index takes the current page returned by the fetch.
    pageIndex = currentPage;
  }

  private void reloadPage() {
    AppContext.showLoading();
    new ChallengeRankLoader(this).start();
  }

  public final void update()
  {
    super.update();

    // Action 99 moves focus from the tab bar to the first list cell and resets the `AppContext`
    // state.
    if (GameCanvas.pressAction != 98 && GameCanvas.pressAction == 99)
    {
      this.tabBar.textBlock.active = false;
      this.tabBar.textBlock.selectIndex(-1);
      this.list.active = true;
      this.list.selectIndex(0);
      AppContext.resetState();
    }

    if (this.list.active)
    {
      // Moving down from the second row (index 3 or higher) enters the navigator, but only when it
      // has items.
      if ((GameCanvas.repeatAction == 6) && (this.list.selectedIndex >= 3) && (this.navigator.items.size() > 0)) {
        this.list.active = false;
        this.navigator.active = true;
        this.navigator.selectIndex(0);
        return;
      }

      switch (GameCanvas.repeatAction)
      {
      // Up on the second row moves three cells back (4 becomes 1); on the first row focus goes to
      // the tab bar.
      case 1:
        if (this.list.selectedIndex >= 3) {
          this.list.selectIndex(this.list.selectedIndex - 3);
          return;
        }

        this.list.active = false;
        this.tabBar.textBlock.active = true;
        this.tabBar.textBlock.selectIndex(0);
        return;
      // Left stops at column 0 (indices 0 and 3), and right stops at column 2 (indices 2 and 5).
      case 2:
        if ((this.list.selectedIndex != 0) && (this.list.selectedIndex != 3)) {
          this.list.selectIndex(this.list.selectedIndex - 1);
        }
        break;
      case 5:
        if ((this.list.selectedIndex != 2) && (this.list.selectedIndex != 5)) {
          this.list.selectIndex(this.list.selectedIndex + 1);
        }
        break;
      case 6:
        if (this.list.selectedIndex < 3) {
          this.list.selectIndex(this.list.selectedIndex + 3);
        }
        break;
      case 8:
        this.list.update();
        break;
      }
    }
    else if (this.navigator.active)
    {
      this.navigator.update();

      // When the navigator deactivates itself during its update, focus returns to the list.
      if (!this.navigator.active)
        this.list.active = true;
    }
    else
    {
      // In the tab bar, down returns focus to the list, and action 8 sets the message mode to 1.
      if (!this.tabBar.textBlock.active)
        return;
      if (GameCanvas.repeatAction == 6) {
        this.tabBar.textBlock.active = false;
        this.list.active = true;
      }
      else if (GameCanvas.repeatAction == 8) {
        AppContext.getMessageState().setMode((byte)1);
      }
    }
  }

  public final void onAction(Object source, int selectedIndex) {
    super.onAction(source, selectedIndex);

    if (source != this.navigator)
      return;
    ListItem selected = this.navigator.getSelectedItem();
    // The last entry of the list is the page switcher
    if (this.navigator.selectedIndex == this.navigator.items.size() - 1) {
      MenuCell cell = (MenuCell)selected;
      ListItem choice = (ListItem)cell.block.itemList.elementAt(cell.block.selectedIndex);
      // The previous-page label lowers `pageIndex`, and any other choice raises it; both then show
      // loading and start the reload.
      if (choice.text.equals("上一页")) {
        System.out.println("...prePage");
        pageIndex -= 1;
        reloadPage();
        return; }
      System.out.println("...nextPage");
      pageIndex += 1;
      reloadPage();
    }
  }

  /**
   * Static entry points let other classes run the private load and build steps in order.
   */
  static void refreshItems(PlayerFeed menuScreen)
  {
    menuScreen.loadItems();
  }

  static void rebuildPage(PlayerFeed menuScreen)
  {
    menuScreen.buildPage();
  }
}
