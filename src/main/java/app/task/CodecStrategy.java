package app.task;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.data.Stat;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes the state of an object to a stream and reads it back. Also holds the helpers that show a
 * character's stat on a stat card.
 */
public abstract class CodecStrategy {

    /**
     * Read a state written by {@link #writeState(ObjectOutputStream, Object)}
     *
     * @param in stream to read from
     * @return state read
     * @throws IOException if reading fails
     */
    public abstract Object readState(ObjectInputStream in) throws IOException;

    /**
     * Write a state
     *
     * @param out   stream to write to
     * @param state state to write
     * @throws IOException if writing fails
     */
    public abstract void writeState(ObjectOutputStream out, Object state) throws IOException;

    /**
     * Show a stat of a character on a stat card: its name, value and bonus
     *
     * @param card      card to fill
     * @param character character whose stat is shown
     * @param stat      stat to show
     */
    public static void fillStatCard(final CardView card, final PlayerCharacter character, final Stat stat) {
        final Integer value = character.getStatValues().get(stat);

        ((TextView) card.findViewById(R.id.statName)).setText(stat.getL10NName());
        ((TextView) card.findViewById(R.id.statValue)).setText(String.valueOf(value != null ? value : 0));
        ((TextView) card.findViewById(R.id.statBonus)).setText(String.format("%+d", character.getStatBonusFor(stat)));
    }

    /**
     * Show a stat of a character on a stat card as when the stat is being raised: besides name, value
     * and bonus the development costs and the maximum ranks per level of the skills based on it
     *
     * @param card      card to fill
     * @param character character whose stat is shown
     * @param stat      stat to show
     */
    public static void updateStatCard(final CardView card, final PlayerCharacter character, final Stat stat) {
        final Integer value = character.getStatValues().get(stat);
        final StatValue statValue = StatValue.forValue(value != null ? value : 0);

        fillStatCard(card, character, stat);
        ((TextView) card.findViewById(R.id.developmentCosts)).setText(String.valueOf(statValue.getDevelopmentCosts()));
        ((TextView) card.findViewById(R.id.maxRanks)).setText(String.valueOf(statValue.getMaxRanksPerLevel()));
    }
}
