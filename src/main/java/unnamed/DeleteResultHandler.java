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
      this.screen.shown.removeElementAt(this.screen.listPanel.selectedIndex);
      FriendScreen2.friends.removeElement(FriendScreen2.selectedFriend);
      this.screen.listPanel.removeSelected();
      if(FriendScreen2.friends.size() == 0) {
        FriendScreen2.reload();
        FriendScreen2.hideList(this.screen);
        this.screen.populateList(FriendScreen2.friends);
      }
    }

  }
}
