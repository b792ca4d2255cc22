/*
 * When the ignore-confirmation dialog closes with result 1, ignores the request in selectedRequest
 * and reloads the page.
 */
package unnamed;

final class RequestConfirmHandler extends DialogScreen {
  private FriendRequestScreen screen;

  RequestConfirmHandler(FriendRequestScreen screen) {
    this.screen = screen;
  }

  public final void onClose() {
    if(this.result == 1) {
      FriendRequestScreen.ignoreRequest(this.screen, FriendRequestScreen.selectedRequest);
    }

  }
}
