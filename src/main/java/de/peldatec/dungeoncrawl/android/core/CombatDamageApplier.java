/*
 * Turns attack and trap damage into character changes, sound, overlay effects and game log
 * entries. Each public entry point does its steps in a fixed order. First it runs its damage
 * results through applyDamages with AttackSource.SIMULATION. Then it queues sound and overlay
 * animations on the hit sprite and logs the simulated results. Last it runs its damage results
 * through applyDamages again with AttackSource.REAL and ignores that pass's return value.
 * Animation timing scales with the game's duration multiplier through getAnimationDelay.
 */
package de.peldatec.dungeoncrawl.android.core;

import main.GameActivity;
import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Armor;
import de.peldatec.dungeoncrawl.android.meta.AttackSource;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.SpriteOverlayEffect;
import effects.LocationUtils;
import app.common.util.Point2;
import app.common.util.ServiceLocator;

import java.util.stream.Collectors;

import java.util.Collections;
import java.util.List;

/**
 * Applies and logs combat and trap damage.
 */
public final class CombatDamageApplier extends AndroidGameBase {

    /**
     * Source of the log writer, the tile-based sound volume and the duration multiplier used for
     * every delay here.
     */
    public final DungeonCrawlGame game;

    public CombatDamageApplier(DungeonCrawlGame dungeonCrawlGame) {
        this.game = dungeonCrawlGame;
    }

    public static void dispatchAttackDamageLog(CombatDamageApplier applier, CreatureSprite sprite, String string, DamageResult result) {
        applier.logAttackDamage(sprite, string, result);
    }

    public static boolean hasDamage(DamageResult result) {
        return isNotEmptyDamage(result);
    }

    public static boolean isCharacterOf(GameCharacter character, DamageResult result) {
        return isSameCharacter(character, result);
    }

    public static boolean shouldLogTrapDamage(CreatureSprite sprite, DamageResult result) {
        return isTrapTargetVisible(sprite, result);
    }

    public static boolean hasNoDamage(DamageResult result) {
        return hasNoVitalityChange(result);
    }

    public static DamageResult applyDamage(AttackSource source, DamageResult result) {
        return applyAttackSourceDamage(source, result);
    }

    public static void dispatchTrapDamageLog(CombatDamageApplier applier, TrapData trapData, CreatureSprite creatureSprite, DamageResult damageResult) {
        applier.logTrapDamage(trapData, creatureSprite, damageResult);
    }

    /**
     * Maps each result through DispatchFunction2 with the given source, keeps those
     * MultiPredicate(3) accepts and collects them into a new list. Results that fail the filter
     * drop out, so the returned list can be shorter than the input or empty.
     */
    public static List applyDamages(List results, AttackSource attackSource) {
        return (List)results.stream().map(new DispatchFunction2(attackSource, 0)).filter(new MultiPredicate(3)).collect(Collectors.toList());
    }

    private static boolean isSameCharacter(GameCharacter character, DamageResult result) {
        // Matching uses GameCharacter.equals, so its equality rules decide which results belong to
        // a character.
        return character.equals(result.victim);
    }

    private static boolean hasNoVitalityChange(DamageResult result) {
        return result.vitalityChange.isEmpty();
    }

    private void logAttackDamage(CreatureSprite sprite, String string, DamageResult result) {
        CreatureSprite creatureSprite = result.victim.getSprite();
        // The victim's sprite goes to the log only while it is visible; otherwise logDamage
        // receives null for it.
        CreatureSprite creatureSprite2 = creatureSprite.isVisible() ? creatureSprite : null;
        LogMessageWriter logMessageWriter = this.game.getGameLogEntryGenerator();
        String name;
        // Damage whose source is an Armor is logged under the localized spiked-armor name instead
        // of the attacker's name. Its extra text is cleared by setting string to null.
        if (!(result.source instanceof Armor)) {
            name = sprite.getNameForGameLog();
        } else {
            name = logMessageWriter.game.getL10NString(R.string.item_spikedArmor);
            string = null;
        }
        logMessageWriter.logDamage(name, creatureSprite2, result.vitalityChange, string);
    }

    private static DamageResult applyAttackSourceDamage(AttackSource source, DamageResult result) {
        // Returns a new DamageResult and leaves the given one as it is. Victim and source are
        // kept, and the vitality change is replaced by what the victim's apply returns for this
        // source.
        return new DamageResult(result.victim, result.victim.apply(result.vitalityChange, source), result.source);
    }

    private static boolean isNotEmptyDamage(DamageResult result) {
        // XOR with true is plain negation, so this is true exactly when the vitality change is not
        // empty.
        return result.vitalityChange.isEmpty() ^ true;
    }

    private static boolean isTrapTargetVisible(CreatureSprite sprite, DamageResult result) {
        // Trap damage to a hero is logged in every case; damage to any other creature only while
        // its sprite is visible.
        return sprite instanceof HeroSprite || sprite.isVisible();
    }

    private void logTrapDamage(TrapData trapData, CreatureSprite creatureSprite, DamageResult damageResult) {
        LogMessageWriter logMessageWriter = this.game.getGameLogEntryGenerator();
        TrapType trapType = trapData.getTrapType();
        // The trap type's name is resolved to a localized string with the "trap_" prefix through
        // the GameActivity held by the ServiceLocator.
        String string2 = ((GameActivity)ServiceLocator.instance.get(GameActivity.class)).getLocalizedString(trapType.name, "trap_");
        // Unlike attack logging, the creature sprite is passed without a visibility check and
        // without extra text.
        logMessageWriter.logDamage(string2, creatureSprite, damageResult.vitalityChange, null);
    }

