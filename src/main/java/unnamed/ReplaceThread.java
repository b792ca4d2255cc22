package unnamed;

final class ReplaceThread extends Thread {
   private SwapPanel owner;

   ReplaceThread(SwapPanel owner) {
      this.owner = owner;
   }

   /**
    * Swaps main for detail without deactivating through activate(). select(-1) starts with nothing
    * selected, and finishLoading runs even on failure.
    */
   public final void run() {
      try {
         SwapPanel.prepareDetail(this.owner);
         SwapPanel.buildDetail(this.owner);
         ((Panel)this.owner).children.removeElement(this.owner.mainView);
         ((Panel)this.owner).children.addElement(this.owner.detailView);
         this.owner.detailView.active = true;
         this.owner.mainView.active = false;
         this.owner.detailView.select(-1);
      } catch (Exception e) {
         PageManager.showError(PageManager.loadFailedMessage);
      }

      PageManager.finishLoading();
   }
}
