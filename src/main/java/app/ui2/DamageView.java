/*
 * Shows the hit, bleeding, poison and stun counts of the character held by the hosting
 * ViewCharacterActivity, each as a number colored by severity. Attaching to a window and refresh()
 * both go through AppUtils.runWithCharacter with this view. setCharacter looks up each TextView by
 * id and sets its color and text. The view must live in a ViewCharacterActivity context, because
 * getActivity casts the context.
 */
package app.ui2;

import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ViewCharacterActivity;
import app.menu.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * View with a character's damage details
 */
public final class DamageView extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Create a new view
     *
     * @param context parent context
     */
    public DamageView(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewCharacterActivity getActivity() {
        // Throws ClassCastException if the context is not a ViewCharacterActivity.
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
        // The character is read from the activity, and the parameter is not used.
        final GameCharacter gameCharacter = getCharacter();

        // show how many hits a character has already taken
        final Damage damageTaken = gameCharacter.getDamageTaken();
        final TextView hitsTakenTextView = findViewById(R.id.hitsTakenTextView);

        // Green with no hits. Otherwise yellow when more than a third of the hits remain, and red
        // at or below that point: for example, 0.5 gives yellow and exactly 0.33 gives red.
        hitsTakenTextView.setTextColor(damageTaken.getHits() == 0 ? Color.GREEN :
                (gameCharacter
                        .getRemainingHitsPercentage() > 0.33f
                        ? Color.YELLOW
                        : Color.RED));
        hitsTakenTextView.setText(Integer.toString(damageTaken.getHits()));

        // show the bleeding damage
        final TextView bleedingTextView = findViewById(R.id.bleedingTextView);

        // Yellow while bleeding is below the remaining hits, and red once it equals or exceeds
        // them: bleeding 3 against 5 remaining is yellow, 5 against 5 is red. Poison below follows
        // the same rule.
        bleedingTextView.setTextColor(damageTaken.getBleeding() == 0 ? Color.GREEN :
                ((damageTaken.getBleeding() < gameCharacter.getRemainingHits()) ? Color.YELLOW : Color.RED));
        bleedingTextView.setText(Integer.toString(damageTaken.getBleeding()));

        // show the poison damage
        final TextView poisonTextView = findViewById(R.id.poisonTextView);

        poisonTextView.setTextColor(damageTaken.getPoison() == 0 ? Color.GREEN :
                ((damageTaken.getPoison() < gameCharacter.getRemainingHits()) ? Color.YELLOW : Color.RED));
        poisonTextView.setText(Integer.toString(damageTaken.getPoison()));

        // show the stun damage
        final TextView stunTextView = findViewById(R.id.stunTextView);

        // Stun never turns red; any non-zero value is yellow.
        stunTextView.setTextColor(damageTaken.getStun() == 0 ? Color.GREEN : Color.YELLOW);
        stunTextView.setText(Integer.toString(damageTaken.getStun()));
    }
}
