package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.AiControllableCharacter;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A spell is a special form of skill
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Spell extends Skill {

    /**
     * Try to find the spell with the given name
     * @param name name to search with
     * @return found spell
     */
    @JsonCreator
    public static Spell forName(final String name) {
        // Casting null yields null, so a missing name gives null. A name bound to a plain Skill
        // throws ClassCastException.
        return (Spell) Skill.getNamedValues().get(name);
    }

    /**
     * Spell data
     */
    private SpellData spellData;

    /**
     * Get the area of effect of this spell
     * @return area of effect
     */
    public SpellData.AreaOfEffect getAreaOfEffect() {
        // These getters all need spellData to be set. The no-argument constructor leaves it null
        // until setSpellData is called.
        return spellData.getAreaOfEffect();
    }

    /**
     * Get the name of the icon to show for this spell
     * @return icon name
     */
    public String getIconName() {
        return spellData.getIcon();
    }

    /**
     * Get the minimum mana needed for this spell
     * @return minimum mana
     */
    public int getMinMana() {
        return spellData.getMinMana();
    }

    /**
     * Get the range of effect of this spell
     * @return range of effect
     */
    public SpellData.SpellRange getRange() {
        return spellData.getRange();
    }

    /**
     * Get the range of effect for the given character
     * @param character character to get range for
     * @return range of effect
     */
    public double getRangeFor(final AiControllableCharacter character) {
        final double range;

        // Each SpellRange constant needs a case here, otherwise the default branch throws.
        switch (getRange()) {

            case SELF:
                range = 0;
                break;
            case FIXED_5:
                range = 5;
                break;
            case FIXED_10:
                range = 10;
                break;
            case MANA_TIMES_3:
                // Limited by whichever is lower, mana or the caster's rank in this spell. For
                // example, mana 12 and rank 5 give 5 * 3 = 15.
                range = Math.min(character.getMana(), character.getSkillRankFor(this)) * 3;
                break;
            default:
                throw new IllegalStateException("Can't determine range of type " + getRange());
        }

        return range;
    }

    /**
     * Get the talent required for this spell
     * @return required talent
     */
    public Talent getRequiredTalent() {
        // A spell without a talent name yields null rather than a lookup.
        return spellData.getRequiredTalent() != null ? Talent.forName(spellData.getRequiredTalent()) : null;
    }

    /**
     * Get the resistance roll modifier of this spell
     * @return resistance roll modifier
     */
    public int getRrMod() {
        return spellData.getRrMod();
    }

    /**
     * Get the type of this spell
     * @return type
     */
    public SpellData.SpellType getSpellType() {
        return spellData.getType();
    }

    /**
     * Check if the target of the spell has to be seen
     * @return need to see target?
     */
    public boolean isNeedToSeeTarget() {
        return spellData.isNeedToSeeTarget();
    }

    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Create a new spell
     */
    public Spell() {
        super();
    }

    /**
     * Create a new spell
     * @param data spell data
     */
    public Spell(final SpellData data) {
        super();

        // Spell data is set first; the name is taken from it.
        setSpellData(data);
        setName(data.getName());
        // Category, stat and parent skill are looked up by name, so "Magic", "Intelligence" and
        // "Spells" must already be registered.
        setCategory(SkillCategory.forName("Magic"));
        setStat(Stat.forName("Intelligence"));
        setSpecializationOf(Skill.forName("Spells"));
        // The multiplier is copied once from the "Spells" skill, so later changes to that skill
        // are not reflected here.
        setArmorModMultiplier(Skill.forName("Spells").getArmorModMultiplier());
    }
}
