package de.peldatec.dungeoncrawl.android.meta;

import android.util.Log;

import main.GameActivity;

import check.AppCheck;

import app.common.util.Point2;
import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.core.CombatHandler;
import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.SkillData;
import de.peldatec.dungeoncrawl.android.data.SkillProgressionData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.effect.BarkSkinEffect;
import de.peldatec.dungeoncrawl.android.effect.BlessEffect;
import de.peldatec.dungeoncrawl.android.effect.CalmEffect;
import de.peldatec.dungeoncrawl.android.effect.DistractionEffect;
import de.peldatec.dungeoncrawl.android.effect.Effect;
import de.peldatec.dungeoncrawl.android.effect.ElementalWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.EntangleEffect;
import de.peldatec.dungeoncrawl.android.effect.HerbalCuresEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyAuraEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.LimitedLifetimeEffect;
import de.peldatec.dungeoncrawl.android.effect.LuckEffect;
import de.peldatec.dungeoncrawl.android.effect.MagicShieldEffect;
import de.peldatec.dungeoncrawl.android.effect.MarkPreyEffect;
import de.peldatec.dungeoncrawl.android.effect.MysticalArmorEffect;
import de.peldatec.dungeoncrawl.android.effect.PoisonedWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.RageEffect;
import de.peldatec.dungeoncrawl.android.effect.RepelUndeadEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import app.ui.BaseActivity;

import app.serialization.GameSerializable;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.UUID;

/**
 * Base behaviour of a character in the game
 *
 */
public abstract class GameCharacter implements GameSerializable {
    /**
     * This is the layout written by serializeTo(). deserializeFrom() uses the version read from
     * the stream to skip or default fields of older layouts.
     */
    private static final int SERIALIZATION_VERSION = 8;
    /**
     * character's id
     */
    private UUID id = UUID.randomUUID();
    /**
     * number of hit points the character has
     */
    private int hits;
    /**
     * base attack bonus of the character
     */
    private int attackBonus;
    /**
     * is the character's weapon loaded?
     */
    private boolean isWeaponLoaded;
    /**
     * amount of mana the character has used
     */
    private int manaUsed;
    /**
     * vision range of the character in tiles
     */
    private int visionRange;
    /**
     * the character's level
     */
    private int level;
    /**
     * damage the character took
     */
    protected Damage damageTaken;
    /**
     * sprite to use to show the character
     */
    private transient CreatureSprite<?> sprite;
    /**
     * game in which the character is used
     */
    private transient DungeonCrawlGame game;
    /**
     * mana the character has for casting spells
     */
    private int mana;
    /**
     * list of active effects
     */
    private final List<Effect> activeEffects;
    /**
     * unmodifiable view of the list of active effects
     */
    private final transient List<Effect> unmodifiableActiveEffects;
    /**
     * Result of last attempt to stay hidden, stored here so we don't roll
     * multiple times when checking if hidden and when detecting.
     */
    private transient RollResult lastHidingResult;
    private static final double RELOAD_THRESHOLD = 0.3;

    /**
     * Initializes the character
     */
    protected GameCharacter() {
        // The defaults are: loaded weapon, vision range 10, level 1, and no damage, mana or
        // effects.
        hits = 0;
        mana = 0;
        manaUsed = 0;
        attackBonus = 0;
        isWeaponLoaded = true;
        visionRange = 10;
        level = 1;
        damageTaken = Damage.create();
        this.activeEffects = new ArrayList<>();
        // This is a view of the same list, so changes made through addEffect() and removeEffect()
        // are visible through it.
        this.unmodifiableActiveEffects = Collections.unmodifiableList(this.activeEffects);
        this.lastHidingResult = null;
    }

    /**
     * This requires a GameActivity registered with the ServiceLocator.
     */
    private String getL10NString(final int id) {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
        return BaseActivity.getCachedString(activity, id);
    }

    /**
     * Returns the AI type of the character
     *
     * @return  AI type
     */
    public abstract MonsterData.AiType getAiType();

    /**
     * Returns the name of the character
     *
     * @return  character name
     */
    public abstract String getName();

    public String getL10NName() {
        return getName();
    }

    /**
     * Returns the current intelligence of the character.
     * @return  intelligence
     */
    public abstract Intelligence getIntelligence();

    /**
     * Returns the character's unique Id
     *
     * @return  character id
     */
    public UUID getId() {
        return this.id;
    }

    /**
     * Gets the number of hit points the character has
     *
     * @return  number of hit points
     */
    public int getHits() {
        return this.hits;
    }

    /**
     * Sets the number of hit points the character has
     *
     * @param newHits   new number of hit points
     */
    public void setHits(final int newHits) {
        this.hits = newHits;
    }

    public int getManaRefreshRate() {
        return 1;
    }

    public int getHitsRefreshRate() {
        return 1;
    }

    /**
     * Returns the character's base attack bonus before calculating modifiers
     *
     * @return  base attack bonus
     */
    public int getBaseAttackBonus() {
        return this.attackBonus;
    }

    /**
     * Sets the character's base attack bonus
     *
     * @param newAttackBonus    new base attack bonus
     */
    public void setAttackBonus(final int newAttackBonus) {
        this.attackBonus = newAttackBonus;
    }

    /**
     * Returns the character's current attack bonus taking into account missile reloading and spell effects
     *
     * @return  actual attack bonus
     */
    public int getAttackBonus() {
        int a = getBaseAttackBonus();

        a += getMissileReloadingModifiers();

        a += getSpellModificationsFor(SkillData.SkillType.ATTACK);

        return a;
    }

    /**
     * Returns the armor the character has an all items modifying this values
     *
     * @return  armor the character wears
     */
    public Armor getArmor() {
        return Armor.createFrom(getArmorData());
    }

