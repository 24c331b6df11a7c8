package de.peldatec.dungeoncrawl.android.data;

import app.ui.BaseActivity;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import main.GameActivity;
import app.common.util.ServiceLocator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * Defines the properties of an in-game skill
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@RequiredArgsConstructor
public class Skill implements NamedEntity, Comparable<Skill> {

    /**
     * Instances of skill data types indexed by their names
     */
    private final static Map<String, Skill> namedValues = new HashMap<>();
    /**
     * Name of the skill
     */
    @EqualsAndHashCode.Include
    private String name;
    /**
     * Category the skill belongs to
     */
    @EqualsAndHashCode.Include
    private SkillCategory category;
    /**
     * Stat this skill derives its base value from
     */
    private Stat stat;
    /**
     * If != null, the skill is a specialization of the given skill,
     * else null.
     */
    @EqualsAndHashCode.Include
    private Skill specializationOf = null;
    /**
     * A multiplier for the armor mod that specifies how much the skill is affected.
     * 0 if the skill is not affected at all, negative values enhance the armor mod.
     */
    private int armorModMultiplier = 0;
    /**
     * Set of all specializations of this skill, empty if there are none
     */
    private Set<Skill> specializations = new HashSet<>();
    /**
     * Describes the type of the skill.
     */
    private SkillData.SkillType skillType = SkillData.SkillType.MANEUVER;

    /**
     * Create a new Skill based upon a SkillData.
     * Has no specialization.
     *
     * @param data  SkillData to base this Skill upon
     */
    public Skill(final SkillData data) {
        this();
        setName(data.getName());
        // SkillCategory.forName returns null for a name that is not yet registered, so categories
        // must be loaded before skills are built from SkillData. specializationOf stays null and
        // specializations stays empty here.
        setCategory(SkillCategory.forName(data.getCategory()));
        setStat(Stat.forName(data.getStat()));
        setArmorModMultiplier(data.getArmorModMultiplier());
        setSkillType(data.getSkillType());
    }

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  Skill instance whose name matches
     */
    @JsonCreator
    public static Skill forName(final String name) {
        // Returns null for an unknown name.
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, Skill> getNamedValues() {
        return namedValues;
    }

    /**
     * Returns the alias name
     *
     * @return alias name
     */
    @Override
    public String getAlias() {
        // skills have no alias
        return null;
    }

    /**
     * Gets a description for the skill
     *
     * @return  description
     */
    public String getL10NDescription() {
        // try to get the description of the parent skill first
        if (getSpecializationOf() != null) {
            // Specializations reuse their parent's description, recursing up the chain to the
            // first skill without a parent.
            return getSpecializationOf().getL10NDescription();
        }

        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // The lookup key is built from the skill name with the "skill_desc_" prefix.
        return activity.getLocalizedString(getName(), "skill_desc_");
    }

    /**
     * Get a description for the skill in a form that can be used for displaying a tool tip
     *
     * @return  HTML-formatted description
     */
    public String getL10NDescriptionAsHtml() {
        // Only the RGB part of the ARGB colour int is used, as six hex digits without alpha.
        // For example, 0xFFEEEEEE becomes "eeeeee".
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // we use a table to show skill name and description
        return "<html><head/><body " +
                "bgcolor=\"#" + String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF) + "\">" +
                "<table><tr><td>" + BaseActivity.getCachedString(activity, R.string.label_skill) + ":" +
                "</td><td>" + getL10NName() +
                "</td></tr><tr><td>" + BaseActivity.getCachedString(activity, R.string.label_description) + ":" +
                "</td><td>" + getL10NDescription() +
                "</td></tr></table></body></html>";
    }

    /**
     * Returns the localized name of the skill
     *
     * @return  the localized name
     */
    public String getL10NName() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        return activity.getLocalizedString(getName(), "skill_");
    }

    /**
     * Only the name is printed. The generated toString would follow specializationOf and
     * specializations, which can refer back to each other and recurse without end.
     */
    @Override
    public String toString() {
        return "Skill(name=" + getName() + ")";
    }

    /**
     * This implementation compares first by comparing the category,
     * Then by comparing the specialization (if any) and
     * then by the name.
     */
    @Override
    public int compareTo(final Skill skill) {
        // Ordering uses localized names, so it can change with the locale. Both skills need a
        // non-null category.
        String categoryName = getCategory().getL10NName();
        String otherCategoryName = skill.getCategory().getL10NName();

        // if the categories are not the same, compare by category
        if (!categoryName.equals(otherCategoryName)) {
            return categoryName.compareTo(otherCategoryName);
        } else {
            // compare by specialization (if any - the category name is kept in case there is none)
            categoryName = getSpecializationOf() != null ? getSpecializationOf().getL10NName() : categoryName;
            // A skill without a parent uses its category name as the key. For example, a plain
            // skill in "Combat" sorts before a specialization of "Melee", because "Combat" comes
            // before "Melee".
            otherCategoryName = skill.getSpecializationOf() != null ? skill.getSpecializationOf().getL10NName() : otherCategoryName;

            if (!categoryName.equals(otherCategoryName)) {
                // Specializations of the same parent are grouped together. Only within such a
                // group does the skill's own localized name decide the order.
                return categoryName.compareTo(otherCategoryName);
            } else {
                // compare by name
                return getL10NName().compareTo(skill.getL10NName());
            }
        }
    }

    
}
