package gameaction;

import app.common.util.Point2;
import popup.PopupEntry;

/**
 * Listener for the entry the player chose in a {@link popup.PopupMenu}
 */
public interface GameActionListener {

    /**
     * Called with the chosen entry
     *
     * @param action chosen entry
     * @param data   screen position the menu was shown at
     */
    void onGameAction(PopupEntry action, Point2 data);
}
