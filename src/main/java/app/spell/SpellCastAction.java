package app.spell;

import de.peldatec.dungeoncrawl.android.core.CombatRollHandler;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.ManeuverCategory;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.SpriteTestPredicate;
import de.peldatec.dungeoncrawl.android.core.SwitchPredicate;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import app.common.util.Point2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A creature casts a spell at a creature or a location. The caster spends mana for the level of
 * the cast and rolls its spell skill: an excellent success applies the strong effect to each target,
 * a great success the medium effect, a success the weak one; a failed roll wastes the mana.
 */
public abstract class SpellCastAction extends AiAction {

    /**
     * spell that is cast
     */
    public final Spell spell;
    /**
     * creature the spell is cast at, null for a cast at a location
     */
    public GameSprite targetSprite;
    /**
     * tile the spell is cast at
     */
    public Point2 target;

    /**
     * Create a cast of the spell at the caster's own tile
     *
     * @param caster creature casting the spell
     * @param spell  spell to cast
     */
    public SpellCastAction(final CreatureSprite caster, final Spell spell) {
        super(caster);
        this.spell = spell;
        this.target = caster.getTileLocation();
    }

    /**
     * Create a cast of the spell at a creature
     *
     * @param caster       creature casting the spell
     * @param spell        spell to cast
     * @param targetSprite creature to cast the spell at
     * @return spell action
     */
    public static SpellCastAction create(final CreatureSprite caster, final Spell spell, final GameSprite targetSprite) {
        final SpellCastAction action = createUntargeted(caster, spell);

        action.targetSprite = targetSprite;
        action.target = targetSprite.getTileLocation();

        return action;
    }

    /**
     * Create a cast of the spell at a location
     *
     * @param caster   creature casting the spell
     * @param spell    spell to cast
     * @param location tile to cast the spell at
     * @return spell action
     * @throws IllegalArgumentException if the spell can't be cast at the location
     */
    public static SpellCastAction create(final CreatureSprite caster, final Spell spell, final Point2 location) {
        final SpellCastAction action = createUntargeted(caster, spell);

        action.setTargetLocation(location);

        return action;
    }

    /**
     * Create a cast of the spell without a target yet: the spell's implementation is chosen by its
     * name
     *
     * @param caster creature casting the spell
     * @param spell  spell to cast
     * @return spell action aimed at the caster's tile
     * @throws IllegalArgumentException if the game has no implementation for the spell
     */
    public static SpellCastAction createUntargeted(final CreatureSprite caster, final Spell spell) {
        switch (spell.getName()) {
            case "Cold Bolt":
                return new BoltSpell(caster, spell, 0);
            case "Firebolt":
                return new BoltSpell(caster, spell, 1);
            case "Magic Missile":
                return new BoltSpell(caster, spell, 2);
            case "Fireball":
                return new BlastSpell(caster, spell, 0);
            case "Poisonous Blast":
                return new BlastSpell(caster, spell, 1);
            case "Distraction":
                return new StatusEffectSpell(caster, spell, 0);
            case "Entangle":
                return new StatusEffectSpell(caster, spell, 1);
            case "Mark Prey":
                return new StatusEffectSpell(caster, spell, 2);
            case "Pain":
                return new StatusEffectSpell(caster, spell, 3);
            case "Precise Shot":
                return new StatusEffectSpell(caster, spell, 4);
            case "War Cry":
                return new StatusEffectSpell(caster, spell, 5);
            case "Stunning":
                return new StatusEffectSpell(caster, spell, 6);
            case "Wounds":
                return new StatusEffectSpell(caster, spell, 7);
            case "Bark Skin":
                return new BuffSpell(caster, spell, 0);
            case "Bless":
                return new BuffSpell(caster, spell, 1);
            case "Displacement":
                return new BuffSpell(caster, spell, 2);
            case "Elemental Weapon":
                return new BuffSpell(caster, spell, 3);
            case "Holy Aura":
                return new BuffSpell(caster, spell, 4);
            case "Holy Weapon":
                return new BuffSpell(caster, spell, 5);
            case "Luck":
                return new BuffSpell(caster, spell, 6);
            case "Magic Shield":
                return new BuffSpell(caster, spell, 7);
            case "Mystical Armor":
                return new BuffSpell(caster, spell, 8);
            case "Poisoned Weapon":
                return new BuffSpell(caster, spell, 9);
            case "Rage":
                return new BuffSpell(caster, spell, 10);
            case "Cure Wounds":
                return new VersatileSpell(caster, spell, 0);
            case "Herbal Cures":
                return new VersatileSpell(caster, spell, 1);
            case "Illumination":
                return new VersatileSpell(caster, spell, 2);
            case "Teleport":
                return new VersatileSpell(caster, spell, 3);
            case "Calm":
                return new CalmSpell(caster, spell);
            case "Slow":
                return new SlowSpell(caster, spell);
            case "Repel Undead":
                return new RepelUndeadSpell(caster, spell);
            case "Decoy":
                return new DecoySpell(caster, spell);
            case "Animal Companion":
                return new SummonAnimalCompanionSpell(caster, spell);
            default:
                throw new IllegalArgumentException("Can't cast spell " + spell.getName());
        }
    }

