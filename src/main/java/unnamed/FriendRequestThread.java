/*
 * Loads the friend request screen on a background thread, shows the load-failure message on any
 * exception, and hides the loading indicator either way.
 */
package unnamed;

final class FriendRequestThread extends Thread {
   private AppContext context;

   FriendRequestThread(AppContext context) {
      this.context = context;
   }

   public final void run() {
      try {
         AppContext.load(new FriendRequestScreen());
      } catch (Exception e) {
         AppContext.showError(AppContext.loadFailedMessage);
         e.printStackTrace();
      }

      AppContext.hideLoading();
   }
}
