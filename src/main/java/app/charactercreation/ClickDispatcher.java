/*
 * Routes a view click to one of four static handlers of CharacterCreationActivity, chosen by the
 * action number fixed at construction. The handler receives the owning activity and the clicked
 * view.
 */
package app.charactercreation;

import android.view.View;

/**
 * Click listener that calls one of the character creation activity's actions
 *
 */
public final class ClickDispatcher implements View.OnClickListener {

    public final int action;
    public final CharacterCreationActivity owner;

    /**
     * @param action 0: onCheckStatsClicked, 1: onSaveProfessionClicked, 2: onContinueRaceClicked, 3: onTalentsContinueClicked
     */
    public ClickDispatcher(final CharacterCreationActivity activity, final int action) {
        this.action = action;
        owner = activity;
    }

    @Override
    public final void onClick(final View listener) {

        // Only 0, 1 and 2 are matched; 3 and any other value, for example 7, go to
        // onTalentsContinueClicked.
        switch (action) {
            case 0:
                CharacterCreationActivity.onCheckStatsClicked(owner, listener);
                break;
            case 1:
                CharacterCreationActivity.onSaveProfessionClicked(owner, listener);
                break;
            case 2:
                CharacterCreationActivity.onContinueRaceClicked(owner, listener);
                break;
            default:
                CharacterCreationActivity.onTalentsContinueClicked(owner, listener);
                break;
        }
    }
}
