package unnamed;

/**
 * Money earned for a kill, shown at a world position; BattleScene draws and advances it.
 */
final class MoneyPopup {
	int x;
	int y;
	int amount;
	int frame;
	boolean finished;

	/**
	 * The battle is not kept, and frame and finished start at 0 and false.
	 */
	MoneyPopup(BattleScene battle, int x, int y, int amount) {
		this.x = x;
		this.y = y;
		this.amount = amount;
	}
}
