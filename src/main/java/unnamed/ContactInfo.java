package unnamed;

/**
 * Plain data holder; only text and time default to empty.
 */
public final class ContactInfo
{
  public String id;
  public String authorUid;
  public String authorName;
  public String text = "";
  public String time = "";
}
