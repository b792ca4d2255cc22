/*
 * Reloads a ChallengeScreen's records on a background thread, rebuilds its first list and puts it
 * back on the panel as the active, listened-to list with the first item selected, then hides the
 * loading indicator.
 */
package unnamed;

final class AttachThread extends Thread {
   private ChallengeScreen owner;

   AttachThread(ChallengeScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      ChallengeScreen.loadRecordsStatic(this.owner);
      ((Panel)this.owner).children.removeElement(this.owner.listA);
      ChallengeScreen.buildListStatic(this.owner);
      this.owner.addItem(this.owner.listA);
      this.owner.listA.listener = this.owner;
      // listB is only switched off when it exists.
      if(this.owner.listB != null) {
         this.owner.listB.active = false;
      }

      this.owner.listA.active = true;
      this.owner.listA.selectFirstItem();
      AppContext.hideLoading();
   }
}
