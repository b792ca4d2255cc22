/*
 * Loads more records for a ChallengeScreen on a background thread, rebuilds its second list, makes
 * that list active with its first item selected, and hides the loading indicator.
 */
package unnamed;

final class DetachThread extends Thread {
   private ChallengeScreen owner;

   DetachThread(ChallengeScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      ChallengeScreen.loadMoreStatic(this.owner);
      ((Panel)this.owner).children.removeElement(this.owner.listB);
      ChallengeScreen.buildMoreListStatic(this.owner);
      this.owner.listB.active = true;
      this.owner.listA.active = false;
      this.owner.listB.selectFirstItem();
      AppContext.hideLoading();
   }
}
