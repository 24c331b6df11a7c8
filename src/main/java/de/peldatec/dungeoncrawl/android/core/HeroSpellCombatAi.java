package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.DecoyEffect;
import de.peldatec.dungeoncrawl.android.effect.MarkPreyEffect;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.common.util.Point2;
import app.spell.AiAction;
import app.spell.SpellCastAction;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

/**
 * Combat AI of the hero using the Mark Prey and Decoy spells.
 */
public final class HeroSpellCombatAi extends HeroCombatPlanner {

    public HeroSpellCombatAi(DungeonCrawlGame game) {
        super(game);
    }

    @Override
    public final AiAction tryDefensiveAction(HeroSprite hero) {
        // Mark Prey is only attempted when the hero can attack and the target does not already
        // carry it, so the spell is not cast twice on one monster.
        final AiControllableSprite enemy = hero.getHeroCombatAiContext().getFirstSeenEnemy();

        // try to mark the target as prey
        if (enemy != null && hero.getCharacter().canAttack() && !((MonsterCharacter) enemy.getCharacter()).hasEffectOfType(MarkPreyEffect.class)) {
            SpellCastAction markPrey = SpellCastAction.create(hero,
                    Spell.forName("Mark Prey"),
                    enemy);

            if (markPrey.isPossible()) {
                return markPrey;
            }

            // we have no other defensive option
        }

        return null;
    }

    @Override
    public final AiAction tryAttackAtRange(HeroSprite hero) {
        final MonsterSprite enemy = hero.getHeroCombatAiContext().getFirstSeenEnemy();
        final PlayerCharacter character = hero.getCharacter();

        // skip targets already affected by a decoy and life sensing targets that pass the lore check
        if (enemy != null && !((MonsterCharacter) enemy.getCharacter()).hasEffectOfType(DecoyEffect.class) &&
                (!((MonsterCharacter) enemy.getCharacter()).getSpecialAbilities().contains(SpecialAbility.LIFE_SENSING) || !monsterLoreCheck(character, enemy))) {

            // check if we should send a decoy
            final Map<Point2, Float> viewArea = hero.determineVisibleFields();
            final DungeonCrawlTileMap map = ((DungeonCrawlGame) this.gameWrapper.host).getOrLoadMap();
            // Counts visible non-enemy monsters, which this method treats as existing decoys; the
            // cast to MonsterSprite holds because firstSpriteAt returns only MonsterSprite
            // instances or null.
            final long numDecoys =
                    viewArea.keySet().stream()
                            .map(location -> firstSpriteAt(map, location))
                            .filter(Objects::nonNull)
                            .map(sprite -> (MonsterSprite) sprite)
                            .filter(HeroSpellCombatAi::isNonEnemyMonster)
                            .count();

            // At most two decoys: with two or more already in view no further one is sent.
            if (numDecoys < 2) {
                // pick the field around the monster with the largest distance to the hero
                final DungeonCrawlTileMap tileMap = ((DungeonCrawlGame) this.gameWrapper.host).getOrLoadMap();
                final Point2 heroTileLocation = hero.getTileLocation();
                // Only empty fields qualify; squared distance orders the fields the same way as
                // true distance. Ties go to whichever field comes first in the shuffled order.
                final Point2 target = tileMap.getShuffledFieldsAround(enemy.getTileLocation()).stream()
                        .filter(location -> tileMap.getGameSpritesAt(location).isEmpty())
                        .max(Comparator.comparingDouble(location -> HeroSpellCombatAi.squaredDistanceBetween(heroTileLocation, location)))
                        .orElse(null);

                if (target != null) {
                    SpellCastAction castDecoyAt =
                            SpellCastAction.create(hero,
                                    Spell.forName("Decoy"),
                                    target);

                    // only cast if the spell reaches at least as far as the distance between decoy and monster
                    if (monsterLoreCheck(character, enemy) && castDecoyAt.isPossible()) {
                        final double distanceToEnemy = target.distanceTo(enemy.getTileLocation());

                        // The decoy is cast only if its range reaches at least as far as the decoy
                        // field lies from the monster.
                        if (castDecoyAt.rangeTo(castDecoyAt.getTargetLocation()) >= distanceToEnemy) {
                            return castDecoyAt;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final double getAttackChance(HeroSprite hero) {
        final Spell markPreySpell = Spell.forName("Mark Prey");

        // The chance depends only on the hero's skill bonus for Mark Prey.
        return levelBonusFor(hero.getCharacter().getSkillBonusFor(markPreySpell));
    }

    @Override
    public final double getSpecialChance(HeroSprite hero) {
        final Spell decoySpell = Spell.forName("Decoy");

        // The chance depends only on the hero's skill bonus for Decoy.
        return levelBonusFor(hero.getCharacter().getSkillBonusFor(decoySpell));
    }

    /**
     * Compute the squared distance between two points
     *
     * @param point1    point 1
     * @param point2    point 2
     * @return  squared distance
     */
    private static double squaredDistanceBetween(final Point2 point1, final Point2 point2) {
        return point2.squaredDistanceTo(point1);
    }

    /**
     * Check if a sprite is a monster sprite
     *
     * @param sprite    sprite to check
     * @return  returns true if it is a monster sprite
     */
    private static boolean isMonsterSprite(final GameSprite sprite) {
        return sprite instanceof MonsterSprite;
    }

    /**
     * Find a monster sprite at a given field
     *
     * @param map   map to check
     * @param p     point at which to search for game sprites
     * @return  may return a monster sprite if one is found, otherwise returns null
     */
    private static GameSprite firstSpriteAt(final DungeonCrawlTileMap map, final Point2 p) {
        return (GameSprite) map.getGameSpritesAt(p).stream().filter(HeroSpellCombatAi::isMonsterSprite).findAny().orElse(null);
    }

    /**
     * Check if a monster sprite is a non-enemy monster
     *
     * @param monster   monster sprite to check
     * @return  return true if it is not an enemy monster
     */
    private static boolean isNonEnemyMonster(final MonsterSprite monster) {
        return monster != null && monster.getCharacter().getMonsterData().getAiType() != MonsterData.AiType.ENEMY;
    }

}
