/*
 * Message data holder; `content` and `time` start null, and the other fields start empty.
 */
package unnamed;

public final class MessageInfo
{
  public String content;
  public String sender = "";
  public String time;
  public String code = "";
  public String message = "";
}
