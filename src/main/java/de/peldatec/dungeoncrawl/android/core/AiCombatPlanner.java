package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import app.spell.AiAction;
import app.spell.AttackAction;
import app.spell.MoveAction;
import app.spell.MultiAction;
import app.common.util.Point2;

import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.List;

/**
 * Plans one combat turn for an AI-controlled sprite. The owning game supplies the map, the combat
 * handler and the movement handler.
 */
public abstract class AiCombatPlanner extends AndroidGameBase {

    public final DungeonCrawlGame game;

    public AiCombatPlanner(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Returns the first action that applies, in this fixed order: the required reload, a
     * repositioning move, an attack, an optional reload, then a move toward the target. Returns
     * null if none applies.
     */
    public final AiAction chooseAction(final AiControllableSprite sprite, final CreatureSprite target) {
        final GameCharacter monster = sprite.getCharacter();
        // check if the attack can be performed (weapon needs to be reloaded)
        if (monster.shouldReload()) {
            return new MultiAction(3, sprite);
        }

        MoveAction moveAction = null;

        if (monster.canMove()) {
            // check if the monster would benefit from changing its position
            final CombatHandler combatHandler = this.game.getCombatHandler();
            final GameCharacter hero = target.getCharacter();
            // Repositioning is only considered when the monster has a positive attack rating
            // against the hero.
            if (combatHandler.getAttackRating(monster, hero) > 0) {
                final Point2 spriteLocation = sprite.getTileLocation();
                // only do this if no other nearby creature attacks the target
                final boolean isTargetOnlyAttacker = game.getOrLoadMap().getGameSprites().stream().
                        filter(isNotSame(sprite)).
                        filter(CreatureSprite.class::isInstance).
                        map(CreatureSprite.class::cast).
                        filter(isNearby(spriteLocation)).
                        filter(isAttackedByCreature(target)).
                        collect(Collectors.toList()).isEmpty();
                // determine the creatures attacking the monster, the target included
                final List<CreatureSprite> allAttackers = Stream.concat(Stream.of(target), game.getOrLoadMap().getGameSprites().stream()).
                        filter(CreatureSprite.class::isInstance).
                        map(CreatureSprite.class::cast).
                        filter(isAttackedByCreature((CreatureSprite) sprite)).
                        collect(Collectors.toList());
                // Moving is limited to one-on-one fights: no other creature near this monster may
                // be attacking the target, and at most one creature may be attacking this monster.
                if (isTargetOnlyAttacker && allAttackers.size() <= 1) {
                    // determine a reference value for how likely we are to hit the hero
                    final int referenceHitProbability = combatHandler.getHitProbability(monster, monster.getSprite().getTileLocation(), monster.getWeapon(), hero);
                    // check if there is a better position to attack from
                    final DungeonCrawlTileMap map = game.getOrLoadMap();
                    final TileGraph graph = map.getGraph();
                    // findAny takes the first surrounding field that passes every filter, not the
                    // one with the highest hit chance. The order of the surrounding fields
                    // therefore decides which of several candidates is chosen.
                    final Point2 newTileLocation = map.getShuffledFieldsAround(spriteLocation).stream().
                            filter(this.isTileFree(sprite)).
                            filter(this.isWithinAttackRange(target, sprite)).
                            filter(this.improvesHitProbability(combatHandler, monster, hero, referenceHitProbability)).
                            filter(this.isTileReachable(graph, sprite)).
                            filter(this.canSeeTarget((CreatureSprite) sprite, target)).findAny().orElse(null);
                    if (newTileLocation != null) {
                        moveAction = new MoveAction(sprite, newTileLocation, MovementType.WALK).validated();
                    }
                }
            }
        }

        // A null moveAction falls through to the attack, reload and approach checks below.
        if (moveAction != null) {
            // re-position your units
            return moveAction;
        }
        if (sprite.canAttack(target)) {
            // attack the hero if you can
            return new AttackAction(sprite, target);
        }
        if (monster.canReload()) {
            // reload if you can
            return new MultiAction(3, sprite);
        }
        if (!target.isActive()) {
            // move towards the hero
            return this.game.getMovementHandler().findApproachAction(sprite, target);
        }

        // No action for this turn, so callers must handle null.
        return null;
    }

    /**
     * Check if a tile is free
     *
     * @param sprite object that would move into the tile
     * @return true if the tile is free, false otherwise
     */
    private Predicate<Point2> isTileFree(final AiControllableSprite sprite) {
        return tile -> this.game.getOrLoadMap().isFreePosition(tile);
    }

    /**
     * Check if a position can be reached by a sprite
     *
     * @param graph  tile graph
     * @param sprite sprite which needs to reach a new location
     * @return true if the sprite can reach the tile, false otherwise
     */
    private Predicate<Point2> isTileReachable(final TileGraph graph, final AiControllableSprite sprite) {
        return tile -> graph.isConnected(sprite.getTileLocation(), tile);
    }

    /**
     * We need to be able to hit the hero better than from the current position
     *
     * @param combatHandler           the game's CombatHandler
     * @param monster                 our current monster
     * @param hero                    the hero
     * @param referenceHitProbability the reference value determined for the current position
     * @return true if the tile is good as a new position to attack the hero
     */
    private Predicate<Point2> improvesHitProbability(final CombatHandler combatHandler, final GameCharacter monster,
                                                     final GameCharacter hero, final int referenceHitProbability) {
        // Strictly greater, so a tile with an equal hit chance is not worth a move.
        return tile -> combatHandler.getHitProbability(monster, tile, monster.getWeapon(), hero) > referenceHitProbability;
    }

    /**
     * Make sure we can see the hero from the new position
     *
     * @param sprite our current monster
     * @param target hero sprite
     * @return true if we can see the hero from the given location
     */
    private Predicate<Point2> canSeeTarget(final CreatureSprite sprite, final CreatureSprite target) {
        return tile -> sprite.canSeeFrom(tile, target.getTileLocation());
    }

    /**
     * Check if the monster can attack a target from a certain position
     *
     * @param target   the sprite to attack
     * @param attacker monster sprite
     * @return true if the target is within the attacker's weapon range from the given tile
     */
    private Predicate<Point2> isWithinAttackRange(final CreatureSprite target, final AiControllableSprite attacker) {
        // Inclusive comparison: a tile exactly at the weapon's attack range still qualifies.
        return tile -> tile.distanceTo(target.getTileLocation()) <= attacker.getCharacter().getWeaponData().getAttackRange();
    }

    private static Predicate<CreatureSprite> isAttackedByCreature(final CreatureSprite sprite) {
        // Serves two checks: creatures attacking the target, and creatures attacking this monster.
        return other -> other.isAttacking(sprite);
    }

    private static Predicate<CreatureSprite> isNearby(final Point2 spriteLocation) {
        // Strictly below 3 tiles, so a creature exactly 3 tiles away is not counted as nearby.
        return other -> other.getTileLocation().distanceTo(spriteLocation) < 3.0d;
    }

    private static Predicate<GameSprite> isNotSame(final AiControllableSprite sprite) {
        // Compared with equals, so the monster never counts itself as another attacker of the
        // target.
        return other -> !sprite.equals(other);
    }

}
