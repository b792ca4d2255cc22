package unnamed;

final class ReloadThread extends Thread {
  private FriendScreen2 screen;

  ReloadThread(FriendScreen2 screen) {
    this.screen = screen;
  }

  /**
   * Reloads friends, rebuilds the list and leaves the search field and new button disabled.
   */
  public final void run() {
    FriendScreen2.reload();
    FriendScreen2.hideList(this.screen);
    this.screen.populateList(FriendScreen2.friends);
    this.screen.searchField.focused = false;
    this.screen.addButton.focused = false;
    this.screen.addButton.focused = false;
    this.screen.listPanel.active = true;
    this.screen.listPanel.selectFirstItem();
    AppContext.hideLoading();
  }
}
