package de.peldatec.dungeoncrawl.android.data;

import java.util.Arrays;
import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.core.DispatchingPredicate;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.meta.BodySize;
import de.peldatec.dungeoncrawl.android.meta.Intelligence;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;


import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * Contains monster meta-data
 *
 */
@Data
public class MonsterData implements NamedEntity {

    // a map of all monster data instances
    private final static Map<String, MonsterData> namedValues = new HashMap<>();

    /**
     * gets a named instance
     *
     * @return  instance
     */
    @JsonCreator
    public static MonsterData forName(final String name) {
        // Jackson also calls this to turn a plain name into an instance. A name that was never
        // registered yields null rather than an error.
        return getNamedValues().get(name);
    }

    /**
     * get all defined named instances
     *
     * @return  map with named instances
     */
    public static Map<String, MonsterData> getNamedValues() {
        // This is the live registry, not a copy, so entries put here are what forName resolves
        // from then on.
        return namedValues;
    }

    /**
     * The different types of monsters
     */
    public enum MonsterType {
        ANIMAL,
        HUMANOID,
        UNDEAD,
        DEMON,
        ANIMATED,
        SPECIAL
    }


    /**
     * The different modes in how monsters can act toward the player
     */
    public enum AiType {
        ENEMY,
        PASSIVE,
        FRIENDLY
    }

    private String name, alias = null, imageName;
    /**
     * minCount, maxCount and level start at 1, so a definition that omits them still gives a count
     * range of one and level 1.
     */
    private int minLevel, maxLevel, minCount = 1, maxCount = 1, hits, attackBonus;
    private String weapon;
    private Integer secondaryAttackBonus;
    private String secondaryWeapon;
    private int defenseBonus;
    private String armor, shieldType;
    private int killXp, level = 1;
    private MonsterType monsterType = MonsterType.HUMANOID;
    private Intelligence intelligence = Intelligence.NORMAL;
    private AiType aiType = AiType.ENEMY;
    private String deathSoundName = null;
    /**
     * Starts as an empty set, so a monster without abilities has an empty set rather than null.
     */
    private Set<SpecialAbility> specialAbilities = new HashSet<>();
    private BodySize bodySize = BodySize.NORMAL;
    private int mana = 0;
    private String spell = null;
    private int tileSize = 1;

    /**
     * Gets the sound to be played when this monster dies
     *
     * @return  a sound or <code>null</code> if none is defined
     */
    public SoundEffect getDeathSound() {
        // only if a sound is defined we return a value
        return getDeathSoundName() != null ?
                Arrays.stream(SoundEffect.values()).filter(new DispatchingPredicate(getDeathSoundName(), 2)).findAny().orElse(null) :
                null;
    }

    /**
     * Needs a GameActivity registered with ServiceLocator, otherwise the cast or lookup fails. The
     * name is passed along with the "monster_" prefix argument.
     */
    public String getL10NName() {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "monster_");
    }
}
