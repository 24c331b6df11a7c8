package app.dialog;

/**
 * How clicking a {@link LayoutItem} changes its checked state
 */
public enum SelectionMode {
    /**
     * a click checks or unchecks the item, independent of the other items
     */
    TOGGLE,
    /**
     * a click checks the item and unchecks the other items of its parent, as with radio buttons
     */
    SELECT
}
