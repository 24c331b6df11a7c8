/*
 * Forwards a toggled LayoutItem and its checked state to a CharacterCreationActivity handler.
 * Action 0 handles dungeon toggles, 1 gender toggles, and any other value race toggles.
 */
package app.charactercreation;

import app.dialog.ItemToggleListener;
import app.dialog.LayoutItem;

public final class ResultCallback implements ItemToggleListener {
    public final int action;
    public final CharacterCreationActivity owner;

    public ResultCallback(final CharacterCreationActivity activity, final int action) {
        this.action = action;
        owner = activity;
    }

    @Override
    public final void onToggle(final LayoutItem pLabel, final boolean pChecked) {
        // Unmatched values such as 2 or 5 go to onRaceToggled.
        switch (action) {
            case 0:
                CharacterCreationActivity.onDungeonToggled(owner, pLabel, pChecked);
                break;
            case 1:
                CharacterCreationActivity.onGenderToggled(owner, pLabel, pChecked);
                break;
            default:
                CharacterCreationActivity.onRaceToggled(owner, pLabel, pChecked);
                break;
        }
    }
}
