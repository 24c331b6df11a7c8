/*
 * Plans a wizard hero's combat turn with spells, overriding the HeroCombatPlanner hooks for
 * attacking, defending, rating attack chance and reach. tryAttack prefers a Fireball aimed past
 * the first seen enemy when it would catch at least three seen enemies. Failing that it tries
 * Magic Missile, and otherwise returns null without a weapon attack. tryDefensiveAction puts up
 * Mystical Armor first and then tries Slow on a melee attacker. getAttackChance and
 * hasSpecialReach read the hero's skill bonuses for these spells.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.MysticalArmorEffect;
import de.peldatec.dungeoncrawl.android.effect.SlowEffect;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;

import app.common.util.Point2;
import app.spell.AiAction;
import app.spell.SpellCastAction;

import java.util.stream.Collectors;

import java.util.Set;

/**
 * Combat AI for wizard heroes
 *
 */
public final class WizardCombatAi extends HeroCombatPlanner {

    public WizardCombatAi(DungeonCrawlGame game) {
        super(game);
    }

    @Override
    public AiAction tryAttack(final HeroSprite heroSprite) {
        final PlayerCharacter hero = heroSprite.getCharacter();
        final Point2 heroLocation = heroSprite.getTileLocation();
        final MonsterSprite monsterSprite = heroSprite.getHeroCombatAiContext().getFirstSeenEnemy();
        final Point2 monsterLocation = monsterSprite.getTileLocation();
        final Point2 targetLocation;
        // When this direction is null, the fireball is aimed at the monster's own tile.
        final Direction direction = Direction.fromOffset(monsterLocation.x - heroLocation.x, monsterLocation.y - heroLocation.y);
        final DungeonCrawlTileMap tileMap = game.getMap();
        final DungeonMap map = tileMap.getMapDefinition();

        // aim at the tile behind the monster unless that tile is a wall
        if (direction != null && map.getTile(monsterLocation.plus(direction.offset)) != TileType.WALL) {
            targetLocation = monsterLocation.plus(direction.offset);
        } else {
            targetLocation = monsterLocation;
        }

        // try casting fireball
        final SpellCastAction fireball = SpellCastAction.create(heroSprite, Spell.forName("Fireball"), targetLocation);

        if (fireball.isPossible()) {
            // The targets are first narrowed with SpriteTestPredicate in mode 0, then collected
            // into a set for membership tests.
            final Set<?> areaOfEffect = fireball.getTargets().stream().filter(new SpriteTestPredicate(fireball, 0)).collect(Collectors.toSet());

            // Only seen enemies inside that set are counted, and fewer than three skips the
            // fireball. For example, two seen enemies in the blast give a count of 2, so Magic
            // Missile is tried next.
            if (heroSprite.determineDetectedEnemySpritesOrderedByDistanceAndCover(MonsterData.AiType.ENEMY, VisibilityState.SEEN).stream().filter(areaOfEffect::contains).count() >= 3) {
                return fireball;
            }
        }

        // try casting magic missile
        final Spell magicMissile = Spell.forName("Magic Missile");
        final double distance = heroLocation.distanceTo(monsterSprite.getTileLocation());

        // if we can't reach the monster with our weapon
        // or if we are more skilled in Magic Missile
        if (hero.getWeapon().getWeaponData().getRange() < distance || hero.getAttackBonus() < hero.getSkillBonusFor(magicMissile)) {
            final SpellCastAction magicMissileAction = SpellCastAction.create(heroSprite, magicMissile, monsterSprite);

            // A skill bonus of 0 is enough, so only a negative bonus or an impossible cast blocks
            // the missile.
            if (hero.getSkillBonusFor(magicMissile) >= 0 && magicMissileAction.isPossible()) {
                return magicMissileAction;
            }
        }

        // nothing found
        return null;
    }

    @Override
    public AiAction tryDefensiveAction(final HeroSprite heroSprite) {
        final PlayerCharacter hero = heroSprite.getCharacter();
        // try casting mystical armor
        if (!hero.hasEffectOfType(MysticalArmorEffect.class)) {
            final SpellCastAction mysticalArmor = SpellCastAction.create(heroSprite, Spell.forName("Mystical Armor"), heroSprite);

            if (mysticalArmor.isPossible()) {
                return mysticalArmor;
            }
        }

        // try casting slow
        final HeroEnemyDetector context = heroSprite.getHeroCombatAiContext();

        // Slow is only considered while the hero can attack and sees at least one enemy, though
        // the candidate is drawn from the enemies attacking the hero.
        if (hero.canAttack() && context.getFirstSeenEnemy() != null) {
            // Takes any attacker in melee range that is not stunned, not already slowed and passes
            // monsterLoreCheck. findAny gives no order among several matches.
            final MonsterSprite monsterSprite = context.getEnemiesAttackingHero().stream()
                    .filter(monster -> monster.isInMeleeRangeOf(heroSprite))
                    .filter(monster -> !monster.getCharacter().isStunned())
                    .filter(monster -> !((MonsterCharacter) monster.getCharacter()).hasEffectOfType(SlowEffect.class))
                    .filter(monster -> monsterLoreCheck(hero, monster))
                    .findAny().orElse(null);

            if (monsterSprite != null && monsterLoreCheck(hero, monsterSprite)) {
                final SpellCastAction slow = SpellCastAction.create(heroSprite, Spell.forName("Slow"), monsterSprite);

                if (slow.isPossible()) {
                    return slow;
                }
            }
        }

        // Returns null when the armor is active or impossible and no Slow target or cast is
        // available.
        return null;
    }

    /**
     * Determine the bonus derived from the average skill in mystical armor and slow
     *
     * @param heroSprite the hero in question
     * @return level bonus for the average spell skill
     */
    @Override
    public double getAttackChance(final HeroSprite heroSprite) {
        final Spell mysticalArmor = Spell.forName("Mystical Armor");
        final int mysticalArmorLevel = heroSprite.getCharacter().getSkillBonusFor(mysticalArmor);
        final Spell slow = Spell.forName("Slow");
        final int slowLevel = heroSprite.getCharacter().getSkillBonusFor(slow);

        // Integer division truncates the average, so Slow 7 and Mystical Armor 4 give 11 / 2 = 5.
        return levelBonusFor((slowLevel + mysticalArmorLevel) / 2);
    }

    @Override
    public boolean hasSpecialReach(final HeroSprite heroSprite) {
        final PlayerCharacter hero = heroSprite.getCharacter();
        final Spell magicMissile = Spell.forName("Magic Missile");

        // Uses the same strict comparison as tryAttack's skill check, so equal bonuses report no
        // special reach.
        return hero.getSkillBonusFor(magicMissile) > hero.getAttackBonus();
    }
}
