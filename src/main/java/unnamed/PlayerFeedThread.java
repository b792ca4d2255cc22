/*
 * Loads the player feed screen on a background thread, shows the load-failure message on any
 * exception, and hides the loading indicator either way.
 */
package unnamed;

final class PlayerFeedThread extends Thread {
   private AppContext context;

   PlayerFeedThread(AppContext context) {
      this.context = context;
   }

   public final void run() {
      try {
         AppContext.load(new PlayerFeed());
      } catch (Exception e) {
         AppContext.showError(AppContext.loadFailedMessage);
         e.printStackTrace();
      }

      AppContext.hideLoading();
   }
}
