/*
 * Loads the search result screen on a background thread, shows the load-failure message on any
 * exception, and hides the loading indicator either way.
 */
package unnamed;

final class SearchResultThread extends Thread {
   private AppContext context;
 
   SearchResultThread(AppContext context) {
      this.context = context;
   }

   public final void run() {
      try {
         AppContext.load(new SearchResultScreen());
      } catch (Exception e) {
         AppContext.showError(AppContext.loadFailedMessage);
         e.printStackTrace();
      }

      AppContext.hideLoading();
   }
}