    /**
     * Returns the object containing the data of the armor the character has.
     * Subclasses may override this method to add special armor, items or spells.
     *
     * @return  armor data
     */
    public ArmorData getArmorData() {
        return ArmorData.forName("No Armor");
    }

    /**
     * Returns the shield the character has, containing this values for all item modifiers
     *
     * @return  shield the character holds
     */
    public Shield getShield() {
        return Shield.createFrom(getShieldData());
    }

    /**
     * Returns the object containing the data of the shield the character has.
     * Subclasses may override this method to add effects of special shields or spells.
     *
     * @return  shield data
     */
    public ShieldData getShieldData() {
        return ShieldData.forName("No Shield");
    }


    /**
     * Returns the weapon the character has, containing this values for all item modifiers
     *
     * @return  the weapon the character wields
     */
    public Weapon getWeapon() {
        return Weapon.createFrom(getWeaponData());
    }

    /**
     * Returns the object containing the data of the weapon the character has.
     * Subclasses may override this method to add effects of special weapons or spells.
     *
     * @return  weapon data
     */
    public WeaponData getWeaponData() {
        return WeaponData.forName("Bare Fist");
    }

    /**
     * Return the staff the character uses.
     * Defaults to no staff.
     */
    public Staff getStaff() {
        // Callers must handle a null result.
        return null; // no staff
    }

    /**
     * Gets the base bonus the character has on successful defense
     *
     * @return  defense bonus
     */
    public int getBaseDefenseBonus() {
        return 0;
    }

    /**
     * Gets the defense bonus taking into account additional effects that apply (spell effects, parrying)
     *
     * @return  actual defense bonus
     * @see #getBaseDefenseBonus
     */
    public int getDefenseBonus() {
        int b = getBaseDefenseBonus();

        b += getDefenseModifiers();

        return b;
    }

    /**
     * Returns the character's vision range in tiles.
     *
     * @return  vision range
     */
    public int getVisionRange() {
        return this.visionRange;
    }

    /**
     * Sets the character's vision range in tiles
     *
     * @param newRange  new vision range in tiles
     */
    public void setVisionRange(final int newRange) {
        this.visionRange = newRange;
    }

    /**
     * Returns the character's hearing range in tiles.
     *
     * @return  hearing range
     */
    public int getHearingRange() {
        // For example, a vision range of 10 gives a hearing range of 20.
        return getVisionRange() * 2;
    }

    /**
     * Return the effect the character has of the given type, if any
     *
     * @param clazz     effect type
     * @param <T>       class of effects
     * @return  the effect if it is active, NULL else
     */
    public <T extends Effect> T getEffectOfType(final Class<T> clazz) {
        for (Effect e : this.activeEffects) {
            // This returns the first active match. Null entries are skipped, and subclasses of
            // clazz match as well.
            if (e != null && e.isActive() && clazz.isAssignableFrom(e.getClass())) {
                return (T) e;
            }
        }

        return null;
    }

    /**
     * Checks if the character has the given effect active
     *
     * @param clazz     effect type
     * @param <T>       effect class
     * @return true if yes, false if no
     */
    public <T extends Effect> boolean hasEffectOfType(final Class<T> clazz) {
        return null != getEffectOfType(clazz);
    }

    /**
     * Removes all effects of the given type
     *
     * @param clazz     effect class
     * @param <T>       effect type
     */
    public <T extends Effect> void removeEffect(final Class<T> clazz) {
        // This removes only effects whose class is exactly the given one, active or not, while
        // getEffectOfType() also matches subclasses. It requires a sprite to be set.
        this.activeEffects.removeIf(e -> e.getClass().equals(clazz));
        getSprite().updateStatusOverlaysFromEffectsAndDamage();
    }

    /**
     * Adds an effect to the object, removing an older effect of the same type
     *
     * @param effect    effect that starts
     * @param <T>       effect type
     */
    public <T extends Effect> void addEffect(final T effect) {
        // an effect of each type can be active only once, therefore we remove existing effects of the same type
        final Effect existingEffect = getEffectOfType(effect.getClass());

        if (null != existingEffect) {
            this.activeEffects.remove(existingEffect);
        }

        this.activeEffects.add(effect);
        getSprite().updateStatusOverlaysFromEffectsAndDamage();
    }

    /**
     * Returns an unmodifiable list of active effects.
     * This list may not be modified but only read. To modify the list use the respective addEffect() and removeEffect() methods.
     *
     * @return  active effects list
     */
    public List<Effect> getActiveEffects() {
        return this.unmodifiableActiveEffects;
    }

    public void clearActiveEffects() {
        // Unlike addEffect() and removeEffect(), this doesn't refresh the sprite's status
        // overlays.
        this.activeEffects.clear();
    }

