/*
 * Runs loadRequests off the calling thread, then hides the loading indicator.
 */
package unnamed;

final class RequestRefreshThread extends Thread {
  private FriendRequestScreen screen;

  RequestRefreshThread(FriendRequestScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    this.screen.loadRequests();
    AppContext.hideLoading();
  }
}
