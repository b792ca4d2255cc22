package unnamed;

/**
 * Loads the friend request page on its own thread; finishLoading always runs, even after an error.
 */
final class FriendRequestThread extends Thread {
   private PageManager context;

   FriendRequestThread(PageManager context) {
      this.context = context;
   }

   public final void run() {
      try {
         PageManager.load(new FriendRequestPage());
      } catch (Exception e) {
         PageManager.showError(PageManager.loadFailedMessage);
         e.printStackTrace();
      }

      PageManager.finishLoading();
   }
}
