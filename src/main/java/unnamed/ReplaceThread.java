/*
 * Loads more records for a ChallengeScreen on a background thread, rebuilds its second list and
 * swaps the first list for it in the panel's children, making the second list active with no item
 * selected.
 */
package unnamed;

final class ReplaceThread extends Thread {
   private ChallengeScreen owner;

   ReplaceThread(ChallengeScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         ChallengeScreen.loadMoreStatic(this.owner);
         ChallengeScreen.buildMoreListStatic(this.owner);
         this.owner.children.removeElement(this.owner.listA);
         this.owner.children.addElement(this.owner.listB);
         this.owner.listB.active = true;
         this.owner.listA.active = false;
         this.owner.listB.selectIndex(-1);
      } catch (Exception e) {
         AppContext.showError(AppContext.loadFailedMessage);
      }

      AppContext.hideLoading();
   }
}
