package unnamed;

/**
 * Receives the actions of a widget: the source and the action id (for lists, the selected row).
 */
public interface ActionListener {

    /**
     * Screens compare source by identity with their own widgets to tell which one acted.
     */
    void onAction(Object source, int id);
}
