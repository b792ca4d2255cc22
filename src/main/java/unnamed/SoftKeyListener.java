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
   * Key 1 starts the action, as a task or a worker depending on the loading flag; key 2 just
   * returns to state 8. Both consume the key.
   */
  public final boolean handleKey(int paramInt)
  {
    if (paramInt == 1)
    {
      if (!AppController.loading)
        AppController.startTask(this.keyAction);
      else
      {
        AppController.startWorker(this.keyAction);
      }
      TankGameCanvas.instance.setState((byte)8);
      return true;
    }if (paramInt == 2)
    {
      TankGameCanvas.instance.setState((byte)8);
      return true;
    }
    return false;
  }
}
