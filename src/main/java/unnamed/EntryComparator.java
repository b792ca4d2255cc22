package unnamed;

/**
 * Sorts entries by primaryKey, then by secondaryKey. A null key in either field throws.
 */
final class EntryComparator implements Comparer {
   public final int compare(Object left, Object right) {
      Entry first = (Entry)left;
      Entry second = (Entry)right;
      String key = first.primaryKey;
      int result;
      if ((result = key.compareTo(second.primaryKey)) == 0) {
         key = first.secondaryKey;
         result = key.compareTo(second.secondaryKey);
      }

      return result;
   }
}
