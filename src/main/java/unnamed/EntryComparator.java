/*
 * Orders entries by primaryKey, and by secondaryKey only when the primary keys compare equal, so
 * entries sharing a primary key end up grouped.
 */
package unnamed;

final class EntryComparator implements Comparer {
   public final int compare(Object left, Object right) {
      Entry first = (Entry)left;
      Entry second = (Entry)right;
      int result;
      if ((result = first.primaryKey.compareTo(second.primaryKey)) == 0) {
         result = first.secondaryKey.compareTo(second.secondaryKey);
      }

      return result;
   }
}
