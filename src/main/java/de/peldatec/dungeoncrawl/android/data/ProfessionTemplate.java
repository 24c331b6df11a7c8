package de.peldatec.dungeoncrawl.android.data;

import android.util.Log;

import app.ui.BaseActivity;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;


import app.common.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import main.GameActivity;

import lombok.Data;

/**
 * Profession template a character can be created with.
 * A template determines development of skills and some other governing data.
 */
@Data
public class ProfessionTemplate implements NamedEntity, Comparable<ProfessionTemplate> {

    /**
     * Name of the template
     */
    private String name;
    /**
     * Names of the images displayed for this profession
     */
    private List<String> imageNames = new ArrayList<>();
    /**
     * Description for this template
     */
    private String description;
    /**
     * Is the template available to the player?
     */
    private boolean available = true;
    /**
     * Talents assigned to this profession
     */
    private List<Talent> talents = new ArrayList<>();
    /**
     * Standard stat values assigned to this profession
     */
    private Map<Stat, Integer> statValues = new HashMap<>();
    /**
     * Per-level skill development for this profession
     */
    private Map<Skill, List<DevelopmentData>> perLevelSkillDevelopment;
    /**
     * Per-level spell development for this profession
     */
    private Map<Spell, List<DevelopmentData>> perLevelSpellDevelopment;
    /**
     * Default starting items
     */
    private List<String> startingItems;
    /**
     * Default race
     */
    private Race defaultRace;
    /**
     * Difficulty level
     */
    private DifficultyLevel difficultyLevel = DifficultyLevel.BEGINNER;
    /**
     * Known profession templates
     */
    private static final Map<String, ProfessionTemplate> namedValues = new HashMap<>();

