package unnamed;

/**
 * Loads the player feed page on its own thread; loading is finished whether or not the load fails.
 */
final class PlayerFeedThread extends Thread {
   private PageManager context;

   PlayerFeedThread(PageManager context) {
      this.context = context;
   }

   public final void run() {
      try {
         PageManager.load(new PlayerFeedPage());
      } catch (Exception e) {
         PageManager.showError(PageManager.loadFailedMessage);
         e.printStackTrace();
      }

      PageManager.finishLoading();
   }
}
