/*
 * Loads and builds ChallengeScreen's listB, then puts it in place of listA in children and gives
 * it focus and the listener. Any exception in these steps is caught, so hideLoading still runs.
 */
package unnamed;

final class SwitchToMyCommentsThread extends Thread {
    private ChallengeScreen owner;

    SwitchToMyCommentsThread(ChallengeScreen screen) {
        owner = screen;
    }

    public final void run() {
        try {
			ChallengeScreen.loadMoreStatic(owner);
        	ChallengeScreen.buildMoreListStatic(owner);
            owner.children.removeElement(owner.listA);
            owner.children.addElement(owner.listB);
            owner.listA.active = false;
            owner.listB.active = true;
            owner.listB.listener = owner;

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppContext.hideLoading();
    }
}
