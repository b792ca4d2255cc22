/*
 * Refreshes the friend list in the background: reloads friends, repopulates the list, clears focus
 * from the search field and add button, selects the first row, then hides the loading indicator.
 */
package unnamed;

final class ReloadThread extends Thread {
  private FriendListScreen screen;

  ReloadThread(FriendListScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    FriendListScreen.reload();
    FriendListScreen.hideList(this.screen);
    this.screen.populateList(FriendListScreen.friends);
    this.screen.searchField.focused = false;
    this.screen.addButton.focused = false;
    this.screen.addButton.focused = false;
    this.screen.listPanel.active = true;
    this.screen.listPanel.selectFirstItem();
    AppContext.hideLoading();
  }
}
