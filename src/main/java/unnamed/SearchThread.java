/*
 * Trims the nickname and phone texts, using an empty string for null text, and stores them with
 * setSearchParams. Then it queues pending command 8 and hides the loading indicator.
 */
package unnamed;

final class SearchThread extends Thread {
  private SearchScreen screen;

  SearchThread(SearchScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    String nickname;
    if((nickname = this.screen.nicknameField.text != null ? this.screen.nicknameField.text.trim() : "") == null) {
      nickname = "";
    }

    SearchResultScreen.setSearchParams(nickname, this.screen.phoneField.text == null?"":this.screen.phoneField.text.trim());
    AppContext.gameLoop.pendingCommand = 8;
    AppContext.hideLoading();
  }
}
