/*
 * Switches the comment screen to the user's own comments. It loads and builds that list, removes
 * both lists from the screen's children, and appends only the personal one. Focus then moves to
 * the personal list before the loading indicator is hidden.
 */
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
		CommentScreen.loadMyComments(owner);
		CommentScreen.buildMyCommentList(owner);
		owner.children.removeElement(owner.myCommentList);
		owner.children.removeElement(owner.commentList);
		owner.children.addElement(owner.myCommentList);
		owner.commentList.active = false;
		owner.myCommentList.active = true;
		AppContext.hideLoading();
	}
}
