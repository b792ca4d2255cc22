package unnamed;

/**
 * 线程：留言移动
 * 
 * 
 */
final class MoveCommentThread extends Thread {

	private CommentScreen owner;

	MoveCommentThread(CommentScreen screen) {
		owner = screen;
	}

	public void run() {
		CommentScreen.beginSwap(owner);
		((ContainerScreen) owner).children.removeElement(owner.subPanel);
		// The sub panel is added back only after the swap finishes.
		CommentScreen.endSwap(owner);
		owner.addChild(owner.subPanel);
		// focus on sub list
		owner.subPanel.focused = true;
		owner.mainPanel.focused = false;
		owner.subPanel.refresh();
		AppContext.refreshScreen();
	}
}
