package unnamed;

/**
 * Money earned for a kill, shown at a world position; BattleScene draws and advances it.
 */
final class MoneyPopup {
	int x;
	int y;
	int value;
	int frame;
	boolean finished;

	MoneyPopup(BattleScene battle, int x, int y, int value) {
		this.x = x;
		this.y = y;
		this.value = value;
	}
}
