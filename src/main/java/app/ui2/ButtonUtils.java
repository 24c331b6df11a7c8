package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.character.ui.CharacterScreenCallbacks;
import app.character.ui.DeferredViewAction;
import app.charactercreation.ViewCharacterActivity;
import app.dialog.DialogHelper;
import app.menu.AppUtils;
import app.ui.BaseActivity;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * View with a character's main statistics and the choice between automatic and manual level
 * advancement
 */
public final class ButtonUtils extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Create a new view
     *
     * @param context parent context
     */
    public ButtonUtils(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewCharacterActivity getActivity() {
        return (ViewCharacterActivity) getContext();
    }

    @NonNull
    @Override
    public PlayerCharacter getCharacter() {
        return getActivity().character;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // update the display
        AppUtils.runWithCharacter(this);
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
    }

    @Override
    public final void setCharacter(@NonNull final PlayerCharacter character) {
        ((TextView) findViewById(R.id.raceTextView)).setText(character.getRace().getL10NName());
        ((TextView) findViewById(R.id.classTextView)).setText(character.getProfessionTemplate().getL10NName());
        ((TextView) findViewById(R.id.levelTextView)).setText(Integer.toString(character.getLevel()));
        ((TextView) findViewById(R.id.xpTextView)).setText(Integer.toString(character.getXp()));
        ((TextView) findViewById(R.id.hitsTextView)).setText(character.getRemainingHits() + " / " + character.getHits());
        ((TextView) findViewById(R.id.manaTextView)).setText(character.getRemainingMana() + " / " + character.getMana());
        ((TextView) findViewById(R.id.silverTextView)).setText(Integer.toString(character.getCoins()));
        ((TextView) findViewById(R.id.gemsTextView)).setText(Integer.toString(character.getGems()));

        // the button of the chosen level advancement is disabled; both are while the character may
        // not be changed
        final Button autoButton = findViewById(R.id.autoAdvanceButton);
        final Button manualButton = findViewById(R.id.manualAdvanceButton);
        final boolean modificationAllowed = getActivity().modificationAllowed;

        autoButton.setEnabled(modificationAllowed && !character.isPlayerWantsAutoAdvance());
        manualButton.setEnabled(modificationAllowed && character.isPlayerWantsAutoAdvance());
        autoButton.setOnClickListener(new ActionClickListener(this, character, autoButton, manualButton, 0));
        manualButton.setOnClickListener(new ActionClickListener(this, character, autoButton, manualButton, 1));
    }

    /**
     * The "automatic" button was clicked: ask before switching to automatic level advancement
     */
    public static void handlePrimaryClick(final ButtonUtils view, final PlayerCharacter character, final Button autoButton, final Button manualButton, final View clicked) {
        final ViewCharacterActivity activity = view.getActivity();

        DialogHelper.showConfirmOnUiThread(activity, BaseActivity.getCachedString(activity, R.string.title_levelAdvancement), BaseActivity.getCachedString(activity, R.string.msg_autoAdvance), new ActionRunnable(view, character, autoButton, manualButton, 0), null);
    }

    /**
     * The "manual" button was clicked: ask before switching to manual level advancement
     */
    public static void handleSecondaryClick(final ButtonUtils view, final PlayerCharacter character, final Button autoButton, final Button manualButton, final View clicked) {
        final ViewCharacterActivity activity = view.getActivity();

        DialogHelper.showConfirmOnUiThread(activity, BaseActivity.getCachedString(activity, R.string.title_levelAdvancement), BaseActivity.getCachedString(activity, R.string.msg_manualAdvance), new ActionRunnable(view, character, autoButton, manualButton, 1), null);
    }

    /**
     * Switch to automatic level advancement: new levels are gained as soon as the XP suffice
     */
    public static void runPrimaryAction(final ButtonUtils view, final PlayerCharacter character, final Button autoButton, final Button manualButton) {
        character.setPlayerWantsAutoAdvance(true);
        autoButton.post(new DeferredViewAction(1, autoButton, manualButton));
    }

    /**
     * Switch to manual level advancement: the player levels up with the level-up screen
     */
    public static void runSecondaryAction(final ButtonUtils view, final PlayerCharacter character, final Button autoButton, final Button manualButton) {
        character.setPlayerWantsAutoAdvance(false);
        autoButton.post(new DeferredViewAction(1, autoButton, manualButton));
    }

    /**
     * Swap the enabled states of both buttons after the level advancement was switched
     */
    public static void updateButtons(final Button autoButton, final Button manualButton) {
        final boolean autoEnabled = autoButton.isEnabled();

        autoButton.setEnabled(manualButton.isEnabled());
        manualButton.setEnabled(autoEnabled);
    }
}
