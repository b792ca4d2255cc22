/*
 * Background task that reloads the user's own comments and replaces the comment screen's personal
 * list with a rebuilt one. It then gives that list focus instead of the main list, refreshes it
 * and hides the loading indicator.
 */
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
		CommentScreen.loadMyComments(owner);
		owner.children.removeElement(owner.myCommentList);
		CommentScreen.buildMyCommentList(owner);
		owner.addItem(owner.myCommentList);
		// focus on sub list
		owner.myCommentList.active = true;
		owner.commentList.active = false;
		owner.myCommentList.refresh();
		AppContext.hideLoading();
	}
}
