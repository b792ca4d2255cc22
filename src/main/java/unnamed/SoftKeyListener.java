package unnamed;

final class SoftKeyListener
  implements KeyHandler
{
  private final int keyAction;

  SoftKeyListener(BattleScene paramBattleScene, int paramInt)
  {
    this.keyAction = paramInt;
  }

  /**
   * Key 1 closes the question and starts the action, as a task or a worker depending on the
   * loading flag; it answers false so that the dialog does not clear the upload's result once
   * more. Key 2 just returns to state 8 and consumes the key.
   */
  public final boolean handleKey(int paramInt)
  {
    if (paramInt == 1)
    {
      Dialog.dismiss();
      if (!AppController.loading)
        AppController.startTask(this.keyAction);
      else
      {
        AppController.startWorker(this.keyAction);
      }
      TankGameCanvas.instance.setState((byte)8);
      return false;
    }if (paramInt == 2)
    {
      TankGameCanvas.instance.setState((byte)8);
      return true;
    }
    return false;
  }
}
