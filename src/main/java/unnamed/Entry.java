package unnamed;

/**
 * An entry sorted by EntryComparator: first by primaryKey, then by secondaryKey.
 */
final class Entry {
    /**
     * Package-private so the comparator can read the keys directly.
     */
    String primaryKey;
    String secondaryKey;
}
