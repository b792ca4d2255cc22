package unnamed;

/**
 * Loads the friend page off the caller's thread; finishLoading always runs, even after an error.
 */
final class FriendThread extends Thread {
   private PageManager context;

   FriendThread(PageManager context) {
      this.context = context;
   }

   public final void run() {
      try {
         PageManager.load(new FriendPage());
      } catch (Exception e) {
         PageManager.showError(PageManager.loadFailedMessage);
         e.printStackTrace();
      }

      PageManager.finishLoading();
   }
}
