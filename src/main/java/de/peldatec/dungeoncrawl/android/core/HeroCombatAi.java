/*
 * Makes spell-based combat choices for a hero on top of HeroCombatPlanner. Each override returns a
 * SpellCastAction, returns null when it has nothing to offer, or defers to the planner. The
 * defensive step keeps Bless on the hero and then tries Calm on a monster attacking the hero. The
 * preferred step heals with Cure Wounds when hit points left after the round fall below half. At
 * range it casts Repel Undead on an undead first-seen enemy within reach. The fallback heals below
 * 90 percent if mana allows. The chance methods derive values from the Bless skill and from nearby
 * enemies.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.BlessEffect;
import de.peldatec.dungeoncrawl.android.effect.CalmEffect;
import de.peldatec.dungeoncrawl.android.effect.RepelUndeadEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;

import app.spell.AiAction;
import app.spell.SpellCastAction;
import app.common.util.Point2;


public final class HeroCombatAi extends HeroCombatPlanner {
    public static boolean isNear(Point2 point2, MonsterSprite monsterSprite) {
        return isWithinTwoTiles(point2, monsterSprite);
    }

    public static boolean isRanged(MonsterSprite monsterSprite) {
        return isRangedAttacker(monsterSprite);
    }

    /**
     * The comparison is strict, so a monster at a distance of exactly 2.0 does not count as near.
     */
    private static boolean isWithinTwoTiles(Point2 point2, MonsterSprite monsterSprite) {
        return monsterSprite.getTileLocation().distanceTo(point2) < 2.0;
    }

    private static boolean isDifferentSprite(MonsterSprite monsterSprite, MonsterSprite monsterSprite2) {
        return !monsterSprite2.equals(monsterSprite);
    }

    private static boolean isRangedAttacker(MonsterSprite monsterSprite) {
        return monsterSprite.getCharacter().isRangedAttacker();
    }

    private static boolean isNotStunnedSprite(MonsterSprite monsterSprite) {
        return !monsterSprite.getCharacter().isStunned();
    }

    private static boolean isNotCalmedSprite(MonsterSprite monsterSprite) {
        return !monsterSprite.getCharacter().hasEffectOfType(CalmEffect.class);
    }

    /**
     * Uses no state of this instance and just forwards to the planner's static monster lore check.
     */
    private boolean isAllowedCalmTargetFor(PlayerCharacter playerCharacter, MonsterSprite monsterSprite) {
        return HeroCombatPlanner.monsterLoreCheck(playerCharacter, monsterSprite);
    }

    private static boolean isUndeadSprite(MonsterSprite monsterSprite) {
        return monsterSprite.getCharacter().getMonsterType() == MonsterData.MonsterType.UNDEAD;
    }

    /**
     * Takes the AI explicitly, so code holding only a static reference can still reach the
     * instance check.
     */
    public static boolean isAllowedCalmTarget(HeroCombatAi heroCombatAi, PlayerCharacter playerCharacter,
            MonsterSprite monsterSprite) {
        return heroCombatAi.isAllowedCalmTargetFor(playerCharacter, monsterSprite);
    }

    public static boolean isNotCalmed(MonsterSprite monsterSprite) {
        return isNotCalmedSprite(monsterSprite);
    }

    public static boolean isUndead(MonsterSprite monsterSprite) {
        return isUndeadSprite(monsterSprite);
    }

    public static boolean isOtherThan(MonsterSprite monsterSprite, MonsterSprite monsterSprite2) {
        return isDifferentSprite(monsterSprite, monsterSprite2);
    }

    public static boolean isNotStunned(MonsterSprite monsterSprite) {
        return isNotStunnedSprite(monsterSprite);
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final AiAction tryDefensiveAction(HeroSprite heroSprite) {
        // The cast requires the hero's character to be a PlayerCharacter.
        PlayerCharacter playerCharacter = (PlayerCharacter) heroSprite.getCharacter();
        // Bless targets the hero itself and is tried only while no Bless effect is present. If it
        // is not possible, control falls through to the Calm attempt.
        if (playerCharacter.getEffectOfType(BlessEffect.class) == null) {
            SpellCastAction blessAction = SpellCastAction.create(heroSprite, Spell.forName("Bless"), heroSprite);
            if (blessAction.isPossible()) {
                return blessAction;
            }
        }
        HeroEnemyDetector heroCombatAiContext = heroSprite.getHeroCombatAiContext();
        if (playerCharacter.canAttack() && heroCombatAiContext.getFirstSeenEnemy() != null) {
            MonsterSprite firstSeenEnemy = heroCombatAiContext.getFirstSeenEnemy();
            // The candidates are the monsters attacking the hero, narrowed by a filter built from
            // the first-seen enemy, three numbered predicates and a predicate bound to this AI and
            // the character. findAny gives no fixed choice when several monsters qualify, and an
            // empty result becomes null.
            MonsterSprite monsterSprite = (MonsterSprite) heroCombatAiContext.getEnemiesAttackingHero().stream()
                    .filter(new MonsterFilterPredicate(firstSeenEnemy, 0)).filter(new MultiPredicate(26))
                    .filter(new MultiPredicate(27)).filter(new MultiPredicate(28))
                    .filter(new SwitchPredicate(2, this, playerCharacter)).findAny().orElse(null);
            // Calm is cast on the selected monster, not on the hero, and is returned only if
            // isPossible.
            if (monsterSprite != null && heroSprite.getCharacter().canAttack()) {
                SpellCastAction calmAction = SpellCastAction.create(heroSprite, Spell.forName("Calm"), monsterSprite);
                if (calmAction.isPossible()) {
                    return calmAction;
                }
            }
        }
        return null;
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final AiAction tryPreferredCombatAction(HeroSprite heroSprite) {
        AiAction aiAction;
        PlayerCharacter playerCharacter = (PlayerCharacter) heroSprite.getCharacter();
        Spell spell = Spell.forName("Cure Wounds");
        // Example: 0.4 of the hit points projected for the end of the round triggers a Cure Wounds
        // cast on the hero itself, while exactly 0.5 does not.
        if (playerCharacter.getRemainingHitsPercentageAfterEndOfRound() < 0.5f) {
            SpellCastAction cureAction = SpellCastAction.create(heroSprite, spell, heroSprite);
            if (cureAction.isPossible()) {
                aiAction = cureAction;
                return aiAction;
            }
        }
        // Null means no heal was needed or the cast was not possible.
        aiAction = null;
        return aiAction;
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final AiAction tryAttackAtRange(HeroSprite heroSprite) {
        HeroEnemyDetector heroCombatAiContext = heroSprite.getHeroCombatAiContext();
        MonsterSprite firstSeenEnemy = heroCombatAiContext.getFirstSeenEnemy();
        // A first-seen enemy must be set, because its character is read directly.
        MonsterCharacter character = firstSeenEnemy.getCharacter();
        // Skipped in three cases: the hero fails the lore check on the enemy, the enemy is not
        // undead, or it already carries a RepelUndeadEffect.
        if (!HeroCombatPlanner.monsterLoreCheck(heroSprite.getCharacter(), firstSeenEnemy) || character.getMonsterType() != MonsterData.MonsterType.UNDEAD || character.hasEffectOfType(RepelUndeadEffect.class)) {
            return null;
        }
        // The spell is cast with the hero as target, yet the range test below uses the distance to
        // the enemy.
        SpellCastAction repelAction = SpellCastAction.create(heroSprite, Spell.forName("Repel Undead"), heroSprite);
        if (repelAction.isPossible()) {
            double distanceTo = heroSprite.getTileLocation().distanceTo(firstSeenEnemy.getTileLocation());
            // only cast if the enemy is within the spell's range
            if (repelAction.getRange(repelAction.getLevel()) >= distanceTo) {
                return repelAction;
            }
        }
        return null;
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final AiAction determineFallbackAction(HeroSprite heroSprite) {
        PlayerCharacter playerCharacter = (PlayerCharacter) heroSprite.getCharacter();
        Spell spell = Spell.forName("Cure Wounds");
        // Example: at 0.7 with mana at or above the spell's minimum, a Cure Wounds cast on the
        // hero is returned; at 0.9 or more, or with too little mana, the planner decides.
        if (playerCharacter.getRemainingHitsPercentageAfterEndOfRound() >= 0.9f || playerCharacter.getRemainingMana() < spell.getMinMana()) {
            return super.determineFallbackAction(heroSprite);
        }
        return SpellCastAction.create(heroSprite, spell, heroSprite);
    }

    public HeroCombatAi(DungeonCrawlGame dungeonCrawlGame) {
        super(dungeonCrawlGame);
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final double getAttackChance(HeroSprite heroSprite) {
        // The chance comes from levelBonusFor applied to the hero's skill bonus for Bless.
        return HeroCombatPlanner.levelBonusFor(heroSprite.getCharacter().getSkillBonusFor(Spell.forName("Bless")));
    }

    @Override // de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner
    public final double getSpecialChance(HeroSprite heroSprite) {
        Point2 tileLocation = heroSprite.getTileLocation();
        // Counts the detected enemies that pass both filters, one built from the hero's tile, and
        // multiplies by 0.16, capped at 0.5. Three enemies give 0.48; four would give 0.64 and are
        // capped to 0.5.
        return Math.min(0.5d, heroSprite.getHeroCombatAiContext().getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().filter(new MultiPredicate(29)).filter(new MonsterPredicate(tileLocation, 4)).count() * 0.16);
    }
}
