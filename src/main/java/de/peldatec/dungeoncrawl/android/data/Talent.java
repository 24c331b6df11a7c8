package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Describes a talent
 */
@Data
@EqualsAndHashCode(of = "name")
public class Talent implements NamedEntity, Comparable<Talent> {

    /**
     * Registry of talents keyed by name; an unknown name gives null.
     */
    private static final Map<String, Talent> namedValues = new HashMap<>();

    private String name;
    /**
     * Start empty so a talent without images never yields a null list.
     */
    private List<String> imageNames = new ArrayList<>();
    private String professionName;
    private int costs;
    private String spells;
    private Map<SkillCategory, Integer> categoryBonuses;
    /**
     * Talents are offered unless the data marks them unavailable.
     */
    private boolean available = true;

    /**
     * Json deserialization
     *
     * @param name name of the talent
     * @return talent instance
     */
    @JsonCreator
    public static Talent forName(String name) {

        return getNamedValues().get(name);
    }

    /**
     * Get name-talent mapping
     *
     * @return name-talent mapping
     */
    public static Map<String, Talent> getNamedValues() {
        return namedValues;
    }

    public String getL10NName() {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.getName(), "talent_");
    }

    @Override
    public int compareTo(Talent talent) {

        // Sorts by localized name, so the order follows the active locale and can disagree with
        // equals, which uses only the name.
        return this.getL10NName().compareTo(talent.getL10NName());
    }

    /**
     * Get the localized name of the talent's profession
     *
     * @return localized profession name
     */
    public String getL10NProfessionName() {

        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.getProfessionName(), "profession_");
    }

    /**
     * Get the localized spell names for the talent
     *
     * @return localized spell names
     */
    public String getL10NSpells() {

        // Null spells display as "-" without any lookup; otherwise the text is localized with the
        // "profession_" prefix.
        return this.getSpells() == null ? "-" : ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.getSpells(), "profession_");
    }

    /**
     * Get the configured category bonus for a category
     *
     * @param category category to return bonus for
     * @return configured bonus or 0 if none configured
     */
    public int getCategoryBonusFor(SkillCategory category) {

        // A category with no entry gives 0, as does a talent without any category bonuses.
        return this.categoryBonuses == null ? 0 : Optional.ofNullable(this.categoryBonuses.get(category)).orElse(0);
    }

    @Override
    public String getAlias() {
        return null;
    }
}