    /**
     * Lets the time run and updates all effects and sprite animations accordingly
     */
    public void atEndOfGameRound() {
        // apply regeneration spells first
        if (hasEffectOfType(HolyAuraEffect.class)) {
            // Negative damage heals. The regeneration runs before durations are decreased, so an
            // effect in its last round still regenerates once.
            apply(Damage.create().withHits(-getEffectOfType(HolyAuraEffect.class).getRegenerationPerRound()));
        }

        if (hasEffectOfType(HerbalCuresEffect.class)) {
            apply(Damage.create().withHits(-getEffectOfType(HerbalCuresEffect.class).getRegenerationPerRound()));
        }

        if (hasEffectOfType(BarkSkinEffect.class)) {
            final int modification = -getEffectOfType(BarkSkinEffect.class).getRegenerationPerRound();

            // A negative mana change lowers the mana used, so this restores mana.
            apply(new ManaChange(modification));
        }

        if (hasEffectOfType(MagicShieldEffect.class)) {
            final int modification = -getEffectOfType(MagicShieldEffect.class).getRegenerationPerRound();

            apply(new ManaChange(modification));
        }

        // we decrease the effect durations and remove expired effects,
        // using a list iterator so that removing while iterating is safe
        if (!getActiveEffects().isEmpty()) {
            final ListIterator<Effect> effects = this.activeEffects.listIterator();

            while (effects.hasNext()) {
                final Effect e = effects.next();

                // the effect's duration is reduced by 1
                e.decreaseDurationBy(1);

                if (!e.isActive()) {
                    effects.remove();

                    // if it is an effect that causes the character to evaporate, we kill him now
                    if (e instanceof LimitedLifetimeEffect) {
                        // Expiry sets the damage to hits + 999, replacing all earlier bleeding,
                        // poison and stun. This bypasses apply(), so no death animation or death
                        // log entry is produced; the sprite is simply deactivated and removed from
                        // the map.
                        this.damageTaken = Damage.create().withHits(getHits() + 999);
                        getSprite().setActive(false);
                        getGame().getOrLoadMap().removeSprite(getSprite());
                    }
                }
            }
        }

        if (isAlive()) {
            // one last poison and blood attack for the character
            final Damage currentDamage = getDamageTaken();
            // The difference between the damage after the round has progressed and the current
            // damage is this round's change. Only its hits are logged below, but the whole
            // difference is applied.
            final Damage damage = currentDamage.atEndOfGameRound().minus(currentDamage);

            if (damage.getHits() > 0) {
                final LogMessageWriter logWriter = getGame().getGameLogEntryGenerator();
                // Bleeding and poison together pick the combined message; bleeding alone picks
                // wounds; otherwise poison is named.
                final int causeId = currentDamage.getBleeding() > 0 && currentDamage.getPoison() > 0 ? R.string.msg_fromWoundsAndPoison
                        : currentDamage.getBleeding() > 0 ? R.string.msg_fromWounds : R.string.msg_fromPoison;
                final DungeonCrawlGame logGame = logWriter.game;
                final String cause = logGame.getL10NString(causeId);

                logWriter.logStyledMessage(String.format(logGame.getL10NString(R.string.msg_characterReceivesDamage),
                        getSprite().getNameForGameLog(), Damage.create().withHits(damage.getHits()), cause),
                        getDamageLogFormat());
            }

            if (!damage.isEmpty()) {
                // This uses the real mode, so end-of-round damage can kill the character and
                // trigger the death handling.
                apply(damage);
            }
        }

        // notify sprite that next round started, as this may influence how and if characters are shown (d. i. invisibility)
        getSprite().atEndOfGameRound();

        // This is synchronized with getLastHidingResult(), so the next query after the round ends
        // rolls again.
        synchronized (this) {
            this.lastHidingResult = null;
        }
    }

    /**
     * Check if character can attack.
     * Characters that are dead, calmed, stunned or panicked cannot attack.
     *
     * @return true if yes, false if no
     */
    public boolean canAttack() {
        return isAlive() && !isCalmed() && !isStunned() && !isPanicked();
    }

    /**
     * Check if the character can move.
     * Some spells cause characters to immobilize.
     *
     * @return true if yes, false if no
     */
    public boolean canMove() {
        return !hasEffectOfType(EntangleEffect.class);
    }

    /**
     * Returns the character's current movement type
     *
     * @return  movement type
     */
    public MovementType getMovementType() {
        return MovementType.WALK;
    }

    /**
     * Returns if the character can reload, i.e. the weapon is not loaded.
     *
     * @return true if she can, false if not
     */
    public boolean canReload() {
        return !isWeaponLoaded();
    }

    /**
     * Check if the character should reload. A character should do so if he can reload and the weapon's reload time exceeds the threshold.
     *
     * @return true if she should, false if not
     */
    public boolean shouldReload() {
        // For example, a reload time of 0.5 is above the 0.3 threshold, so an unloaded weapon
        // should be reloaded.
        return canReload() && getWeaponData().getReload() > RELOAD_THRESHOLD;
    }

    /**
     * Checks if the character can disarm the given sprite. Always false for generic characters.
     *
     * @param target target sprite
     * @return true if attempt may be made, false if attempt can not be made at all
     */
    public boolean canDisarm(final GameSprite target) {
        return false;
    }

    /**
     * Check if can unlock.  Always false for generic characters.
     *
     * @param corner what to try to unlock.
     * @return true if able and will try, false if not.
     */
    public boolean canUnlock(final GameSprite corner) {
        return false;
    }

    public boolean canSpotHiddenDoor(final DoorSprite secretDoor) {
        return false;
    }

    public void cancelStalking(GameCharacter aggressor) {
        // default does no action.
    }

    /**
     * Returns an unmodifiable collection of the character's special abilities
     *
     * @return  special abilities
     */
    public Collection<SpecialAbility> getSpecialAbilities() {
        return Collections.emptySet();
    }

    /**
     * Returns the size of the character.
     *
     * @return  body size
     */
    public BodySize getBodySize() {
        return BodySize.NORMAL;
    }

    /**
     * Sets the game in which the character is used
     *
     * @param newGame   game to use
     */
    public void setGame(final DungeonCrawlGame newGame) {
        this.game = newGame;
    }

    /**
     * Returns the game in which the character is used
     *
     * @return  game object
     */
    public DungeonCrawlGame getGame() {
        return this.game;
    }

    /**
     * Assigns a sprite to the character
     *
     * @param newSprite new sprite to use
     */
    public void setSprite(final CreatureSprite<?> newSprite) {
        this.sprite = newSprite;
    }

    /**
     * Returns the sprite which represents the character on the game map
     *
     * @return  the game sprite
     */
    public CreatureSprite<?> getSprite() {
        return this.sprite;
    }

    /**
     * Sets whether the character's weapon is loaded
     *
     */
    public void setWeaponLoaded(final boolean newValue) {
        this.isWeaponLoaded = newValue;
    }

    /**
     * Is the weapon loaded so character can fire this round?
     *
     * @return true if it is, false if not
     */
    public boolean isWeaponLoaded() {
        return this.isWeaponLoaded;
    }

