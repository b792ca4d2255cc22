package unnamed;

/**
 * One line of the weapon page of the help (tab 3). Rows 0, 4, 7, 9 and 12 start the text of
 * sub-weapons 0 to 4 and carry their icon.
 */
final class LevelEntry {
	private static final String[] LINES = { "遁地:按1键潜入地下,", "敌人的炮弹和撞击都", "伤不到你,再按1键", "钻出地面.冷却30秒.",
			"护盾:按1键展开护盾,", "能挡住一次攻击.", "冷却60秒.",
			"修复:按1键补满生命.", "冷却90秒.",
			"地雷:按1键在脚下", "埋下地雷,敌人碰到", "就被炸毁.",
			"激光:按1键向前方", "发射激光.冷却10秒." };
	int iconIndex;
	int labelIndex;
	/**
	 * All entries share one array, and labelIndex picks the row.
	 */
	String[] labels = LINES;

	/**
	 * The canvas is not kept.
	 */
	LevelEntry(TankGameCanvas canvas, int iconIndex, int labelIndex) {
		this.iconIndex = iconIndex;
		this.labelIndex = labelIndex;
	}
}
