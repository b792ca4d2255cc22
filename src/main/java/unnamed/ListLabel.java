/*
 * Holds a single text, empty by default; `PlayerFeed` renders each one as a row.
 */
package unnamed;

public final class ListLabel
{
  public String text = "";
}