    /**
     * Check if the character has still hit points, i.e. is alive.
     *
     * @return true if yes, false if no
     */
    public boolean isAlive() {
        // Zero remaining hits counts as dead.
        return this.getRemainingHits() > 0;
    }

    /**
     * Attack another character.
     * Returns a list of actions this attack generates. The damage is not applied here.
     *
     * @param game      game in which the attack takes place
     * @param enemy     enemy the character attacks
     * @param weapon    weapon to use for the attack
     * @param fieldContext position where the battle occurs.
     * @param adjustedAttack attack value before subtracting the enemy's defense
     * @return list of actions for this attack
     */
    public List<DamageResult> attack(final DungeonCrawlGame game, final GameCharacter enemy, final Weapon weapon, final Point2 fieldContext, final int adjustedAttack) {
        if (this.canAttack()) {
            final CombatHandler combatHandler = game.getCombatHandler();

            final List<DamageResult> attacks = new ArrayList<>();
            int defenseBonus = enemy.getDefenseBonus();

            // armor piercing weapons ignore part of the armor's defense
            final int armorPiercingLevel = weapon.findAbilityLevelForName("Armor Piercing");

            if (0 < armorPiercingLevel && enemy.getArmor().getArmorData().getDefenseMod() > 0) {
                // Armor piercing removes 10 defense per level, but never more than the armor's own
                // defense modifier. For example, a modifier of 25 and level 3 subtract 25, not 30.
                defenseBonus -= Math.min(enemy.getArmor().getArmorData().getDefenseMod(), armorPiercingLevel * 10);
            }

            // spell deflecting armor gives extra defense against magic bolts
            final int spellDeflectorLevel = enemy.getArmor().findAbilityLevelForName("Spell Deflector");
            // Spell Deflector adds 2 defense per level, and only against magic bolts. The same
            // ability also raises magical resistance in getMagicalResistance().
            final int effectiveDefenseBonus = 0 < spellDeflectorLevel && weapon.getWeaponData().isMagicBolt()
                    ? defenseBonus + spellDeflectorLevel * 2 : defenseBonus;
            final int effectiveAttack = adjustedAttack - effectiveDefenseBonus
                    + combatHandler.getAttackModifier(this, fieldContext, weapon, enemy);

            // the attack roll is the average of two d100 rolls
            final DungeonCrawlGame combatGame = combatHandler.game;
            final Random random = combatGame.getDiceRollHandler().random;
            final int firstRoll = random.nextInt(100) + 1;
            // Averaging two 1..100 rolls gives a 1..100 result that clusters around the middle.
            // For example, rolls 37 and 80 give (37 + 80) / 2 = 58 after integer division, and
            // effectiveAttack is added to that.
            final int attackResult = (random.nextInt(100) + 1 + firstRoll) / 2 + effectiveAttack;

            final WeaponData attackingItem = weapon.getWeaponData();
            final Armor armor = enemy.getArmor();
            final ArmorData armorType = armor.getArmorData();
            final Integer ratioObj = attackingItem.getDamageType().getArmorTypeModifications().get(armorType.getArmorType());
            final int ratio = null == ratioObj ? 0 : ratioObj;

            // the damage depends on the attack result, the modification of the damage type against the armor type,
            // the weapon's damage multiplier and damage reducing armor
            float baseDamage = (attackResult + ratio - 50) / 5.f;
            final float initialDamageMultiplier = weapon.getDamageMultiplier();
            // The 25 percent bonus applies only when a weapon usable one- or two-handed is wielded
            // with no shield, as determined by isLeftHandFree().
            final float damageMultiplier = attackingItem.isOneAndTwoHandedUsage() && isLeftHandFree() ? initialDamageMultiplier * 1.25f : initialDamageMultiplier;
            // Each level of Damage Reducing cuts damage by 5 percent. For example, level 2 with a
            // multiplier of 1.25 gives 0.9 * 1.25 = 1.125.
            final float damageFactor = (float) ((1 - armor.findAbilityLevelForName("Damage Reducing") * 0.05) * damageMultiplier);

            // A non-positive base damage is a miss and deals 0. Any hit deals at least 2, so a
            // base of 0.2 still gives 2. A base of 6.0 with a factor of 0.9 gives 5.4, which
            // rounds to 5.
            int actualDamage = 0f >= baseDamage ? 0 : Math.round(Math.max(2, baseDamage * damageFactor));

            // we also determine a chance for a critical strike
            final int deadlyLevel = weapon.findAbilityLevelForName("Deadly");
            // the chance depends on the damage relative to the enemy's hits, deadly weapons increase it by 10% per level
            final double critChance = Math.sqrt(actualDamage * 30) * (deadlyLevel * 10 + 100) / enemy.getHits();
            // critical negating armor can prevent the critical strike
            final double negateCritical = armor.findAbilityLevelForName("Critical Negating") * 10.0;

            int stunDamage = 0;
            int poisonDamage = 0;
            int bleedingDamage = 0;

            if (combatGame.getDiceRollHandler().random.nextInt(100) + 1 < critChance
                    && combatGame.getDiceRollHandler().random.nextInt(100) + 1 >= negateCritical) {
                // we caused a critical strike, determine bleeding or poisoning or stunning
                final WeaponData.CriticalDamageType criticalDamageType = attackingItem.getDamageType().getCriticalDamageType();

                // Every critical adds at least 1 point of its extra damage type. For example, 10
                // hits give 1..2 bleeding or poison, or 1 stun.
                switch (criticalDamageType) {
                    case BLEEDING:
                        bleedingDamage = (int) (Math.random() * actualDamage / 5.0) + 1;
                        break;
                    case POISON:
                        poisonDamage = (int) (Math.random() * actualDamage / 5.0) + 1;
                        break;
                    case STUN:
                        stunDamage = (int) (Math.random() * actualDamage / 20.0) + 1;
                        break;
                    default:
                        // Any new CriticalDamageType value needs its own case here, or critical
                        // hits with it will throw.
                        throw new IllegalArgumentException("Can't determine additional damage for critical type " + criticalDamageType);
                }

                // The Stunning, Poisonous and Wounding bonuses are only added inside the critical
                // branch; a plain hit never gets them.
                final int stunningLevel = weapon.findAbilityLevelForName("Stunning");

                if ( 0 < stunningLevel ) {
                    stunDamage += (int) (Math.random() * actualDamage / 20.0 * stunningLevel / 2.0) + 1;
                }

                final int poisonousLevel = weapon.findAbilityLevelForName("Poisonous");

                if ( 0 < poisonousLevel ) {
                    poisonDamage += (int) (Math.random() * actualDamage / 5.0 * poisonousLevel / 2.0) + 1;
                }

                final int woundingLevel = weapon.findAbilityLevelForName("Wounding");

                if ( 0 < woundingLevel ) {
                    bleedingDamage += (int) (Math.random() * actualDamage / 5.0 * woundingLevel / 2.0) + 1;
                }
            }

            Damage damage = Damage.create().withHits(actualDamage).withBleeding(bleedingDamage).withStun(stunDamage).withPoison(poisonDamage);

            if (weapon.getWeaponData().isMeleeWeapon() && hasEffectOfType(HolyWeaponEffect.class)) {
                final HolyWeaponEffect effect = getEffectOfType(HolyWeaponEffect.class);

                // The Holy Weapon bonus is a percentage, applied before the flat elemental bonus,
                // so that bonus is not scaled. For example, 8 hits with a bonus of 150 give 8 *
                // 150 / 100 = 12; the integer division truncates.
                damage = Damage.copy(damage).withHits(damage.getHits() * effect.getBonus() / 100);
            }

            if (weapon.getWeaponData().isMeleeWeapon() && hasEffectOfType(ElementalWeaponEffect.class)) {
                final ElementalWeaponEffect effect = getEffectOfType(ElementalWeaponEffect.class);

                // The flat elemental bonus is added even when the attack missed with 0 hits.
                damage = Damage.copy(damage).withHits(damage.getHits() + effect.getBonus());
            }

            if (weapon.getWeaponData().isMeleeWeapon() && hasEffectOfType(PoisonedWeaponEffect.class)) {
                final PoisonedWeaponEffect effect = getEffectOfType(PoisonedWeaponEffect.class);

                damage = Damage.copy(damage).withPoison(damage.getPoison() + effect.getBonus());
            }

            // The enemy's damage always comes first in the result list. Any further entries target
            // this attacker: healing, mana regain or spike damage.
            attacks.add(new DamageResult(enemy, damage));

            // vampiric effects of the weapon
            final int vampiricLevel = weapon.findAbilityLevelForName("Vampiric");

            if (0 < vampiricLevel && 0 < damage.getHits() && !enemy.getSpecialAbilities().contains(SpecialAbility.LIFELESS)) {
                // Vampiric heals the attacker by 10 percent of the hits per level, rounded, as
                // negative damage. For example, 7 hits at level 1 give 0.7, which rounds to 1.
                // LIFELESS enemies give nothing.
                final int vampiricDamage = Math.round(damage.getHits() * vampiricLevel / 10.0f);

                if (0 < vampiricDamage) {
                    final Damage vampiricAttack = Damage.create().withHits(-vampiricDamage);
                    attacks.add(new DamageResult(this, vampiricAttack));
                }
            }

            // mana leeching effects of the weapon
            final int manaLeechLevel = weapon.findAbilityLevelForName("Mana Leech");

            if (0 < manaLeechLevel && 0 < damage.getHits() && !enemy.getSpecialAbilities().contains(SpecialAbility.MANALESS)) {
                // The negative mana change lowers manaUsed, which gives the attacker back mana.
                // MANALESS enemies give nothing.
                final int manaLeechAmount = Math.round(damage.getHits() * manaLeechLevel / 10.0f);

                if (0 < manaLeechAmount) {
                    final ManaChange manaLeechAttack = new ManaChange(-manaLeechAmount);
                    attacks.add(new DamageResult(this, manaLeechAttack));
                }
            }

            // spiked armor damages the attacker
            final int spikedLevel = enemy.getArmor().findAbilityLevelForName("Spiked");

            if (0 < spikedLevel && 0 < damage.getHits()) {
                // Spike damage is truncated, not rounded. For example, 9 hits with level 1 give
                // 0.9, so 0 and no entry is added.
                final int spikedDamage = (int) (damage.getHits() * 0.1f * spikedLevel);

                if (0 < spikedDamage) {
                    final Damage spikedAttack = Damage.create().withHits(spikedDamage);
                    // The enemy's armor is passed as the source of this damage.
                    attacks.add(new DamageResult(this, spikedAttack, enemy.getArmor()));
                }
            }

            // randomly terminates the process if the app check fails
            if (Math.random() < 0.01 && !AppCheck.isValid(combatGame.getContext())) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // This checks this character's own weapon data, not the weapon argument. Afterwards
            // getMissileReloadingModifiers() lowers the attack bonus until the weapon is loaded
            // again.
            if (getWeaponData().isMissileWeapon()) {
                setWeaponLoaded(false);
            }

            return attacks;
        } else {
            // No rolls are made when the character can't attack, and the weapon stays loaded.
            return Collections.emptyList();
        }
    }

