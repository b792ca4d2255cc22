/*
 * After the delete-confirmation dialog closes with result 1 and the server delete succeeds,
 * removes the selected friend from the shown list, the friend vector and the panel, rebuilding the
 * list once no friends remain.
 */
package unnamed;

final class DeleteResultHandler extends DialogScreen {
  private FriendListScreen screen;

  DeleteResultHandler(FriendListScreen screen) {
    this.screen = screen;
  }

  public final void onClose() {
    if(this.result == 1 && AppContext.deleteFriend(FriendListScreen.selectedFriend.uid)) {
      this.screen.shown.removeElementAt(this.screen.listPanel.selectedIndex);
      FriendListScreen.friends.removeElement(FriendListScreen.selectedFriend);
      this.screen.listPanel.removeSelected();
      if(FriendListScreen.friends.size() == 0) {
        FriendListScreen.reload();
        FriendListScreen.hideList(this.screen);
        this.screen.populateList(FriendListScreen.friends);
      }
    }

  }
}
