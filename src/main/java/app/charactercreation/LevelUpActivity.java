package app.charactercreation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.character.ui.SkillUpgradeController;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dispatch.DispatchRunnable;
import app.tasks.DispelFinishAction;
import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.ClickDispatcher;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.io.IOException;

/**
 * Activity to let the player level up the character.
 *
 */
public abstract class LevelUpActivity extends BaseTutorialActivity {

    /**
     * character for which to increase its level
     */
    public PlayerCharacter character;

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.title_aboutLevelUpDialog, R.string.msg_aboutLevelUpDialog);
    }

    /**
     * @see android.app.Activity#finish()
     */
    @Override
    public final void finish() {
        // Same result contract as the stash screen: if serialization throws, no RESULT_OK is set.
        if (this.character != null) {
            try {
                this.setResult(RESULT_OK, new Intent().putExtra("character", AppUtils.serializeGzip(this.character)));
            } catch (Exception e) {
                AppUtils.logError(this, "Could not serialize character", e);
            }
        }
        super.finish();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        // work on a copy of the current character
        final DungeonCrawlGame g = (DungeonCrawlGame) ServiceLocator.instance.services.get(DungeonCrawlGame.class);

        try {
            // The serialize/deserialize round trip yields a separate copy, so the running hero is
            // not modified here. Changes leave only through the result of finish.
            this.character = (PlayerCharacter) AppUtils.deserializeGzip(AppUtils.serializeGzip(g.getHeroSprite().getCharacter()));

            // show the skill upgrade screen
            this.showSkillsForUpgrade();
        } catch (NullPointerException | IOException e) {
            // Covers a missing game or hero sprite and serialization failures; the skill screen is
            // then not shown.
            this.handleError(e);
        }
    }

    /**
     * Show the skills to upgrade using the assigned skill points
     */
    public final void showSkillsForUpgrade() {

        // A level-up is offered only when the XP earned exceeds the current level. Otherwise an
        // error is shown and the save button keeps its label.
        if (this.character.getLevel() < this.character.getLevelForXp()) {
            SkillUpgradeController controller = new SkillUpgradeController(this, this.character);
            controller.onValidSkillPoints = new DispatchRunnable(25, this, controller);
            controller.onInvalidSkillPoints = new DispelFinishAction(this, 19);
            controller.showSkillsScreen();
            ((Button) this.findViewById(R.id.saveButton)).setText(R.string.btn_saveAndExit);
        } else {
            DialogHelper.showAlertRes(this, R.string.title_error, R.string.msg_cantLevelUp);
        }
    }

    /**
     * Enables the save button, which then applies the skill upgrades
     *
     * @param pSkills   controller for the skill upgrades
     */
    public static void enableSaveButton(final LevelUpActivity thiz, final SkillUpgradeController pSkills) {
        Button saveButton = (Button) thiz.findViewById(R.id.saveButton);
        saveButton.setEnabled(true);
        // Each call installs a new click listener, replacing any earlier one.
        saveButton.setOnClickListener(new ClickDispatcher(1, thiz, pSkills));
    }

    public static void applyLevelUp(final LevelUpActivity thiz, final SkillUpgradeController pSkills, View v) {
        // Raises the level by exactly one, even if the XP would allow several.
        thiz.character.setLevel(thiz.character.getLevel() + 1);
        // The last level's increases are replaced by the pending ranks, not merged with them.
        thiz.character.getLastLevelSkillIncreases().clear();
        thiz.character.getLastLevelSkillIncreases().putAll(pSkills.pendingRanks);
        thiz.finish();
    }

    public static void disableSaveButton(LevelUpActivity thiz) {
        ((Button)thiz.findViewById(R.id.saveButton)).setEnabled(false);
    }

    /**
     * Handles back button presses
     *
     * @see android.app.Activity#onBackPressed ()
     */
    @Override
    public final void onBackPressed() {
        // Clearing the character and setting RESULT_CANCELED mark the level-up as abandoned. The
        // cleared character keeps this class's finish from setting a result.
        this.character = null;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        super.finish();
    }
}