    /**
     * Apply attack damage, do sound & image effects and write an entry to the game log
     */
    public final void applyAttackDamages(CreatureSprite creatureSprite, CreatureSprite creatureSprite2, List list, String string) {
        // Keeps only the results that CharacterPredicate in mode 1 matches against the target's
        // character; the full list is still used for the later damage passes.
        List list2 = (List)list.stream().filter(new CharacterPredicate(creatureSprite2.getCharacter(), 1)).collect(Collectors.toList());
        WeaponData weaponData = creatureSprite.getCharacter().getWeaponData();
        // A miss means no result for the target, or every one of them passes MultiPredicate(2).
        // For example, two results that both hit other victims leave list2 empty, so the attack
        // counts as a miss.
        boolean missed = list2.isEmpty() || list2.stream().allMatch(new MultiPredicate(2));
        // A miss shows a blast overlay for magic bolts and crossed swords for any other weapon; a
        // hit shows blood.
        String effectName = missed ? (WeaponData.WeaponType.MAGIC_BOLT == weaponData.getWeaponType() ? "blast" : "crossedswords") : "blood";
        WeaponData.WeaponType weaponType = weaponData.getWeaponType();
        SoundEffect soundEffect = missed ? weaponType.getMissSound() : weaponType.getDamageSound();
        EffectFactory effectFactory2 = EffectFactory.getInstance(this.game);
        // Volume follows the attacker's tile on a miss and the target's tile on a hit.
        float f = this.game.calculateVolumePercentForTileLocation(missed ? creatureSprite.getTileLocation() : creatureSprite2.getTileLocation());
        // Sound and overlay both start when the target's last DamageStart-tagged animation ends,
        // so they play after damage animations already queued.
        long l = creatureSprite2.determineEndOfLastAnimationWithTag("DamageStart");
        creatureSprite2.addAnimation(EffectFactory.createSoundAnimation(soundEffect, f, this.getAnimationDelay()).withStartDelay(l));
        effectFactory2.addFadingOverlayEffect(creatureSprite2, effectName, this.getAnimationDelay(), l);
        // The simulated results are handed, with the attacker and text, to DispatchingConsumer for
        // logging before the REAL pass below runs on the original list.
        applyDamages(list, AttackSource.SIMULATION).stream().forEach(new DispatchingConsumer(this, creatureSprite, string, 0));
        applyDamages(list, AttackSource.REAL);
    }

    /**
     * Applies the damage of a trap to a creature
     *
     * @param trapSprite the sprite at whose location the trap's visual effect is shown
     * @param creatureSprite the sprite for which the trap is triggered
     */
    public final void applyTrapDamage(GameSprite trapSprite, CreatureSprite creatureSprite, TrapData trapData) {
        // Damage strength comes from the trap type at the trap's level.
        Damage damage = trapData.getTrapType().getDamage(trapData.getTrapLevel());
        DamageResult damageResult = new DamageResult(creatureSprite.getCharacter(), damage);
        // The simulated pass gets its own DamageResult. A separate one with the same damage is
        // built for the REAL pass further down.
        List list = applyDamages(Collections.singletonList(damageResult), AttackSource.SIMULATION);
        EffectFactory effectFactory2 = EffectFactory.getInstance(this.game);
        float f = this.game.calculateVolumePercentForTileLocation(creatureSprite.getTileLocation());
        int n = this.getAnimationDelay();
        creatureSprite.addAnimation(EffectFactory.createSoundAnimation(SoundEffect.TRAP_DAMAGE, f, n));
        // This overlay starts at once with zero delay, unlike attack overlays, which wait for
        // earlier damage animations.
        effectFactory2.addFadingOverlayEffect(creatureSprite, "blood", this.getAnimationDelay(), 0L);
        // n is reused and now holds the trap type's effect type; 0 skips the extra visual effect
        // at the trap's location.
        n = trapData.getTrapType().effectType;
        if (n != 0) {
            // show the trap's visual effect at the trap's location
            DungeonCrawlGame dungeonCrawlGame = (DungeonCrawlGame)ServiceLocator.instance.services.get(DungeonCrawlGame.class);
            EffectFactory effectFactory = EffectFactory.getInstance(dungeonCrawlGame);
            Point2 location = trapSprite.getLocation();
            // Scales a base of 1500 by the multiplier over 1024. For example, a multiplier of 512
            // gives 512 * 1500 / 1024 = 750, and integer division drops any remainder.
            int duration = dungeonCrawlGame.getDurationMult1024() * 1500 / 1024;
            float startValue = LocationUtils.getStartValue(n);
            float endValue = LocationUtils.getEndValue(n);
            effectFactory.addFireballExplosion(location, LocationUtils.getEffectName(n), duration, startValue, endValue);
        }
        // Simulated results that CreaturePredicate in mode 4 accepts for this creature go, with
        // the trap data, to DispatchingConsumer for logging.
        list.stream().filter(new CreaturePredicate(4, creatureSprite)).forEach(new DispatchingConsumer(this, trapData, creatureSprite));
        DamageResult damageResult2 = new DamageResult(creatureSprite.getCharacter(), damage);
        applyDamages(Collections.singletonList(damageResult2), AttackSource.REAL);
        // After the REAL pass the trap is set to DISARMED, so this call leaves it disarmed.
        trapData.setDisarmState(DisarmState.DISARMED);
        creatureSprite.getCharacter().cancelStalking(creatureSprite.getCharacter());
    }

    public final int getAnimationDelay() {
        // Scales a base of 250 by the multiplier over 1024. A multiplier of 1024 gives 250 and
        // 2048 gives 500, with any remainder dropped.
        return this.game.getDurationMult1024() * 250 / 1024;
    }
}
