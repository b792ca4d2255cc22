/*
 * Background reload of the main comment list. It reinitialises the comments and swaps a rebuilt
 * list into the screen's children. It then focuses that list, unfocuses the personal list when one
 * exists, refreshes, and hides the loading indicator.
 */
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
		CommentScreen.initComments(owner);
		owner.children.removeElement(owner.commentList);
		CommentScreen.rebuildCommentList(owner);
		System.out.println("reload_Comments .....1");
		owner.addItem(owner.commentList);
		System.out.println("reload_Comments .....2");
		owner.commentList.active = true;
		if (owner.myCommentList != null) {
			owner.myCommentList.active = false;
		}
		owner.commentList.refresh();
		AppContext.hideLoading();
	}
}
