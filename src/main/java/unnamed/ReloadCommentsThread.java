package unnamed;

/**
 * 线程：重新加载留言
 * 
 */
final class ReloadCommentsThread extends Thread {

	private CommentScreen owner;

	ReloadCommentsThread(CommentScreen screen) {
		owner = screen;
	}

	public void run() {
		CommentScreen.beginReload(owner);
		((ContainerScreen) owner).children.removeElement(owner.mainPanel);
		// The main panel stays out of the children while reloading and is added back focused
		// afterwards.
		CommentScreen.endReload(owner);
		System.out.println("reload_Comments .....1");
		owner.addChild(owner.mainPanel);
		System.out.println("reload_Comments .....2");
		owner.mainPanel.focused = true;
		// The sub panel may not exist yet.
		if (owner.subPanel != null) {
			owner.subPanel.focused = false;
		}
		owner.mainPanel.refresh();
		AppContext.refreshScreen();
	}
}
