package unnamed;

/**
 * Plain data holder describing one achievement of a player.
 */
public final class RoomInfo
{
  public String title = "";
  public String description = "";
  public int points;
  public boolean reached;
  public String date = "";
}
