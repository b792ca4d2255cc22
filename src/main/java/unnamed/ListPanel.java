/*
 * Forces the scroll offset to 0 whenever the first item is selected.
 */
package unnamed;

final class ListPanel extends SelectableList {
  public final void scrollToSelection() {
    super.scrollToSelection();
    if(this.selectedIndex == 0) {
      this.scrollOffset = 0;
    }

  }
}
