/*
 * Rebuilds a table of stat cards for the character held by the hosting ViewCharacterActivity.
 * Attaching to a window and refresh() both call AppUtils.runWithCharacter with this view.
 * setCharacter first removes every existing child. It then inflates one stat_card per value of
 * Stat.getNamedValues(), in that collection's iteration order, and lets CodecStrategy.fillStatCard
 * fill each card.
 */
package app.ui2;

import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ViewCharacterActivity;
import app.menu.AppUtils;
import app.task.CodecStrategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.data.Stat;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * View with a character's statistics
 */
public final class StatsView extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Create a new view
     *
     * @param context parent context
     */
    public StatsView(@NonNull final Context context) {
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
        final PlayerCharacter c = getCharacter();

        final LinearLayout statsTable = findViewById(R.id.statsTable);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // clear table contents
        while (statsTable.getChildCount() > 0) {
            // Removing index 0 until the table is empty clears the rows from the previous build,
            // so repeated refreshes do not stack duplicate cards.
            statsTable.removeViewAt(0);
        }
        // add character stats
        for (final Stat s : Stat.getNamedValues().values()) {
            // With attachToRoot set to false, inflate returns the card itself with statsTable's
            // layout parameters. With true, inflate would return statsTable and the CardView cast
            // would fail.
            final CardView cardView = (CardView) inflater.inflate(R.layout.stat_card, statsTable, false);

            CodecStrategy.fillStatCard(cardView, c, s);

            statsTable.addView(cardView);
        }
    }
}
