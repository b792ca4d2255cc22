package unnamed;

/**
 * One line of the item page of the help (tab 4). Rows 0, 2, 4, 6, 9, 11 and 13 start the text of
 * pick-ups 0 to 6 and carry their icon.
 */
final class SlotEntry {
	private static final String[] LINES = { "修理器:生命值", "恢复100点.",
			"时空机:所有敌人", "停止行动10秒.",
			"超级盾:20秒内", "不受任何伤害.",
			"稳固后防:基地四周", "筑起坚固的围墙,", "保持30秒.",
			"预设炸弹:炸毁屏幕", "内的所有敌人.",
			"核能电池:20秒内", "每一炮都是重炮.",
			"加速器:20秒内", "移动速度加快." };
	int iconIndex;
	int labelIndex;
	/**
	 * All entries share one array, and labelIndex picks the row.
	 */
	String[] labels = LINES;

	/**
	 * The canvas is not kept.
	 */
	SlotEntry(TankGameCanvas canvas, int iconIndex, int labelIndex) {
		this.iconIndex = iconIndex;
		this.labelIndex = labelIndex;
	}
}
