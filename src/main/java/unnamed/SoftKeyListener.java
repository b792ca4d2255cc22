package unnamed;

final class SoftKeyListener
  implements KeyHandler
{
  private final int points;

  SoftKeyListener(BattleScene battle, int points)
  {
    this.points = points;
  }

  /**
   * Key 1 closes the question and starts the upload of the points, as a task or a worker
   * depending on the loading flag; it answers false so that the dialog does not clear the upload's
   * result once more. Key 2 just returns to state 8 and consumes the key.
   */
  public final boolean handleKey(int key)
  {
    if (key == 1)
    {
      Dialog.dismiss();
      if (!AppController.loading)
        AppController.startTask(this.points);
      else
      {
        AppController.startWorker(this.points);
      }
      TankGameCanvas.instance.setState((byte)8);
      return false;
    }if (key == 2)
    {
      TankGameCanvas.instance.setState((byte)8);
      return true;
    }
    return false;
  }
}