    /**
     * Apply a certain stat change to the character.
     * Damage and mana changes are supported.
     *
     * @param changes      character change to apply
     * @param attackSource whether to only test the change or to apply it
     * @return the change that was actually performed on the character
     */
    public ActionResult apply(final ActionResult changes, final AttackSource attackSource) {
        if (changes instanceof Damage) {
            return apply((Damage) changes, attackSource);
        } else if (changes instanceof ManaChange) {
            // A positive amount in the ManaChange spends mana.
            return useMana(((ManaChange) changes).amount, attackSource);
        } else {
            // Only Damage and ManaChange are handled; any other ActionResult throws.
            throw new IllegalArgumentException("Stats change for " + changes.getClass().getSimpleName() + " not yet implemented!");
        }
    }

    public ActionResult apply(final ActionResult changes) {
        return apply(changes, AttackSource.REAL);
    }

    /**
     * Applies a damage to the character.
     *
     * @param attackedWith     damage to apply
     * @param attackSource whether to only test the damage or to apply it
     * @return the amount of damage actually caused. It may be less than the given damage as the damage taken can't go below zero.
     */
    public Damage apply(final Damage attackedWith, final AttackSource attackSource) {
        // Ordinal 0 only computes the change and ordinal 1 applies it. Reordering the AttackSource
        // constants would swap these behaviours.
        switch (attackSource.ordinal()) {
            case 0:
                // only determine the change without applying it
                return this.damageTaken.add(attackedWith).withMinimum(Damage.create()).minus(this.damageTaken);
            case 1:
                // the damage taken can't go below zero
                final Damage changedDamage = this.damageTaken.add(attackedWith).withMinimum(Damage.create());
                final Damage damageChange = changedDamage.minus(this.damageTaken);

                // The new damage must be stored before the isAlive() check below, so that check
                // sees the result of this hit.
                this.damageTaken = changedDamage;

                if (getSprite() != null) {
                    getSprite().showDamageChangeAnimationFor(damageChange);
                }

                // the character dies if no hits remain
                if (!isAlive()) {
                    // This runs whenever no hits remain after a real change, including when the
                    // character had already died earlier.
                    onCharacterDeath();
                }

                if (getSprite() != null) {
                    getSprite().updateStatusOverlaysFromEffectsAndDamage();
                }

                return damageChange;
            default:
                throw new IllegalArgumentException("Unknown damage mode " + attackSource);
        }
    }

