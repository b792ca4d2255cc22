/*
 * Background reload of ChallengeScreen's first list: it loads the page, drops the old list,
 * rebuilds the list, adds and focuses it, then hides the loading indicator. The removal comes
 * before the rebuild because buildList replaces the listA reference.
 */
package unnamed;

final class RankLoader extends Thread {
     private ChallengeScreen owner;

    RankLoader(ChallengeScreen owner) {
        this.owner = owner;
    }
    public final void run() {
        ChallengeScreen.loadRecordsStatic(owner);
        owner.children.removeElement(owner.listA);
        ChallengeScreen.buildListStatic(owner);
        owner.addItem(owner.listA);
        owner.listA.active = true;
        owner.listA.selectFirstItem();
        AppContext.hideLoading();
    }
}