    /**
     * Check whether the action can test the given sprite as a target
     *
     * @param action spell action
     * @param sprite sprite to test
     * @return true if the spell affects the sprite
     */
    public static boolean isTargetableFor(final SpellCastAction action, final GameSprite sprite) {
        return action.isValidTarget(sprite);
    }

    /**
     * Check whether the blast of an area spell reaches the sprite: the sprite must be in line of
     * sight of the target location
     *
     * @param action spell action
     * @param map    map of the current level
     * @param sprite sprite to test
     * @return true if the spell's area reaches the sprite
     */
    public static boolean testTargetSprite(final SpellCastAction action, final DungeonCrawlTileMap map, final GameSprite sprite) {
        return sprite.getTileLocation().equals(action.target) || map.isLineOfSightBetween(action.target, sprite.getTileLocation());
    }

    /**
     * Category of the spell, e.g. for offensive enchantments
     *
     * @return category name
     */
    public abstract String getSpellCategory();

    /**
     * Apply the weak effect of a successful cast to a target
     *
     * @param sprite target
     * @param roll   roll of the cast
     * @param level  level of the cast
     */
    public abstract void applyEffect(GameSprite sprite, RollResult roll, int level);

    /**
     * Apply the strong effect of an excellent cast to a target
     *
     * @param sprite target
     * @param roll   roll of the cast
     * @param level  level of the cast
     */
    public abstract void applyEffectStrong(GameSprite sprite, RollResult roll, int level);

    /**
     * Apply the medium effect of a greatly successful cast to a target
     *
     * @param sprite target
     * @param roll   roll of the cast
     * @param level  level of the cast
     */
    public abstract void applyEffectMid(GameSprite sprite, RollResult roll, int level);

    /**
     * Apply what a successful cast does at the target location itself; most spells do nothing
     * there
     *
     * @param level level of the cast
     */
    public void applyAtTargetLocation(final int level) {
        // only spells acting on the location override this
    }

    /**
     * Apply what the cast does to the caster itself; most spells do nothing to it
     *
     * @param level level of the cast
     */
    public void applyRecoilDamage(final int level) {
        // only spells affecting their caster override this
    }

    /**
     * Check whether the spell affects the given sprite: a living creature, of another side than the
     * caster for offensive enchantments (Mark Prey and Precise Shot included), of the caster's side
     * for support enchantments
     *
     * @param sprite sprite to check
     * @return true if the sprite is a valid target
     */
    public boolean isValidTarget(final GameSprite sprite) {
        if (sprite instanceof CreatureSprite) {
            final GameCharacter character = ((CreatureSprite) sprite).getCharacter();
            final boolean sameSide = sprite == this.caster || character.getAiType() == this.caster.getCharacter().getAiType();

            return character.isAlive() && sameSide != this instanceof OffensiveEnchantmentSpell;
        }

        return sprite != null;
    }

    /**
     * Check whether the spell affects the given sprite
     *
     * @param sprite sprite to check
     * @return true if the sprite is a valid target
     */
    public boolean isTargetable(final GameSprite sprite) {
        return isValidTarget(sprite);
    }

