package unnamed;

public final class SpeechDialog extends BaseScreen {

	/* static */
	public static ContactInfo comment;
	public static int speakerType;

	/* members */
	private ItemBlock bubble;

	public SpeechDialog() {
		int offsetY = clipY;

		// 发言人名称
		String speaker = "";
		// speakerType 0 shows the author name, or the local contact's author name when it is null; 1
		// shows "我"; others leave the name empty.
		if (speakerType == 0) {
			speaker = comment.authorName == null ? AppContext.localContact.authorName
					: comment.authorName;
		} else if (speakerType == 1) {
			speaker = "我";
		}

		addLabel(speaker + "说:", 25, offsetY, 10);

		// 留言
		bubble = ItemBlock
				.ofText(comment.text, clipWidth * 10 / 11, AppFonts.defaultFont);
		bubble.font = AppFonts.defaultFont;
		bubble.setBounds(clipX, clipY + 25, clipWidth, clipHeight);
		addItem(bubble);
		bubble.active = true;
		bubble.scrollOffset = 0;

	}

	public final void update() {
		super.update();
		// Right soft key queues command 4; left soft key goes back.
		if (GameCanvas.pressAction == 98) {
			AppContext.gameLoop.pendingCommand = 4;
		} else if (GameCanvas.pressAction == 99) {
			AppContext.goBack();
		}
	}

}
