/*
 * Changes the search-result page in the background: fetches results, swaps the old list for a
 * rebuilt one, selects its first row, then hides the loading indicator.
 */
package unnamed;

final class ResultRefreshThread extends Thread {
  private SearchResultScreen screen;

  ResultRefreshThread(SearchResultScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    SearchResultScreen.reloadResults();
    this.screen.children.removeElement(this.screen.resultList);
    SearchResultScreen.rebuild(this.screen);
    this.screen.addItem(this.screen.resultList);
    this.screen.resultList.active = true;
    this.screen.resultList.selectFirstItem();
    AppContext.hideLoading();
  }
}
