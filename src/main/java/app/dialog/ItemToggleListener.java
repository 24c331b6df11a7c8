package app.dialog;

/**
 * Listener for the checked state of a {@link LayoutItem}
 */
public interface ItemToggleListener {

    /**
     * Called when the item was checked or unchecked
     *
     * @param item    item whose state changed
     * @param checked new state
     */
    void onToggle(LayoutItem item, boolean checked);
}
