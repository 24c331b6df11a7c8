package de.peldatec.dungeoncrawl.android.data;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Definition of a skill
 */
@Data
public class SkillData implements NamedEntity {

    /**
     * the skill name
     */
    private String name;
    /**
     * optional category
     */
    private String category;
    /**
     * optional specializations
     */
    private String[] specializations;
    /**
     * optional specializations stat overrides
     */
    private List<SpecializationStatOverride> specializationStatOverrides = new ArrayList<>();
    /**
     * stat of the skill
     */
    private String stat;
    /**
     * skill multiplier when using armor
     */
    private int armorModMultiplier = 0;
    /**
     * skill type
     */
    private SkillType skillType = SkillType.MANEUVER;

    /**
     * Skills have no alias, so this always returns null.
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * There is no separate localized name; the plain skill name is used as is.
     */
    public String getL10NName() {
        return getName();
    }

    /**
     * Skill types
     */
    public enum SkillType {

        /**
         * maneuver skill
         */
        MANEUVER,
        /**
         * skill used for fighting
         */
        ATTACK,
        /**
         * special skill
         */
        SPECIAL,
    }

    /**
     * stat override for a specialization
     */
    @Data
    public static class SpecializationStatOverride {

        /**
         * Name of the specialization this override applies to.
         */
        private String specialization;

        /**
         * Stat to use for that specialization in place of the skill's own stat.
         */
        private String stat;
    }
}