    /**
     * Get the localized name of this instance
     *
     * @return  name
     */
    public String getL10NName() {
        // The plain name is used as the lookup key together with the "profession_" prefix.
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "profession_");
    }

    /**
     * Get the localized description of this instance
     *
     * @return  description
     */
    public String getL10NDescription() {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "profession_desc_");
    }

    /**
     * Get the description formatted as HTML
     *
     * @return description formatted as HTML
     */
    public String getL10NDescriptionAsHtml() {
        final BaseActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // The alpha byte of the colour is dropped, so the colour becomes
        // six hex digits in RGB order.
        return "<html><head/><body bgcolor=\"#" + String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF) + "\">"
                + "<table>" +
                "<tr>"
                + "<td>" + BaseActivity.getCachedString(activity, R.string.label_class) + ":</td>"
                + "<td>" + getL10NName() + "</td>"
                + "</tr>"
                + "<tr>"
                + "<td>" + BaseActivity.getCachedString(activity, R.string.label_description) + ":</td>"
                + "<td>" + getL10NDescription() + "</td>"
                + "</tr>"
                + "<tr>"
                + "<td>" + BaseActivity.getCachedString(activity, R.string.label_talents) + ":</td>"
                + "<td>" + getTalents().stream().map(Talent::getL10NName).sorted().collect(Collectors.joining(", ")) + "</td>"
                + "</tr>"
                + "<tr>"
                + "<td>" + BaseActivity.getCachedString(activity, R.string.label_statValues) + ":</td>"
                + "<td>" + getStatValues().entrySet().stream()
                .map(e -> e.getKey().getL10NName() + ": " + e.getValue())
                .sorted()
                .collect(Collectors.joining(", ")) + "</td>"
                + "</tr>"
                + "<tr>"
                + "<td>" + BaseActivity.getCachedString(activity, R.string.label_difficultyLevel) + ":</td>"
                + "<td>" + getDifficultyLevel().getL10NName() + "</td>"
                + "</tr>"
                + "</table>"
                + "</body></html>";
    }

    /**
     * Get the known profession template with the given name
     *
     * @return  template with the given name, null if none is known
     */
    @JsonCreator
    public static ProfessionTemplate forName(final String alias) {
        // Jackson uses this to turn a plain name into a template. It only finds templates already
        // registered in the shared map and returns null otherwise.
        return getNamedValues().get(alias);
    }

    /**
     * This returns the live static map, which callers fill to register templates.
     */
    public static Map<String, ProfessionTemplate> getNamedValues() {
        return namedValues;
    }

    @Override
    public String getAlias() {
        // no alias
        return null;
    }

    /**
     * Check whether the development ranks and their total costs are valid for all levels
     *
     * @return  true if the template is valid
     */
    public boolean isValid() {
        // The flag and the cost total are atomic holders only because the lambda below cannot
        // assign captured locals.
        final AtomicBoolean valid = new AtomicBoolean(true);

        // check the costs for all levels
        for (int level = 1; level <= 50; ++level) {
            // sum up the costs for all skills and spells
            final AtomicInteger totalCosts = new AtomicInteger();
            // The lambda cannot capture the changing loop variable, so it gets this effectively
            // final copy.
            final int currentLevel = level;

            // The skill and spell maps are merged into one keyed by Skill, so both must be set
            // (neither has a default) and no key may appear in both, or toMap throws
            // IllegalStateException.
            for (final Map.Entry<Skill, List<DevelopmentData>> skillInitialStatValue : Stream.<Map.Entry<? extends Skill, List<DevelopmentData>>>concat(getPerLevelSkillDevelopment().entrySet().stream(), getPerLevelSpellDevelopment().entrySet().stream())
                    .collect(Collectors.<Map.Entry<? extends Skill, List<DevelopmentData>>, Skill, List<DevelopmentData>>toMap(Map.Entry::getKey, Map.Entry::getValue))
                    .entrySet()) {
                final Skill skill = skillInitialStatValue.getKey();
                final Integer initialStatValue = getStatValues().get(skill.getStat());
                // The cost multiplier and the rank cap depend on the profession's starting value
                // of the skill's governing stat. For example, a multiplier of 2 with 3 ranks adds
                // 6 to the level total.
                final int developmentCostMultiplier = StatValue.forValue(initialStatValue).getDevelopmentCosts();

                skillInitialStatValue
                        .getValue()
                        .stream()
                        .filter(e -> isActiveAt(currentLevel, e))
                        .forEach(devData -> {
                            // get the ranks
                            final int ranks = devData.getRanks();
                            // add the costs for this skill
                            totalCosts.addAndGet(developmentCostMultiplier * ranks);

                            // did we assign more ranks to the development than is possible at this level?
                            final int maxRanksPerLevel = StatValue.forValue(initialStatValue).getMaxRanksPerLevel();

                            // Ranks are checked per development entry, so two overlapping entries
                            // for one skill are each compared to the cap separately.
                            if (ranks > maxRanksPerLevel) {
                                // yes, report this
                                Log.w(ProfessionTemplate.this.getClass().getSimpleName(), "Profession template " + getName() +
                                        " is invalid at level " + currentLevel + " with more than " + maxRanksPerLevel
                                        + " ranks in " + skill.getName());
                            }

                            // This does not stop early: every level and skill is still checked, so
                            // all problems get logged in one run.
                            valid.set(valid.get() && ranks <= maxRanksPerLevel);
                        });
            }

            // check whether the total costs for this level are correct
            final int availableDevelopmentCosts = 30;
            // The sum must equal 30 exactly at every level from 1 to 50, not merely stay under it.
            // For example, a multiplier of 3 with 10 active ranks gives 30.
            final boolean costsMatch = totalCosts.get() == availableDevelopmentCosts;

            if (!costsMatch) {
                // we messed up costs?
                Log.w(this.getClass().getSimpleName(), "Profession template " + getName() + " is invalid at level " + level
                        + " with total skill costs of " + totalCosts);
            }

            valid.set(valid.get() && costsMatch);
        }

        return valid.get();
    }

    /**
     * Difficulty levels of the profession templates
     */
    public static enum DifficultyLevel implements NamedEntity {

        /**
         * Beginner level
         */
        BEGINNER(R.drawable.icon_beginner_white, "For Beginners"),
        /**
         * Intermediate level
         */
        INTERMEDIATE(R.drawable.icon_intermediate_white, "For Advanced"),
        /**
         * Expert level
         */
        EXPERT(R.drawable.icon_expert_white, "For Experts");

        /**
         * Id of resource for icon
         */
        private final int resourceId;

        private final String name;

        private DifficultyLevel(final int resourceId, final String name) {
            this.resourceId = resourceId;
            this.name = name;
        }

        public String getL10NName() {
            // The English display text doubles as the lookup key, with the "label_" prefix.
            return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "label_");
        }

        @Override
        public String getAlias() {
            // no alias
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Get the resource id for the icon
         *
         * @return  icon
         */
        public int getResourceId() {
            return resourceId;
        }

    }

    /**
     * Development data for a skill.
     * Describes the specified amount of ranks in the given level range.
     */
    @Data
    public static class DevelopmentData {

        /**
         * From level
         */
        private int fromLevel = 1;
        /**
         * To level (inclusive)
         */
        private int toLevel = Integer.MAX_VALUE;
        /**
         * Number of ranks in the range
         */
        private int ranks = 1;

    }

    /**
     * Is the development data entry active at the given level?
     *
     * @param level level to check for
     * @param devData   development data to check
     * @return  active at given level?
     */
    public static boolean isActiveAt(final int level, final DevelopmentData devData) {
        // Both bounds are inclusive; with the default toLevel of Integer.MAX_VALUE, an entry stays
        // active at every level from fromLevel onward.
        return devData.getFromLevel() <= level && devData.getToLevel() >= level;
    }

    @Override
    public int compareTo(final ProfessionTemplate o) {
        // Ordering follows the localized name, so it changes with the locale and needs a
        // GameActivity in the ServiceLocator. Two templates with the same localized name compare
        // as 0.
        return getL10NName().compareTo(o.getL10NName());
    }

}
