package unnamed;

/**
 * Splits lines into pages that fit a 45 pixel high area.
 */
final class TextPager
{
  int state;
  int startX;
  int cursor;
  int offset;
  int pageStart;
  int linesPerPage;
  int pageCount;
  boolean finished;
  String[] lines;

  TextPager(BattleScene paramBattleScene)
  {
  }

  public final void setContent(int paramInt1, int paramInt2, int paramInt3, String[] paramArrayOfString)
  {
    this.state = 5;
    this.startX = paramInt2;
    this.offset = 0;
    this.cursor = 0;
    this.pageStart = 0;
    // Lines per page use integer division; a font taller than 45 gives zero and division by zero
    // below.
    this.linesPerPage = (45 / TankGameCanvas.getFontHeight());
    // Rounds up: 23 lines at 10 per page gives 3 pages.
    this.pageCount = (paramArrayOfString.length / this.linesPerPage + (paramArrayOfString.length % this.linesPerPage == 0 ? 0 : 1));
    this.lines = paramArrayOfString;
    this.finished = true;
  }
}
