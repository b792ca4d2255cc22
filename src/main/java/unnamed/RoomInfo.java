package unnamed;

/**
 * Plain data holder describing one room.
 */
public final class RoomInfo
{
  public String roomName = "";
  public String ownerName = "";
  public int playerCount;
  public boolean isLocked;
  public String note = "";
}
