package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import main.GameActivity;
import lombok.Data;
import app.common.util.ServiceLocator;

/**
 * Defines a skill category
 */
@Data
public class SkillCategory implements NamedEntity {

    /**
     * Instances of skill category types indexed by their names
     */
    private final static Map<String, SkillCategory> namedValues = new HashMap<>();
    /**
     * Name of the category
     */
    private String name;

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  SkillCategory instance whose name matches
     */
    @JsonCreator
    public static SkillCategory forName(final String name) {
        // Returns null for an unknown name, and Skill(SkillData) then stores a null category.
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, SkillCategory> getNamedValues() {
        // This is the live static map shared by all callers, not a copy.
        return namedValues;
    }

    /**
     * Returns the alias name
     *
     * @return alias name
     */
    @Override
    public String getAlias() {
        // skill categories have no alias
        return null;
    }

    /**
     * Returns the localized name of the skill category
     *
     * @return  the localized name
     */
    public String getL10NName() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // The lookup key uses the "skillcategory_" prefix. Skill.compareTo sorts by this localized
        // result.
        return activity.getLocalizedString(getName(), "skillcategory_");
    }

    
}
