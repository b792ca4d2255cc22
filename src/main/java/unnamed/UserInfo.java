/*
 * Profile data holder whose `toString` builds a one-line debug summary.
 */
package unnamed;

public final class UserInfo
{
  public String uid = null;

  public String avatarUrl = null;

  public String name = "";

  public String province = "";

  public String city = "";

  public String profilePictureUrl = null;

  public String signature = "开心";

  /**
   * `gameName` is only read by `toString`.
   */
  private String gameName = "";
  public int score;
  public int rank;
  public String gameFeint = "";

  public final String toString()
  {
    // The achieve and online entries always print 0 and false, whatever the object holds.
    return new StringBuffer("User name ").append(this.name).append(" province ").append(this.province).append("  city ").append(this.city).append(" profilePictureUrl  ").append(this.profilePictureUrl).append(" sig ").append(this.signature).append(" gameName ").append(this.gameName).append(" achieve ").append(0).append(" score ").append(this.score).append(" rank ").append(this.rank).append(" online ").append(false).append("  gameFeint ").append(this.gameFeint).toString();
  }
}
