package unnamed;

/**
 * Takes the keys of the showing Dialog: 1 is the left soft key, 2 the right soft key and 0 any
 * other key. Returning true closes the dialog.
 */
interface KeyHandler {
	/**
	 * key is 1, 2 or 0. Returning false keeps the dialog showing.
	 */
	boolean handleKey(int key);
}
