package unnamed;

/**
 * Plain data holder; only address and remark default to empty.
 */
public final class ContactInfo
{
  public String name;
  public String phone;
  public String email;
  public String address = "";
  public String remark = "";
}
