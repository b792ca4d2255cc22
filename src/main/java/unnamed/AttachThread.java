package unnamed;

/**
 * Swaps the panel back to the main view. The detail view may be null, so it is deactivated only
 * when present.
 */
final class AttachThread extends Thread {
   private SwapPanel owner;

   AttachThread(SwapPanel owner) {
      this.owner = owner;
   }

   public final void run() {
      SwapPanel.attachThread = null;
      SwapPanel.releaseDetail();
      ((Panel)this.owner).children.removeElement(this.owner.mainView);
      SwapPanel.buildMain(this.owner);
      // The rebuilt main view becomes the content and gets this panel as parent before it is
      // activated.
      this.owner.setContent(this.owner.mainView);
      this.owner.mainView.parent = this.owner;
      if(this.owner.detailView != null) {
         this.owner.detailView.active = false;
      }

      this.owner.mainView.active = true;
      this.owner.mainView.activate();
      PageManager.finishLoading();
   }
}