    /**
     * Check whether the caster meets the spell's requirements: enough mana and enough ranks in the
     * spell for its minimum mana
     *
     * @return true if the caster may cast the spell
     */
    public boolean canCast() {
        final GameCharacter character = this.caster.getCharacter();

        return character.getRemainingMana() >= this.spell.getMinMana() && this.spell.getMinMana() <= character.getSkillRankFor(this.spell);
    }

    /**
     * Highest level the caster may cast the spell with: its ranks in the spell
     *
     * @return maximum level
     */
    public int getMaxValue() {
        return this.caster.getCharacter().getSkillRankFor(this.spell);
    }

    /**
     * Lowest level the spell can be cast with: its minimum mana
     *
     * @return minimum level
     */
    public int getMinValue() {
        return this.spell.getMinMana();
    }

    /**
     * Level of this cast: the maximum level, limited by the caster's remaining mana. The cast costs
     * as much mana as its level.
     *
     * @return level of the cast
     */
    public int getLevel() {
        return Math.min(getMaxValue(), this.caster.getCharacter().getRemainingMana());
    }

    /**
     * Range of the spell when cast with the given level
     *
     * @param level level of the cast
     * @return range in tiles
     */
    public int getRange(final int level) {
        switch (this.spell.getRange()) {
            case FIXED_5:
                return 5;
            case FIXED_10:
                return 10;
            case MANA_TIMES_3:
                return level * 3;
            default:
                return 0;
        }
    }

    /**
     * Range of this cast
     *
     * @return range in tiles
     */
    public int getRange() {
        return getRange(getLevel());
    }

    /**
     * How far the spell's area reaches around the given location: around the caster as far as the
     * spell's range, elsewhere as far as the range left beyond the location, at least one tile
     *
     * @param location center of the area
     * @return radius in tiles
     */
    public double rangeTo(final Point2 location) {
        if (this.spell.getAreaOfEffect() == SpellData.AreaOfEffect.RANGE_AROUND_SELF) {
            return getRange();
        }

        return Math.max(1, getRange() - this.caster.getTileLocation().distanceTo(location));
    }

    /**
     * Aim the spell at a location
     *
     * @param location tile to cast the spell at
     * @throws IllegalArgumentException if the spell can't be cast at the location
     */
    public void setTargetLocation(final Point2 location) {
        this.target = location;
    }

    /**
     * Get the tile the spell is cast at
     *
     * @return target location
     */
    public Point2 getTargetLocation() {
        return this.target;
    }

    /**
     * Get the sprites the spell may affect: those in the area of an area spell, otherwise the target
     * creature or the sprites on the target tile. Each still has to be a valid target.
     *
     * @return sprites in reach of the spell
     */
    public Collection<GameSprite> getTargets() {
        final DungeonCrawlTileMap map = getGame().getOrLoadMap();

        switch (this.spell.getAreaOfEffect()) {
            case RANGE_AROUND_SELF:
            case RANGE_AROUND_TARGET:
            case RANGE_AROUND_EMPTY_SPOT:
            case RANGE_AROUND_TARGET_OR_EMPTY_SPOT: {
                final Point2 center = this.target;
                final double radius = rangeTo(center);

                final Predicate<GameSprite> reachedFromCenter = new SwitchPredicate(15, map, this);

                return map.getGameSprites().stream()
                        .filter(sprite -> sprite.getTileLocation().distanceTo(center) <= radius)
                        .filter(reachedFromCenter)
                        .collect(Collectors.toList());
            }
            default:
                return this.targetSprite != null ? Collections.singletonList(this.targetSprite) : new ArrayList<>(map.getSpritesAt(this.target));
        }
    }

