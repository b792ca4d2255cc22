package unnamed;

final class DetachThread extends Thread {
   private SwapPanel owner;

   DetachThread(SwapPanel owner) {
      this.owner = owner;
   }

   public final void run() {
      // The static reference is cleared first so another detach thread can be started.
      SwapPanel.detachThread = null;
      SwapPanel.prepareDetail(this.owner);
      ((Panel)this.owner).children.removeElement(this.owner.detailView);
      SwapPanel.buildDetail(this.owner);
      this.owner.detailView.active = true;
      this.owner.mainView.active = false;
      this.owner.detailView.activate();
      PageManager.finishLoading();
   }
}
