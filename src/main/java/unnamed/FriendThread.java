/*
 * Loads the friend list screen on a background thread, shows the load-failure message on any
 * exception, and hides the loading indicator either way.
 */
package unnamed;

final class FriendThread extends Thread {
   private AppContext context;

   FriendThread(AppContext context) {
      this.context = context;
   }

   public final void run() {
      try {
         AppContext.load(new FriendListScreen());
      } catch (Exception e) {
         AppContext.showError(AppContext.loadFailedMessage);
         e.printStackTrace();
      }

      AppContext.hideLoading();
   }
}
