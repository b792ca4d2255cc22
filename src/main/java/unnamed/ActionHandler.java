/*
 * Dialog that, when closed with result 1, deletes the comment on its owning comment screen.
 */
package unnamed;

final class ActionHandler extends DialogScreen {

	private CommentScreen screen;

	ActionHandler(CommentScreen screen_) {
		screen = screen_;
	}

	public final void onClose() {
		if (result == 1) {
			CommentScreen.deleteComment(screen);
		}
	}

}
