/*
 * Chooses spell actions for a hero run by the mage combat AI. tryAttack first tries an area
 * Poisonous Blast that must catch at least three seen enemies. Failing that, it gathers possible
 * Cold Bolt and Pain casts and picks one at random. tryDefensiveAction keeps Magic Shield up, and
 * the remaining overrides derive attack chance and special reach from the Magic Shield and Cold
 * Bolt skill bonuses. Both try methods return null when no action applies.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.spell.AiAction;
import app.spell.SpellCastAction;
import app.common.util.Point2;

import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.MagicShieldEffect;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class MageCombatAi extends HeroCombatPlanner {

    /**
     * Returns the squared distance, not the true one. It is only used to rank monsters by
     * nearness, where squaring keeps the same order: distances 2 and 3 become 4 and 9.
     */
    private static double distanceToTile(final Point2 currentLocation, final MonsterSprite monster) {
        return squaredDistanceToMonster(currentLocation, monster);
    }

    private static double squaredDistanceToMonster(final Point2 currentLocation, final MonsterSprite monster) {
        return monster.getTileLocation().squaredDistanceTo(currentLocation);
    }

    /**
     * Static form of the monster lore check, used as a stream filter predicate in tryAttack.
     */
    public static boolean canAttackMonster(final MageCombatAi owner, final PlayerCharacter me, final MonsterSprite monster) {
        return owner.monsterLoreCheckFor(me, monster);
    }

    private boolean monsterLoreCheckFor(final PlayerCharacter me, final MonsterSprite monster) {
        return monsterLoreCheck(me, monster);
    }

    public MageCombatAi(final DungeonCrawlGame game) {
        super(game);
    }

    @Override
    public final AiAction tryAttack(final HeroSprite heroSprite) {
        AiAction action = null;

        final PlayerCharacter me = heroSprite.getCharacter();
        final Point2 myLocation = heroSprite.getTileLocation();
        final HeroEnemyDetector heroEnemyDetector = heroSprite.getHeroCombatAiContext();
        final GameSprite enemy = heroEnemyDetector.getFirstSeenEnemy();

        // No attack is planned when no enemy has been seen or the character cannot attack, and the
        // method then returns null.
        if (enemy != null && me.canAttack()) {
            // try to cast Poisonous Blast, aimed one tile behind the enemy unless that is a wall, if it hits 3 or more seen enemies
            Point2 enemyLocation = enemy.getTileLocation();
            final DungeonMap mapDefinition = game.getMap().getMapDefinition();
            final Direction heroToEnemy = Direction.fromOffset(enemyLocation.x - myLocation.x, enemyLocation.y - myLocation.y);

            // Shifts the blast centre one tile further along the hero-to-enemy direction, so a
            // hero at (2,2) and an enemy at (3,2) give the target (4,2). The shift is skipped when
            // that tile is a wall or the offset maps to no direction.
            if (heroToEnemy != null && mapDefinition.getTile(enemyLocation.plus(heroToEnemy.offset)) != TileType.WALL) {
                enemyLocation = enemyLocation.translate(heroToEnemy.offset.x, heroToEnemy.offset.y);
            }

            final Spell poisonousBlast = Spell.forName("Poisonous Blast");
            SpellCastAction poisonousBlastCast = SpellCastAction.create(heroSprite, poisonousBlast, enemyLocation);

            if (poisonousBlastCast.isPossible()) {
                // Keeps only valid targets, then counts how many of the hero's seen enemies are
                // among them. Three or more make the blast the chosen action.
                final Set<GameSprite> targets = poisonousBlastCast.getTargets().stream().filter(poisonousBlastCast::isValidTarget).collect(Collectors.toSet());
                final long newEnemiesCount =
                        heroSprite.determineDetectedEnemySpritesOrderedByDistanceAndCover(MonsterData.AiType.ENEMY, VisibilityState.SEEN).stream().filter(targets::contains).count();

                if (newEnemiesCount >= 3) {
                    action = poisonousBlastCast;
                }
            }

            if (null == action) {
                final List<AiAction> attackActions = new ArrayList<>();
                final Spell coldBolt = Spell.forName("Cold Bolt");
                final double attackRange = myLocation.distanceTo(enemy.getTileLocation());

                // Cold Bolt is considered when the enemy is beyond weapon range or the Cold Bolt
                // skill bonus beats the attack bonus. It is added only with a skill bonus of zero
                // or more and a possible cast.
                if (me.getWeapon().getWeaponData().getRange() < attackRange || me.getAttackBonus() < me.getSkillBonusFor(coldBolt)) {
                    // try to cast Cold Bolt if the enemy is out of the weapon's range or our cold bolt skill is higher
                    final SpellCastAction coldBoltAction = SpellCastAction.create(heroSprite, coldBolt, enemy);
                    if (me.getSkillBonusFor(coldBolt) >= 0 && coldBoltAction.isPossible()) {
                        attackActions.add(coldBoltAction);
                    }
                }

                // Picks the nearest attacking monster that passes the lore check, or null when
                // none does.
                final MonsterSprite attackingMonster = heroEnemyDetector.getEnemiesAttackingHero().stream().filter(m -> canAttackMonster(this, me, m)).
                        min(Comparator.comparingDouble(m -> distanceToTile(myLocation, m))).orElse(null);

                if (attackingMonster != null && monsterLoreCheck(me, attackingMonster)) {
                    // try to cast Pain on the nearest attacking monster that passes the monster lore check
                    final SpellCastAction painCast = SpellCastAction.create(heroSprite, Spell.forName("Pain"), attackingMonster);
                    if (painCast.isPossible()) {
                        attackActions.add(painCast);
                    }
                }

                // if we have possible attacks then choose one by random
                if (!attackActions.isEmpty()) {
                    // Math.random is below 1, so the index lies in 0 to size-1. With two
                    // candidates, 0.7 gives 1.4, which truncates to index 1.
                    action = attackActions.get((int) (Math.random() * attackActions.size()));
                }
            }
        }

        return action;
    }

    @Override
    public final AiAction tryDefensiveAction(final HeroSprite heroSprite) {
        AiAction action = null;

        // check if magic shield is already on, otherwise cast it
        if (!((PlayerCharacter) heroSprite.getCharacter()).hasEffectOfType(MagicShieldEffect.class)) {
            SpellCastAction magicShieldCast = SpellCastAction.create(heroSprite, Spell.forName("Magic Shield"), heroSprite);

            if (magicShieldCast.isPossible()) {
                action = magicShieldCast;
            }
        }

        return action;
    }

    @Override
    public final double getAttackChance(final HeroSprite attacker) {
        // attack chance depends on the skill bonus for Magic Shield
        return levelBonusFor(attacker.getCharacter().getSkillBonusFor(Spell.forName("Magic Shield")));
    }

    @Override
    public final boolean hasSpecialReach(final HeroSprite heroSprite) {
        // mages have special reach if their "Cold Bolt" skill is higher than their attack bonus
        final PlayerCharacter me = heroSprite.getCharacter();

        // The comparison is strictly greater, so equal bonuses give no special reach.
        return me.getSkillBonusFor(Spell.forName("Cold Bolt")) > me.getAttackBonus();
    }
}
