/*
 * Reloads ChallengeScreen's second list on a worker thread. It loads the data, swaps the old listB
 * in children for the rebuilt one, focuses its first row, and then hides the loading indicator.
 */
package unnamed;

final class SwitchToCommentsThread extends Thread {
    private ChallengeScreen owner;

    SwitchToCommentsThread(ChallengeScreen screen) {
        owner = screen;
    }

    public final void run() {
		ChallengeScreen.loadMoreStatic(owner);
        owner.children.removeElement(owner.listB);
        
        ChallengeScreen.buildMoreListStatic(owner);
        owner.addItem(owner.listB);
        owner.listB.active = true;
        owner.listB.selectFirstItem();

        AppContext.hideLoading();
    }
}
