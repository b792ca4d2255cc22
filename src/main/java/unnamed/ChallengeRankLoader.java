package unnamed;

final class ChallengeRankLoader extends Thread {
     private PlayerFeed owner;

    ChallengeRankLoader(PlayerFeed owner) {
        this.owner = owner;
    }
    /**
     * Same order as RankLoader, for PlayerFeed: remove the old navigator, rebuild, re-add, then
     * finishLoading last.
     */
    public final void run() {
        PlayerFeed.refreshItems(owner);
        owner.children.removeElement(owner.navigator);
        PlayerFeed.rebuildPage(owner);
        owner.addItem(owner.navigator);
        owner.navigator.active = true;
        owner.navigator.selectFirstItem();
        AppContext.hideLoading();
    }
}
