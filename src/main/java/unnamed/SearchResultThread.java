package unnamed;

/**
 * Loads the search result page off the caller's thread; finishLoading always runs, even after an
 * error.
 */
final class SearchResultThread extends Thread {
   private PageManager context;
 
   SearchResultThread(PageManager context) {
      this.context = context;
   }

   public final void run() {
      try {
         PageManager.load(new SearchResultPage());
      } catch (Exception e) {
         PageManager.showError(PageManager.loadFailedMessage);
         e.printStackTrace();
      }

      PageManager.finishLoading();
   }
}
