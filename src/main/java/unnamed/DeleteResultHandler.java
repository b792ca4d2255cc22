package unnamed;

final class DeleteResultHandler extends DialogScreen {
  private FriendScreen2 screen;

  DeleteResultHandler(FriendScreen2 screen) {
    this.screen = screen;
  }

  public final void onClose() {
    // The row is removed locally only when the delete call succeeds; an emptied list is reloaded
    // and refilled.
    if(this.result == 1 && AppContext.deleteFriend(FriendScreen2.selectedFriend.uid)) {
      FriendScreen2.friends.removeElementAt(this.screen.listPanel.selectedIndex);
      this.screen.listPanel.removeSelected();
      if(FriendScreen2.friends.size() == 0) {
        FriendScreen2.reload();
        this.screen.populateList(FriendScreen2.friends);
      }
    }

  }
}