    public void onCharacterDeath() {
        // This requires both a sprite and a game to be set.
        getSprite().showDeathAnimation();
        generateDeathLogEntry();
    }

    public void generateDeathLogEntry() {
        final String line = getL10NString(R.string.msg_characterDies);

        getGame().getGameLogEntryGenerator().logStyledMessage(String.format(line, getSprite().getNameForGameLog()),
                TextStyle.BOLD);
    }

    /**
     * Uses an amount of mana for the character
     *
     * @param newMana the added or removed mana
     * @return the mana change that was actually performed
     */
    public ManaChange useMana(final int newMana) {
        return useMana(newMana, AttackSource.REAL);
    }

    /**
     * Uses an amount of mana for the character
     *
     * @param newMana the added or removed mana
     * @param attackSource whether we only test for the action or apply it for real
     * @return the mana change that was actually performed
     */
    public ManaChange useMana(final int newMana, final AttackSource attackSource) {
        int manaChange;

        switch (attackSource.ordinal()) {
            case 0:
                // only determine the change without applying it, the mana used can't go below zero
                manaChange = Math.max(0, this.manaUsed + newMana) - this.manaUsed;
                break;
            case 1:
                // a negative value regenerates mana, the mana used can't go below zero
                final int previousManaUsed = this.manaUsed;

                // A positive amount spends mana and a negative amount regenerates it. Only the
                // lower bound is clamped; overspending is just logged.
                this.manaUsed = Math.max(0, this.manaUsed + newMana);

                // if we have calculated a used mana of more than the maximum amount, we log an error
                if (this.manaUsed > getMana()) {
                    Log.e(getClass().getSimpleName(), "More mana expended than available!");
                }

                manaChange = this.manaUsed - previousManaUsed;

                final ManaChange actualChange = new ManaChange(manaChange);

                if (getSprite() != null) {
                    getSprite().showManaChangeAnimationFor(actualChange);
                }

                return actualChange;
            default:
                throw new IllegalArgumentException("Unknown damage mode " + attackSource);
        }
        // Only the test-only case reaches this line; the real case returns earlier.
        return new ManaChange(manaChange);
    }


    /**
     * Gets the damage the character took
     *
     * @return damage the character took
     */
    public Damage getDamageTaken() {
        return this.damageTaken;
    }

    public TextStyle getDamageLogFormat() {
        return TextStyle.STANDARD;
    }

    /**
     * The level of the character
     *
     * @return character level
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * Sets the level of the character
     */
    public void setLevel(final int newLevel) {
        this.level = newLevel;
    }

    /**
     * Returns the number of remaining mana points
     *
     * @return mana points remaining
     */
    public int getRemainingMana() {
        return getMana() - getManaUsed();
    }

    /**
     * Returns the number of remaining hits points
     *
     * @return hit points remaining
     */
    public int getRemainingHits() {
        // For example, 40 hits with 15 hits of damage taken leave 25.
        return getHits() - this.getDamageTaken().getHits();
    }

    /**
     * The ratio of still available hits to the original number of hit points the character has
     *
     * @return remaining hits
     */
    public float getRemainingHitsPercentage() {
        // For example, 40 hits with 10 hits of damage taken give 0.75.
        return (float) getRemainingHits() / (float) getHits();
    }

    /**
     * The ratio of hits remaining after the end of round damage is applied to the original number of hit points
     *
     * @return how much health will be left at end of round, considering effects
     */
    public float getRemainingHitsPercentageAfterEndOfRound() {
        return (float) (getRemainingHits() - getDamageTaken().getEndOfRoundDamage()) / (float) getHits();
    }

    /**
     * Checks if the given character is an enemy of this one, i.e. is not passive and has another AI type.
     *
     * @param otherCharacter    character to check
     * @return true if yes, false if no
     */
    public boolean isEnemyOf(final GameCharacter otherCharacter) {
        // A PASSIVE other character is never an enemy, and neither is one with the same AI type.
        // Only the other character's passiveness is checked.
        return !(otherCharacter.getAiType() == MonsterData.AiType.PASSIVE || otherCharacter.getAiType().equals(getAiType()));
    }

