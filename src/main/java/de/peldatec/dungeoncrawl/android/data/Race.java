/*
 * Describes a playable race and finds races by name through a shared static registry, which
 * Jackson also uses through forName when it turns a name into a Race. The display methods fetch
 * the GameActivity from the ServiceLocator and ask it for localized text keyed by the race name.
 * getL10NDescriptionAsHtml combines these texts with the race's numbers into one HTML table, and
 * compareTo sorts races by the localized name.
 */
package de.peldatec.dungeoncrawl.android.data;

import app.ui.BaseActivity;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.BodySize;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Defines a race with its stat bonuses, starting skills and other attributes
 */
@Data
@EqualsAndHashCode(of = "name")
public class Race implements NamedEntity, Comparable<Race> {

    /**
     * Shared by every Race and keyed by raw name. getNamedValues returns this same map rather than
     * a copy, so entries added through it are what forName finds.
     */
    private static final Map<String, Race> namedValues = new HashMap<>();
    private String name;
    private List<String> imageNames = new ArrayList<>();
    private String description;
    /**
     * Races are available unless the loaded data sets this to false.
     */
    private boolean available = true;
    private Map<Stat, Integer> statBonuses = new HashMap<>();
    private Map<Skill, Integer> startingSkills = new HashMap<>();
    /**
     * A race whose data gives no body size counts as NORMAL.
     */
    private BodySize bodySize = BodySize.NORMAL;
    private int baseHits;
    private int baseMana;
    private List<String> startingItems = new ArrayList<>();


    /**
     * Builds "localized stat name: bonus", so a stat localized as "Strength" with value 2 gives
     * "Strength: 2".
     */
    public static String formatStatBonus(final Map.Entry<Stat, Integer> statBonus) {
        return statBonus.getKey().getL10NName() + ": " + statBonus.getValue();
    }

    /**
     * Builds the same "localized name: value" text for a skill. The HTML view sorts these strings,
     * so skills come out alphabetically by localized name.
     */
    public static String formatStartingSkill(final Map.Entry<Skill, Integer> skillBonus) {
        return skillBonus.getKey().getL10NName() + ": " + skillBonus.getValue();
    }

    /**
     * Gets the race with the given name
     *
     * @param name  name of the race
     * @return  race with the given name or null if not found
     */
    @JsonCreator
    public static Race forName(final String name) {
        // A name with no registered race gives null rather than an exception.
        return getNamedValues().get(name);
    }

    public static Map<String, Race> getNamedValues() {
        return namedValues;
    }

    /**
     * Races have no alias, so NamedEntity callers always get null here.
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Needs a GameActivity registered in the ServiceLocator. It passes the raw name together with
     * the "race_" prefix to the activity's localized lookup.
     */
    public String getL10NName() {
        return ((GameActivity)ServiceLocator.instance.get(GameActivity.class)).getLocalizedString(getName(), "race_");
    }

    public String getL10NDescription() {
        return ((GameActivity)ServiceLocator.instance.get(GameActivity.class)).getLocalizedString(getName(), "race_desc_");
    }

    /**
     * Each call rebuilds the whole page. The bonus and skill rows are sorted by their formatted
     * text, not by map order, so the output is stable even though the maps are HashMaps.
     */
    public String getL10NDescriptionAsHtml() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // The alpha byte is dropped from the color integer, so an opaque 0xFFF0F0F0 becomes "f0f0f0".
        // An empty bonus or skill map leaves its cell empty.
        return "<html><head/><body bgcolor=\"#"
                + String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF)
                + "\"><table><tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_race)
                + ":</td><td>"
                + getL10NName()
                + "</td></tr>"
                + "<tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_description)
                + ":</td><td>"
                + getL10NDescription()
                + "</td></tr><tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_baseHits)
                + ":</td><td>"
                + getBaseHits()
                + "</td></tr>"
                + "<tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_baseMana)
                + ":</td><td>"
                + getBaseMana()
                + "</td></tr>"
                + "<tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_bodySize)
                + ":</td><td>"
                + getBodySize().getL10NName()
                + "</td></tr>"
                // stat bonuses
                + "<tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_statBonuses)
                + ":</td><td>"
                + this.getStatBonuses().entrySet().stream()
                        .map(Race::formatStatBonus)
                        .sorted()
                        .collect(Collectors.joining(", "))
                + "</td></tr>"
                // starting skills
                + "<tr><td>"
                + BaseActivity.getCachedString(activity, R.string.label_startingSkills)
                + ":</td><td>"
                + this.getStartingSkills().entrySet().stream()
                        .map(Race::formatStartingSkill)
                        .sorted()
                        .collect(Collectors.joining(", "))
                + "</td></tr>"
                + "</table></body></html>";
    }

    @Override
    public int compareTo(final Race other) {
        // Ordering uses the localized name, so it can change with the locale and needs the
        // GameActivity. Equality, by contrast, compares only the raw name.
        return this.getL10NName().compareTo(other.getL10NName());
    }

}
