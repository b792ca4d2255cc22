package unnamed;

/**
 * Orders two objects: negative, zero or positive.
 */
interface Comparer {

    /**
     * Negative means left sorts first, zero means equal, positive means right sorts first.
     */
    int compare(Object left, Object right);
}
