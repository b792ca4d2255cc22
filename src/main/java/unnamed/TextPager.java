/*
 * Holds paging state for text shown line by line; `setContent` resets it and computes the page
 * layout.
 */
package unnamed;

final class TextPager
{
  int x;
  int y;
  int cursor;
  int offset;
  int pageIndex;
  int linesPerPage;
  int pageCount;
  boolean typing;
  String[] lines;

  TextPager(BattleScene battle)
  {
  }

  public final void setContent(int x, int y, int height, String[] lines)
  {
    this.x = 5;
    this.y = y;
    this.offset = 0;
    this.cursor = 0;
    this.pageIndex = 0;
    // For example, a font height of 15 fits 3 lines. The page count rounds up, so 7 lines make 3
    // pages.
    this.linesPerPage = (45 / TankGameCanvas.getFontHeight());
    this.pageCount = (lines.length / this.linesPerPage + (lines.length % this.linesPerPage == 0 ? 0 : 1));
    this.lines = lines;
    this.typing = true;
  }
}
