/*
 * A frame driver. It calls onTick every tick, then dispatches at most one queued command,
 * recording it in lastCommand and counting idle ticks in between; -1 means nothing is queued.
 */
package unnamed;

public abstract class GameLoop {
    public int lastCommand = 0;

    public int pendingCommand = -1;

    public int idleTicks;

    public abstract void onTick();

    public abstract void dispatchCommand(int id);

    public void tick() {
        onTick();
        if (pendingCommand != -1) {
            int commandId = pendingCommand;
            // The command is cleared before dispatch, so a command queued during dispatch runs on
            // the next tick.
            pendingCommand = -1;
            dispatchCommand(commandId);
            lastCommand = commandId;
            idleTicks = 0;
        } else {
            idleTicks += 1;
        }
    }
}
