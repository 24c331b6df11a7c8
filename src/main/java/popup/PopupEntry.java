package popup;

/**
 * An entry of a {@link PopupMenu}: an action, spell or item the player can choose
 */
public interface PopupEntry {

    /**
     * Icon shown for the entry
     *
     * @return drawable resource id, 0 for none
     */
    int getIconResId();

    /**
     * Text shown for the entry
     *
     * @return localized name
     */
    String getName();
}
