/*
 * On close, result 1 queues pending command 3; any other result pauses the calling thread for 600
 * ms instead.
 */
package unnamed;

final class WaitDialog extends DialogScreen {
    public final void onClose() {
        if (result == 1) {
            AppContext.gameLoop.pendingCommand = 3;

        } else {
            try {
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
