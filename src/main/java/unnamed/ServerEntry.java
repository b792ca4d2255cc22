/*
 * Data holder for one server entry; `port` starts at 0, `host` and `address` start null, and the
 * texts start empty.
 */
package unnamed;

public final class ServerEntry
{
  public int port;
  public String host;
  public String title = "";
  public String status = "";
  public String address;
  public String remark = "";
}