    /**
     * Check whether the spell can be cast now: the caster is able to cast it at a level it can
     * afford, the target location is in range and in sight if needed, and a spell aimed at creatures
     * has at least one valid target
     *
     * @return true if the spell can be cast
     */
    public boolean isPossible() {
        final GameCharacter character = this.caster.getCharacter();
        final Point2 casterLocation = this.caster.getTileLocation();
        final SpellData.AreaOfEffect areaOfEffect = this.spell.getAreaOfEffect();

        // an attack needs a caster able to attack; a level below the minimum can't be cast
        if (!(this.spell.getSpellType() == SpellData.SpellType.U || character.canAttack()) || !canCast() || getLevel() < getMinValue()) {
            return false;
        }
        // spells on the caster itself are cast at its tile, all others as far as the range reaches
        if (areaOfEffect == SpellData.AreaOfEffect.SELF || areaOfEffect == SpellData.AreaOfEffect.RANGE_AROUND_SELF
                ? !this.target.equals(casterLocation)
                : casterLocation.distanceTo(this.target) > getRange()) {
            return false;
        }
        if (this.spell.isNeedToSeeTarget() && !this.target.equals(casterLocation) && !this.caster.canSee(this.target)) {
            return false;
        }
        // a spell on an empty spot acts on the location, every other one needs a target
        return areaOfEffect.getSpellTarget().containsEmpty() || getTargets().stream().anyMatch(new SpriteTestPredicate(this, 1));
    }

    @Override
    public boolean canExecute() {
        return isPossible();
    }

    /**
     * The duration or strength of an effect for the roll and level of the cast
     *
     * @param roll  roll of the cast
     * @param level level of the cast
     * @return value of the effect
     */
    public int rollValue(final RollResult roll, final int level) {
        return GameControlsHandler.computeDuration(roll, level);
    }

    /**
     * The bonus an effect of the given level grants
     *
     * @param level level of the effect
     * @return bonus
     */
    public int bonusFor(final int level) {
        return GameControlsHandler.computeBonus(level);
    }

    @Override
    public AiAction execute() {
        if (!isPossible()) {
            return null;
        }

        final DungeonCrawlGame game = getGame();
        final GameCharacter character = this.caster.getCharacter();
        final CombatRollHandler rolls = game.getManeuverHandler();
        final int level = getLevel();

        // the area is measured with the mana the caster has before paying for the cast
        final Collection<GameSprite> targets = getTargets();

        // the cast costs its level in mana, whatever the outcome
        character.useMana(level);
        if (!this.target.equals(this.caster.getTileLocation())) {
            face(this.target);
        }

        final RollResult castRoll = rolls.rollManeuver(character.getSkillBonusFor(this.spell), 0);

        if (isShownToPlayer()) {
            game.getGameLogEntryGenerator().logSpellCast(character, castRoll.category, this.spell);
        }
        final boolean succeeded = castRoll.category == ManeuverCategory.EXCELLENT_SUCCESS || castRoll.category == ManeuverCategory.GREAT_SUCCESS
                || castRoll.category == ManeuverCategory.SUCCESS;

        // a failed cast wastes the mana and affects nobody
        if (succeeded) {
            for (final GameSprite sprite : targets) {
                if (isValidTarget(sprite)) {
                    // a target may resist an attack spell with its magical resistance
                    final RollResult roll = this.spell.getSpellType().isWithResistance() && sprite instanceof CreatureSprite
                            ? rolls.rollManeuver(character.getSkillBonusFor(this.spell),
                            this.spell.getRrMod() - ((CreatureSprite) sprite).getCharacter().getMagicalResistance())
                            : castRoll;

                    applyTo(sprite, roll, level);
                }
            }
            applyAtTargetLocation(level);
            applyRecoilDamage(level);
        }

        // the caster is busy while the spell sounds
        final float volume = game.calculateVolumePercentForTileLocation(this.caster.getTileLocation(), getVolumeLevel());

        this.caster.addAnimation(EffectFactory.createSoundAnimation(succeeded ? SoundEffect.SPELL : SoundEffect.SPELL_FAILURE, volume,
                isShownToPlayer() ? game.getDurationMult1024() * 500 / 1024 : 0));

        return this;
    }

    /**
     * Apply the effect the roll reached to a target
     *
     * @param sprite target
     * @param roll   roll against the target
     * @param level  level of the cast
     */
    private void applyTo(final GameSprite sprite, final RollResult roll, final int level) {
        switch (roll.category) {
            case EXCELLENT_SUCCESS:
                applyEffectStrong(sprite, roll, level);
                break;
            case GREAT_SUCCESS:
                applyEffectMid(sprite, roll, level);
                break;
            case SUCCESS:
                applyEffect(sprite, roll, level);
                break;
            default:
                // the target is not affected
                break;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(spell=" + this.spell.getName() + ", caster=" + this.caster + ", target=" + this.target + ")";
    }
}
