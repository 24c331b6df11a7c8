/*
 * Handles the plus and minus buttons next to one stat on the character creation screen. It stores
 * the stat, its value view, its card, both buttons and the step, and hands them with the clicked
 * view to a static CharacterCreationActivity handler. Action 0 increments and every other value
 * decrements.
 */
package app.charactercreation;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.data.Stat;

/**
 * Click listener for the buttons that change a stat during character creation
 *
 */
public final class StatButtonListener implements View.OnClickListener {

    public final Stat stat;
    public final CharacterCreationActivity owner;
    public final TextView valueView;
    public final CardView card;
    public final ImageButton decrementButton;
    public final int step;
    public final ImageButton incrementButton;
    public final int action;

    public StatButtonListener(final CharacterCreationActivity pOwner,
        final Stat pStat, final TextView pValue,
        final CardView card, final ImageButton down,
        final int step, final ImageButton up, final int action) {
        this.action = action;
        owner = pOwner;
        stat = pStat;
        valueView = pValue;
        this.card = card;
        decrementButton = down;
        this.step = step;
        incrementButton = up;
    }

    @Override
    public final void onClick(final View listener) {
        // Both handlers get the same widgets and step, so one constructor call per button fits
        // both directions.
        switch (action) {
            case 0:
                CharacterCreationActivity.onStatIncrementClicked(owner, stat, valueView, card, decrementButton, step,
                    incrementButton, listener);
                break;
            default:
                CharacterCreationActivity.onStatDecrementClicked(owner, stat, valueView, card, decrementButton, step,
                    incrementButton, listener);
                break;
        }
    }
}
