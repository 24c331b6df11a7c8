/*
 * Click listener that forwards to a static ButtonUtils handler. It passes the stored owner,
 * character and both buttons, plus the clicked view. Mode 0 selects handlePrimaryClick, and any
 * other mode value selects handleSecondaryClick.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

public final class ActionClickListener implements View.OnClickListener {

    public final PlayerCharacter character;
    public final Button leftButton;
    public final Button rightButton;

    public final int mode;

    public final ButtonUtils owner;

    public ActionClickListener(ButtonUtils owner, PlayerCharacter character, Button leftButton, Button rightButton, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.character = character;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                ButtonUtils.handlePrimaryClick(owner, character, leftButton, rightButton, v);
                break;
            }

            // Covers every non-zero mode, not only 1.
            default: {
                ButtonUtils.handleSecondaryClick(owner, character, leftButton, rightButton, v);
            }

        }
    }
}
