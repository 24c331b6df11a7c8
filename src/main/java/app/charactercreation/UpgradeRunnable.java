/*
 * Runs one of two CharacterCreationActivity skill-upgrade handlers for a fixed
 * SkillUpgradeController. Action 0 calls onSkillsSaveEnabled, and any other value calls
 * onSkillsDone.
 */
package app.charactercreation;

import app.character.ui.SkillUpgradeController;

/**
 * Runnable that calls one of the character creation activity's skill upgrade actions
 *
 */
public final class UpgradeRunnable implements Runnable {

    public final int action;
    public final CharacterCreationActivity owner;
    public final SkillUpgradeController upgrade;

    /**
     * @param action 0: onSkillsSaveEnabled, 1: onSkillsDone
     */
    public UpgradeRunnable(final CharacterCreationActivity owner, final SkillUpgradeController upgrade,
        final int action) {
        this.action = action;
        this.owner = owner;
        this.upgrade = upgrade;
    }

    @Override
    public final void run() {

        // Values other than 0, for example 1 or 4, all end in onSkillsDone.
        switch (this.action) {
            case 0:
                CharacterCreationActivity.onSkillsSaveEnabled(this.owner, this.upgrade);
                break;
            default:
                CharacterCreationActivity.onSkillsDone(this.owner, this.upgrade);
                break;
        }
    }
}