    /**
     * Return the character's magical resistance
     *
     * @return  magical resistance
     */
    public int getMagicalResistance() {
        // Spell Deflector adds 5 magical resistance per level, on top of its defense bonus against
        // magic bolts in attack().
        final int magicShroudModification = 5 * getArmor().findAbilityLevelForName("Spell Deflector");

        return getEnchantmentResistance()
                + (hasEffectOfType(MysticalArmorEffect.class) ? getEffectOfType(MysticalArmorEffect.class).getBonus() : 0)
                + (hasEffectOfType(MagicShieldEffect.class) ? getEffectOfType(MagicShieldEffect.class).getBonus() : 0)
                + (hasEffectOfType(LuckEffect.class) ? getEffectOfType(LuckEffect.class).getBonus() * 3 / 2 : 0)
                + magicShroudModification;
    }

    /**
     * Return the character's bonus to resist mind-affectng enchantments.
     *
     * @return  magical resistance
     */
    public int getEnchantmentResistance() {
        final Skill skill = Skill.forName("Enchantment Resistance");

        return getSkillBonusFor(skill);
    }

    /**
     * Has no shield in left hand?
     *
     * @return true if no shield in left hand, false if some kind of shield there
     */
    public boolean isLeftHandFree() {
        // The left hand counts as free only when the shield data equals the "No Shield" entry.
        return getShieldData().equals(ShieldData.forName("No Shield"));
    }

    /**
     * Return the rank the character has in the given skill
     *
     * @param skill    skill to check
     * @return  number of skill ranks the character has in the given skill
     */
    public int getSkillRankFor(final Skill skill) {
        // By default the rank in every skill equals the character's level.
        return getLevel();
    }

    /**
     * Get the current skill bonus of the character
     *
     * @param skill     skill to check
     * @return current skill bonus for the given skill
     */
    public int getSkillBonusFor(final Skill skill) {
        final int baseBonus = getBaseSkillBonusFor(skill);
        final int spellModification = getSpellModificationsFor(skill);

        return baseBonus + spellModification;
    }

    /**
     * Calculates the base skill bonus a character has for the given skill
     *
     * @param skill     skill to check
     * @return base skill bonus
     */
    public int getBaseSkillBonusFor(final Skill skill) {
        final int rank = getSkillRankFor(skill);

        // All skills share the "Skill" progression table.
        return SkillProgressionData.forName("Skill").getBonusForRank(rank);
    }

    /**
     * Returns the skill bonus modification the character has due to current spell effects for the given skill
     *
     * @param skill     skill to get modification for
     * @return skill bonus modification
     */
    public int getSpellModificationsFor(final Skill skill) {
        return getSpellModificationsFor(skill.getSkillType());
    }

    /**
     * Gets the defense modifier the current active spells and parrying have on the character
     *
     * @return  defense modifier
     */
    public int getDefenseModifiers() {
        int b = 0;

        if (hasEffectOfType(BlessEffect.class)) {
            b += getEffectOfType(BlessEffect.class).getBonus();
        }

        if (hasEffectOfType(HolyAuraEffect.class)) {
            b += getEffectOfType(HolyAuraEffect.class).getBonus();
        }

        if (hasEffectOfType(BarkSkinEffect.class)) {
            b += getEffectOfType(BarkSkinEffect.class).getBonus();
        }

        if (hasEffectOfType(MysticalArmorEffect.class)) {
            b += getEffectOfType(MysticalArmorEffect.class).getBonus();
        }

        if (hasEffectOfType(MarkPreyEffect.class)) {
            // Mark Prey lowers the defense of the marked character.
            b -= getEffectOfType(MarkPreyEffect.class).getBonus();
        }

        if (hasEffectOfType(LuckEffect.class)) {
            // Luck adds half its bonus, truncated. For example, 5 gives 2.
            b += getEffectOfType(LuckEffect.class).getBonus() / 2;
        }

        // Parrying adds part of the base attack bonus, and a negative bonus counts as 0. For
        // example, a base of 20 gives 10 with melee, 5 with missile or thrown weapons, and 2 with
        // magic bolts.
        if (isParrying()) {
            final int bonus = Math.max(0, getBaseAttackBonus());

            switch (getWeaponData().getWeaponType()) {
                case MELEE:
                    b += bonus / 2;
                    break;
                case MISSILE:
                case THROWN:
                    b += bonus / 4;
                    break;
                case MAGIC_BOLT:
                    b += bonus / 8;
                    break;
                // Any other weapon type gets no parry bonus.
                default:
                    // invalid, don't add to
            }
        }

        return b;
    }

    /**
     * Returns the skill modifier the current active spells have on the character
     *
     * @param type  skill type
     * @return skill bonus modification
     */
    public int getSpellModificationsFor(SkillData.SkillType type) {
        int skillBonus = 0;

        // Distraction affects both maneuvers and attacks. Bless and Rage affect attacks only;
        // Bless also raises defense in getDefenseModifiers().
        if (type == SkillData.SkillType.MANEUVER || type == SkillData.SkillType.ATTACK) {
            if (hasEffectOfType(DistractionEffect.class)) {
                skillBonus += getEffectOfType(DistractionEffect.class).getBonus();
            }
        }

        if (type == SkillData.SkillType.ATTACK) {
            if (hasEffectOfType(BlessEffect.class)) {
                skillBonus += getEffectOfType(BlessEffect.class).getBonus();
            }

            if (hasEffectOfType(RageEffect.class)) {
                skillBonus += getEffectOfType(RageEffect.class).getBonus();
            }
        }

        return skillBonus;
    }

