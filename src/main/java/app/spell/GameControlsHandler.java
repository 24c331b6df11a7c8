package app.spell;

import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.SkillProgressionData;

/**
 * Formulas the spells share for the strength of their effects
 */
public final class GameControlsHandler {

    private GameControlsHandler() {
    }

    /**
     * Bonus an effect of the given level grants: the skill bonus of the same rank
     *
     * @param level level of the effect
     * @return bonus
     */
    public static int computeBonus(final int level) {
        return SkillProgressionData.forName("Skill").getBonusForRank(level);
    }

    /**
     * Duration of an effect of the given level: an excellent success lasts three times, a great
     * success twice the level, a success the level; a failed roll gives no duration
     *
     * @param roll  roll of the spell
     * @param level level of the effect
     * @return duration in game rounds
     */
    public static int computeDuration(final RollResult roll, final int level) {
        switch (roll.category) {
            case EXCELLENT_SUCCESS:
                return level * 3;
            case GREAT_SUCCESS:
                return level * 2;
            case SUCCESS:
                return level;
            default:
                return 0;
        }
    }
}
