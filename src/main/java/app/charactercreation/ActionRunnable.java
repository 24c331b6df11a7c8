package app.charactercreation;

/**
 * Runnable that calls one of the character creation activity's actions
 *
 */
public final class ActionRunnable implements Runnable {

    /**
     * 0 onStartMainSelections, 1 onContinueTalentsBack, 2 showTalentsScreen. Every other value,
     * not only 3, runs onSkillsSaveDisabled.
     */
    public final int action;
    public final CharacterCreationActivity owner;

    /**
     *
     * @param activity the activity whose action to call
     * @param action 0: onStartMainSelections(), 1: onContinueTalentsBack(), 2: showTalentsScreen() 3: onSkillsSaveDisabled()
     */
    public ActionRunnable(final CharacterCreationActivity activity, final int action) {
        this.action = action;
        owner = activity;
    }

    /**
     * Implementation of the Runnable interface
     */
    @Override
    public final void run() {

        switch (action) {
            case 0:
                CharacterCreationActivity.onStartMainSelections(owner);
                break;
            case 1:
                CharacterCreationActivity.onContinueTalentsBack(owner);
                break;
            case 2:
                owner.showTalentsScreen();
                break;
            default:
                CharacterCreationActivity.onSkillsSaveDisabled(owner);
                break;
        }
    }
}
