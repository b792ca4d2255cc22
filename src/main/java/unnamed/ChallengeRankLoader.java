package unnamed;

final class ChallengeRankLoader extends Thread {
     private PlayerFeed owner;

    ChallengeRankLoader(PlayerFeed owner) {
        this.owner = owner;
    }
    /**
     * Same order as RankLoader, for PlayerFeed: remove the old feedList, rebuild, re-add, then
     * finishLoading last.
     */
    public final void run() {
        PlayerFeed.refreshItems(owner);
        owner.children.removeElement(owner.feedList);
        PlayerFeed.rebuildPage(owner);
        owner.addItem(owner.feedList);
        owner.feedList.active = true;
        owner.feedList.selectFirstItem();
        AppContext.finishLoading();
    }
}