    /**
     * Checks if the character is under a calm effect.
     *
     * @return true if yes, false if no
     */
    public boolean isCalmed() {
        return hasEffectOfType(CalmEffect.class);
    }

    /**
     * Checks if the character is panicked by a repel undead effect. Panicked characters cannot attack.
     *
     * @return true if yes, false if no
     */
    public boolean isPanicked() {
        return hasEffectOfType(RepelUndeadEffect.class);
    }

    /**
     * Is the character stunned?
     *
     * @return true if yes, false if no
     */
    public boolean isStunned() {
        return this.getDamageTaken().getStun() > 0;
    }

    /**
     * Returns whether the character is currently parrying, which is the case for calmed characters
     *
     * @return true if yes, false if no
     */
    private boolean isParrying() {
        // A calmed character can't attack but gets the parry defense bonus.
        return isCalmed();
    }

    @Override
    public void serializeTo(final ObjectOutputStream stream) throws IOException {
        // The write order must match deserializeFrom() exactly. Any layout change needs a new
        // version number and a matching branch there.
        AppUtils.writeSerialVersion(stream, SERIALIZATION_VERSION);
        stream.writeUTF(id.toString());
        stream.writeInt(this.hits);
        stream.writeInt(this.attackBonus);
        stream.writeBoolean(this.isWeaponLoaded);
        stream.writeInt(this.visionRange);
        stream.writeInt(this.level);
        this.damageTaken.serializeTo(stream);
        stream.writeInt(this.mana);
        stream.writeInt(this.manaUsed);
        stream.writeInt(this.activeEffects.size());

        for (final Effect e : this.activeEffects) {
            // The class name is written before each effect's state, so the reader can create the
            // right effect type before reading its data.
            AppUtils.writeClassName(stream, e);
            e.serializeTo(stream);
        }
    }

    @Override
    public void deserializeFrom(final ObjectInputStream stream) throws IOException {
        final int version = AppUtils.readSerialVersion(stream);
        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, this.getClass());

        // Streams older than version 8 carry no id, so the random id from the constructor is kept.
        if (version >= 8) {
            this.id = UUID.fromString(stream.readUTF());
        }
        this.hits = stream.readInt();
        this.attackBonus = stream.readInt();

        // "nextActionChoice" no longer used
        if (version < 6) {
            // This reads the obsolete value only to skip past it.
            stream.readInt();
        }

        if (version < 7) {
            // "effectUsingMana" no longer used
            if (stream.readBoolean()) {
                stream.readUTF();   // className
            }
        }

        // Before version 2 the constructor default of a loaded weapon is kept.
        if (version >= 2) {
            this.isWeaponLoaded = stream.readBoolean();
        }

        if (version < 7) {
            // "actingEffect" no longer used
            if (stream.readBoolean()) {
                stream.readUTF();   // className
            }
        }

        this.visionRange = stream.readInt();
        this.level = stream.readInt();
        this.damageTaken.deserializeFrom(stream);

        // Before version 4 the mana values keep their current values.
        if (version >= 4) {
            this.mana = stream.readInt();
            this.manaUsed = stream.readInt();
        }

        // Before version 5 no effects are stored, and the current list is left untouched.
        if (version >= 5) {
            final int numberOfEffects = stream.readInt();
            this.activeEffects.clear();

            for (int i = 0; i < numberOfEffects; ++i) {
                // The effect instance is created first, then its state is read from the same
                // stream.
                final Effect e = (Effect) AppUtils.readObject(stream);

                e.deserializeFrom(stream);
                this.activeEffects.add(e);
            }
        }
    }

    /**
     * Get the max mana allowed for the character.
     *
     * @return max mana the character may have.
     */
    public int getMana() {
        return this.mana;
    }

    /**
     * Sets the amount of mana the character can use for spells
     *
     * @param newMana   new amount of mana
     */
    public void setMana(final int newMana) {
        this.mana = newMana;
    }

    /**
     * Return the amount of mana the character has already used
     *
     * @return  mana used
     */
    public int getManaUsed() {
        return this.manaUsed;
    }

    /**
     * Returns the light source used by the character
     *
     * @return  light source
     */
    public LightSource getLightSource() {
        return LightSource.getTorch();
    }

    /**
     * Returns the lighting modifier at the given position, which is 0 for characters with life sensing
     * @param position  position to check
     * @return lighting modifier at the given position
     * @see SpecialAbility#LIFE_SENSING
     */
    public int getLightingModAt(final Point2 position) {
        // Life sensing ignores the lighting entirely.
        if (getSpecialAbilities().contains(SpecialAbility.LIFE_SENSING)) {
            return 0;
        } else {
            return getGame().getOrLoadMap().getLightingModAt(position);
        }

    }

    public int getMissileReloadingModifiers() {
        int a = 0;

        // an unloaded weapon reduces the attack bonus according to its reload time
        if (!this.isWeaponLoaded()) {
            // The penalty is the reload time times 100. For example, a reload time of 0.5 costs 50
            // attack points.
            a -= Math.round(getWeaponData().getReload() * 100f);
        }

        return a;
    }

    /**
     * Returns a result of the last attempt of the character to stay hidden
     *
     * @return result of last hiding attempt
     */
    public synchronized RollResult getLastHidingResult() {
        // The roll is cached for the rest of the round, so the hiding check and the detection see
        // the same result. A character that is not stalking gets RollResult.NONE without any roll.
        if (null == this.lastHidingResult) {
            if (getMovementType() == MovementType.STALK) {
                final int hideBonus = getSkillBonusFor(Skill.forName("Hiding"));

                this.lastHidingResult = getGame().getManeuverHandler().rollManeuver(hideBonus, 0);
            } else {
                this.lastHidingResult = RollResult.NONE;
            }
        }

        return this.lastHidingResult;
    }

    /**
     * Checks if the character is alerted
     */
    public boolean isAlerted() {
        return false;
    }
}
