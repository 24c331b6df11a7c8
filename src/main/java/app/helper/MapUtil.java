package app.helper;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * Helpers for the skill cards and the maps of pending skill ranks
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * Show a skill of a character on a skill card: name, ranks, bonus, development costs and the
     * maximum ranks per level
     *
     * @param activity  activity showing the card
     * @param card      card to fill
     * @param character character whose skill is shown
     * @param skill     skill to show
     */
    public static void setSkillRow(final BaseActivity activity, final CardView card, final PlayerCharacter character, final Skill skill) {
        final StatValue statValue = character.getStatValueForSkill(skill);

        ((TextView) card.findViewById(R.id.skillName)).setText(skill.getL10NName());
        ((TextView) card.findViewById(R.id.skillRanks)).setText(String.valueOf(character.getSkillRankFor(skill)));
        ((TextView) card.findViewById(R.id.skillBonus)).setText(String.format(activity.getResources().getConfiguration().getLocales().get(0), "%+d", character.getSkillBonusFor(skill)));
        ((TextView) card.findViewById(R.id.developmentCosts)).setText(String.valueOf(statValue.getDevelopmentCosts()));
        ((TextView) card.findViewById(R.id.maxRanks)).setText(String.valueOf(statValue.getMaxRanksPerLevel()));
    }

    /**
     * Combine a value into a map entry
     *
     * @param map      map to change
     * @param key      key of the entry
     * @param value    value to combine
     * @param combiner combines the present value with the given one
     * @return the new value of the entry
     * @see Map#merge(Object, Object, BiFunction)
     */
    public static Object merge(final Map map, final Object key, final Object value, final BiFunction combiner) {
        return map.merge(key, value, combiner);
    }

    /**
     * Get the value of a map entry
     *
     * @param map          map to read
     * @param key          key of the entry
     * @param defaultValue value if there is no entry
     * @return value of the entry or the default
     * @see Map#getOrDefault(Object, Object)
     */
    public static Object getOrDefault(final Map map, final Object key, final Object defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }
}
