/*
 * Runnable counterpart of the click listener. run() calls ButtonUtils.runPrimaryAction for mode 0
 * and runSecondaryAction for any other mode, passing each the stored owner, character and both
 * buttons. All state is fixed at construction.
 */
package app.ui2;

import android.widget.Button;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

public final class ActionRunnable implements Runnable {

    public final PlayerCharacter character;
    public final Button leftButton;
    public final Button rightButton;

    public final int mode;

    public final ButtonUtils owner;

    public ActionRunnable(ButtonUtils owner, PlayerCharacter character, Button leftButton, Button rightButton, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.character = character;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ButtonUtils.runPrimaryAction(owner, character, leftButton, rightButton);
                break;
            }

            // Any non-zero mode lands here.
            default: {
                ButtonUtils.runSecondaryAction(owner, character, leftButton, rightButton);
            }

        }
    }
}
