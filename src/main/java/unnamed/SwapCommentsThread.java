package unnamed;

/**
 * 线程：切换留言列表
 * 
 */
final class SwapCommentsThread extends Thread {

	private CommentScreen owner;

	SwapCommentsThread(CommentScreen screen) {
		owner = screen;
	}

	public void run() {
		/** 切换到下一列表 */
		CommentScreen.beginSwap(owner);
		// The sub panel is removed and re-added so it ends up last among the children.
		CommentScreen.endSwap(owner);
		((ContainerScreen) owner).children.removeElement(owner.subPanel);
		((ContainerScreen) owner).children.removeElement(owner.mainPanel);
		((ContainerScreen) owner).children.addElement(owner.subPanel);
		// Focus moves to the sub panel so key input goes to the new list.
		owner.mainPanel.focused = false;
		owner.subPanel.focused = true;
		AppContext.refreshScreen();
	}
}
