/*
 * Plans movement for AI-controlled sprites and the hero on the current tile map, and switches the
 * hero between levels. determineAction is the centre: it first tries a greedy line-of-sight walk
 * built from findNextStep, then bounded pathfinder searches through findPath on subgraphs weighted
 * by a cost rule, and turns the next field of the result into a move, door, trap or combat action.
 * findApproachAction and findSideStepAction build on the same searches to close in on or back away
 * from a target. moveToLevel performs the ordered level switch used by descending, reviving and
 * the teleporter choice. All state lives in the game object, and each search asks the current map
 * for a fresh Pathfinder.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.os.Bundle;

import app.analytics.AnalyticsLogger;
import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.SizeCostRule;
import de.peldatec.dungeoncrawl.android.map.SpriteCostRule;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.BodySize;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.AiMode;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import location.LocationUtils;

import app.dialog.DialogHelper;

import pathfinding.Node;
import pathfinding.Pathfinder;

import app.common.util.Point2;
import app.common.util.RadiusFilter;

import main.GameActivity;

import app.spell.AiAction;
import app.spell.AutoPlayAction;
import app.spell.DisarmTrapAction;
import app.spell.DoorInteractionAction;
import app.spell.MoveAction;
import app.spell.MoveResult;
import app.spell.OpenDoorAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Stateless apart from the game reference, so one planner can serve every sprite; every instance
 * method reads map, level and hero through the game at call time.
 */
public final class AiPathPlanner extends AndroidGameBase {
    public final DungeonCrawlGame game;

    public AiPathPlanner(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Is the action a move over stairs, so that the hero is about to use stairs anyway?
     */
    public static boolean isStairsMove(final AiAction action) {
        // A MoveAction whose movement type is STAIRS; any other action type yields false.
        return action instanceof MoveAction && ((MoveAction) action).movementType == MovementType.STAIRS;
    }

    /**
     * Is the action a move by teleporter, so that the hero is about to teleport anyway?
     */
    public static boolean isTeleportMove(final AiAction action) {
        return action instanceof MoveAction && ((MoveAction) action).movementType == MovementType.TELEPORT;
    }

    /**
     * Name of a level in the teleporter's level choice
     */
    public static String mapIndex(final Integer level) {
        // Plain decimal text of the level; onLevelChosen turns it back with Integer.parseInt, so
        // the two must stay inverse of each other.
        return String.valueOf(level);
    }

    /**
     * Let the hero travel to the teleporter of the level chosen in the teleporter's level choice
     *
     * @param planner     movement handler of the game
     * @param teleporters positions of the detected teleporters by level
     * @param level       name of the chosen level, see {@link #mapIndex(Integer)}
     * @param index       position of the chosen level in the choice
     */
    public static void onLevelChosen(final AiPathPlanner planner, final Map<Integer, Point2> teleporters, final String level, final Integer index) {
        // A name that is not a decimal integer makes parseInt throw NumberFormatException before
        // any move happens.
        final int chosenLevel = Integer.parseInt(level);

        // If the map holds no teleporter for the chosen level, both exit tile and position are
        // null and moveToLevel throws IllegalArgumentException.
        planner.moveToLevel(chosenLevel, null, teleporters.get(chosenLevel));
        // Cleared only after the level switch, so it is skipped when moveToLevel throws.
        planner.game.setActiveTeleportPoint(null);
    }

    /**
     * Returns an action toward the target, or null when neither a direct route nor a route to a
     * nearby field is found.
     */
    public final AiAction findApproachAction(final AiControllableSprite sprite, final CreatureSprite target) {
        final Point2 targetLocation = target.getTileLocation();
        // Inside determineAction only aiMode 1 changes the search, so this 3 and the 2 used below
        // lead to the same searches.
        AiAction approachAction = determineMoveAction(sprite, targetLocation, 3);
        if (approachAction == null) {
            // Fallback: only neighbour fields strictly nearer the target than the sprite itself
            // and free are tried, nearest to the sprite first, and the first one with a usable
            // action wins.
            final Point2 ownLocation = sprite.getTileLocation();
            DungeonCrawlTileMap tileMap = this.game.getOrLoadMap();
            // try fields around the target which are closer to it than our own position
            approachAction = tileMap.getShuffledFieldsAround(targetLocation).stream()
                    .filter(pos -> pos.squaredDistanceTo(targetLocation) < ownLocation.squaredDistanceTo(targetLocation))
                    .filter(tileMap::isFreePosition)
                    .sorted(Comparator.comparingDouble(ownLocation::squaredDistanceTo))
                    .map(pos -> determineMoveAction(sprite, pos, 2))
                    .filter(Objects::nonNull).findFirst().orElse(null);
        }
        return approachAction;
    }

    /**
     * Greedy single step: a neighbour qualifies if it is at least half a field nearer to the goal,
     * enterable (or the goal itself or a foreign sprite's field), connected to from in the graph
     * and not illegal; the nearest one wins. From (0,0) to (3,0), (1,0) at distance 2 and (1,1) at
     * about 2.24 both pass the 2.5 limit, (0,1) at about 3.16 does not, and (1,0) is picked with
     * squared distance 4 against 5. Empty when no neighbour qualifies.
     */
    public final Optional<Point2> findNextStep(final AiControllableSprite checkSprite, final Point2 from, final Point2 to, final Set<Point2> foreignSpriteLocations, final Set<Point2> illegalLocations) {
        final double spaceCount = from.distanceTo(to);
        DungeonCrawlTileMap tileMap = this.game.getOrLoadMap();
        TileGraph map = tileMap.getGraph();
        return tileMap
                .getShuffledFieldsAround(from).stream()
                .filter(pos -> pos.distanceTo(to) < spaceCount - 0.5)
                .filter(pos -> pos.equals(to) || checkSprite.canMoveTo(pos) || foreignSpriteLocations.contains(pos))
                .filter(pos -> map.isConnected(from, pos))
                .filter(pos -> !illegalLocations.contains(pos))
                .min(Comparator.comparingDouble(pos -> pos.squaredDistanceTo(to)));
    }

    /**
     * Find a path on the map between the fields of two sprites, e.g. for the noise of one sprite
     * to reach the other
     *
     * @return the path, null if there is none within the search limits
     */
    public final List<Node> findPath(final AiControllableSprite from, final AiControllableSprite to) {
        // Uses the full graph and mode 2, so the unrestricted retry in the other findPath never
        // runs for this overload.
        return this.findPath(this.game.getOrLoadMap().getGraph(), from.getTileLocation(), to.getTileLocation(), 2);
    }

    /**
     * Runs a bounded search, and only for aiMode 1 a second unbounded one; returns null when no
     * path is found.
     */
    public final List<Node> findPath(final TileGraph graph, final Point2 from, final Point2 dest, final int aiMode) {
        final Node startNode = Node.of(from);
        final Node endNode = Node.of(dest);
        // from plus dest, halved below, gives the midpoint of the two fields truncated to whole
        // tiles: from (2,2) to (8,6) gives (10,8) and the centre (5,4).
        final Point2 maxPos = from.translate(dest.x, dest.y);
        // restrict the search to a circle around the middle between start and destination
        final RadiusFilter filter = new RadiusFilter(Point2.of((int) (maxPos.x / 2.0f), (int) (maxPos.y / 2.0f)), LocationUtils.radiusFor(aiMode));
        // Straight-line length plus a detour allowance capped at 20; for (2,2) to (8,6) with a
        // radius of 10 the limit is about 7.21 + 10 = 17.21.
        final double maxCost = Math.sqrt(dest.squaredDistanceTo(from)) + Math.min(LocationUtils.radiusFor(aiMode), 20);
        final Pathfinder pathfinder = this.game.getOrLoadMap().createPathfinderFor(graph);
        // The cast requires every graph node to carry a Point2 as its value.
        pathfinder.nodeFilter = node -> filter.isWithin((Point2) node.value);
        pathfinder.start = startNode;
        pathfinder.maxCost = maxCost;
        // Reset before searching so an earlier abort cannot end this search at once.
        pathfinder.aborted = false;
        pathfinder.search(endNode);
        final List<Node> path = pathfinder.path;
        if (path != null) {
            return path;
        }
        // Only mode 1 may fall back to the wide search; other modes give up here.
        if (aiMode != 1) {
            return null;
        }
        // This second pathfinder gets no node filter and an effectively unlimited cost, so it may
        // explore the whole graph.
        final Pathfinder unrestrictedPathfinder = this.game.getOrLoadMap().createPathfinderFor(graph);
        unrestrictedPathfinder.start = startNode;
        unrestrictedPathfinder.aborted = false;
        unrestrictedPathfinder.maxCost = Integer.MAX_VALUE;
        unrestrictedPathfinder.search(endNode);
        return unrestrictedPathfinder.path;
    }

    /**
     * The hero arrives on the first STAIRS_UP field of the next level.
     */
    public final void descendToNextLevel() {
        this.moveToLevel(this.game.getLevel() + 1, TileType.STAIRS_UP, null);
        // In auto-play the hero is queued a new auto-play step after arriving.
        if (this.game.hasGameMode(GameMode.AUTO_PLAY)) {
            final CreatureSprite heroSprite = this.game.getHeroSprite();
            heroSprite.addQueuedAction(new AutoPlayAction(heroSprite));
        }
    }

    /**
     * Level 0 with the hero placed on any sprite whose image id is "grave-marker", or on (3,3)
     * when there is none.
     */
    public final void moveHeroToRevivePoint() {
        this.moveToLevel(0, null, this.game.getOrLoadMap().getGameSprites().stream()
                .filter(sprite -> sprite.getLoadedImage() != null && "grave-marker".equals(sprite.getLoadedImage().id))
                .map(GameSprite::getTileLocation)
                .findAny().orElse(Point2.of(3, 3)));
    }

    /**
     * Needs giveExitTile or givenTargetPosition; an explicit position takes precedence over the
     * exit tile.
     */
    public final void moveToLevel(final int desiredLevel, final TileType giveExitTile, final Point2 givenTargetPosition) {
        final AnalyticsLogger logger = AnalyticsLogger.getInstance();
        final Bundle bundle = new Bundle();
        // An event carrying the auto-save request flag is logged before anything about the level
        // changes.
        bundle.putBoolean("REQUEST_AUTO_SAVE", true);
        logger.logEvent(bundle);
        final DungeonCrawlTileMap oldTileMap = this.game.getOrLoadMap();
        // The old map is notified and the level stored while the game still points at the old
        // level number, before setLevel switches it.
        oldTileMap.onLeavingLevel();
        this.game.storeLevel();
        // Kept invisible during loading and placement, and made visible again only as the last
        // step.
        this.game.getHeroSprite().setVisibilityState(VisibilityState.INVISIBLE);
        this.game.setLevel(desiredLevel);
        this.game.loadLevel();
        this.game.initLevel();
        this.game.getHeroSprite().updateVisibleFields();
        this.game.getCameraHandler().setMode(1);
        final DungeonCrawlTileMap levelTileMap = this.game.getOrLoadMap();
        // Level 0 is never repopulated; deeper levels get monsters and treasure refilled and a
        // toast when the map reports it needs it.
        if (desiredLevel > 0 && levelTileMap.needsRepopulation()) {
            levelTileMap.repopulate();
            levelTileMap.refillTreasures();
            final GameActivity context = this.game.getContext();
            DialogHelper.showStyledToast(context, context.getString(R.string.msg_levelRepopulated), 1);
        }
        // Carries the zoom of the old map over to the new one.
        levelTileMap.setScale(oldTileMap.getScale());
        final DungeonCrawlTileMap newTileMap = this.game.getOrLoadMap();
        Point2 targetPosition;
        if (giveExitTile != null && givenTargetPosition == null) {
            // Throws NoSuchElementException if the new map has no field of this tile type.
            targetPosition = newTileMap.getMapDefinition().getPositionsOf(giveExitTile).iterator().next();
        } else if (givenTargetPosition != null) {
            targetPosition = givenTargetPosition;
        } else {
            // Thrown only after the new level has been loaded, so the game is already on
            // desiredLevel with the hero invisible.
            throw new IllegalArgumentException("Tile char or exact position must be specified for movement to new level");
        }
        // Clears the target field before the hero walks onto it.
        newTileMap.freePosition(targetPosition);
        this.game.getHeroSprite().moveTo(targetPosition, MovementType.WALK);
        this.game.getHeroSprite().setVisibilityState(VisibilityState.VISIBLE);
    }

    /**
     * Looks for one step onto a free neighbour that ends farther from the enemy than now; returns
     * null if none exists.
     */
    public final MoveResult findSideStepAction(final AiControllableSprite sprite, final GameSprite visibleEnemy) {
        final Point2 ownLocation = sprite.getTileLocation();
        final Point2 enemyLocation = visibleEnemy.getTileLocation();
        final double currentDistance = ownLocation.distanceTo(enemyLocation);
        final Node startNode = new Node(ownLocation.hashCode(), ownLocation);
        final DungeonCrawlTileMap tileMap = this.game.getOrLoadMap();
        // Limits the search to fields within radius 10 of the sprite.
        final RadiusFilter filter = new RadiusFilter(ownLocation, 10);
        final Pathfinder pathfinder = tileMap.createPathfinderFor(tileMap.getGraph());
        pathfinder.nodeFilter = node -> filter.isWithin((Point2) node.value);
        pathfinder.start = startNode;
        pathfinder.aborted = false;
        pathfinder.maxCost = Integer.MAX_VALUE;
        // A candidate must also be more than 1.5 from the enemy. With the enemy at (1,0) and the
        // sprite at (0,0), (-1,0) at distance 2 qualifies, while (0,1) at about 1.41 does not.
        double bestDistance = 1.5;
        List<Node> bestPath = null;
        for (final Point2 pos : tileMap.getShuffledFieldsAround(ownLocation)) {
            final double distance = Math.sqrt(pos.squaredDistanceTo(enemyLocation));
            if (distance > currentDistance && distance > bestDistance && tileMap.isFreePosition(pos)) {
                pathfinder.search(new Node(pos.hashCode(), pos));
                pathfinder.maxCost = 1.5;
                pathfinder.aborted = false;
                final List<Node> path = pathfinder.path;
                // Exactly two nodes means start and target, so only a direct one-step move is
                // accepted; later candidates replace it only when farther from the enemy.
                if (path != null && path.size() == 2) {
                    bestPath = path;
                    bestDistance = distance;
                }
            }
        }
        if (bestPath != null) {
            return MoveResult.fromPath(sprite, bestPath, sprite.getCharacter().getMovementType());
        }
        return null;
    }

    /**
     * Same as determineAction with no foreign or forbidden sprite fields.
     */
    public final AiAction determineMoveAction(final AiControllableSprite sprite, final Point2 dest, final int aiMode) {
        return this.determineAction(sprite, dest, aiMode, Collections.emptySet(), Collections.emptySet());
    }

    public final AiAction determineAction(final AiControllableSprite sprite, final Point2 dest, final int aiMode, final Set<Point2> foreignSpriteLocations, final Set<Point2> illegalSpriteLocations) {
        // Sprites that cannot move get no action at all.
        if (!sprite.getCharacter().canMove()) {
            return null;
        }
        if (sprite.canSee(dest)) {
            final Point2 origin = sprite.getTileLocation();
            AiAction shortcutAction = null;
            final double spaceCount = origin.distanceTo(dest);
            Point2 lastPos = origin;
            // Walks greedy steps from the sprite for at most ceil(distance) rounds; a distance of
            // 3.6 allows 4 steps. Reaching the goal or getting within 1.5 of it counts as success.
            for (int i = 0; i < spaceCount; ++i) {
                Optional<Point2> nextPos = this.findNextStep(sprite, lastPos, dest, foreignSpriteLocations, illegalSpriteLocations);
                if (!nextPos.isPresent()) {
                    break;
                }
                if (nextPos.get().equals(dest) || Math.sqrt(nextPos.get().squaredDistanceTo(dest)) < 1.5) {
                    // On success only the first greedy step from the origin is returned as a
                    // validated move.
                    shortcutAction = this.findNextStep(sprite, origin, dest, foreignSpriteLocations, illegalSpriteLocations).map(point -> {
                        final MovementType bestMode = sprite.getCharacter().getMovementType();
                        return new MoveAction(sprite, point, bestMode).validated();
                    }).orElse(null);
                    break;
                }
                lastPos = nextPos.get();
            }
            if (shortcutAction != null) {
                return shortcutAction;
            }
        }
        final Point2 origin = sprite.getTileLocation();
        final DungeonCrawlTileMap tileMap = this.game.getOrLoadMap();
        final GameCharacter ownCharacter = sprite.getCharacter();
        final boolean isAnimal = ownCharacter.getIntelligence().isAnimal;
        // Player characters always count as large, whatever their body size.
        final boolean isLarge = ownCharacter.getBodySize().sizeClass >= BodySize.NORMAL.sizeClass || ownCharacter instanceof PlayerCharacter;
        final List<Point2> specialTargets = new ArrayList<>(Arrays.asList(origin, dest));
        specialTargets.addAll(foreignSpriteLocations);
        // Animals and large characters use cost rule 0, all others cost rule 1; origin,
        // destination and foreign sprite fields are passed along as special targets.
        final TileGraph map = (isAnimal || isLarge) ? tileMap.getGraph().createSubGraph(new SpriteCostRule(sprite, 0), specialTargets, illegalSpriteLocations) : tileMap.getGraph().createSubGraph(new SpriteCostRule(sprite, 1), specialTargets, illegalSpriteLocations);
        // A mode-2 search, then a mode-3 search; neither gets the unrestricted retry in findPath.
        List<Node> path = this.findPath(map, origin, dest, 2);
        if (path == null) {
            path = this.findPath(map, origin, dest, 3);
        }
        // Only a hero in aiMode 1 tries the size-2 cost rule, first on a copy of the graph and
        // then on the graph itself, in mode 1 so findPath may fall back to an unbounded search.
        if (path == null && aiMode == 1 && sprite instanceof HeroSprite) {
            path = this.findPath(tileMap.getGraph().copy().createSubGraph(new SizeCostRule(2), specialTargets, illegalSpriteLocations), origin, dest, 1);
            if (path == null) {
                path = this.findPath(tileMap.getGraph().createSubGraph(new SizeCostRule(2), specialTargets, illegalSpriteLocations), origin, dest, 1);
            }
        }
        // With no path but the goal in sight, a single greedy step is still tried.
        if (path == null && sprite.canSee(dest)) {
            final AiAction shortcutAction = this.findNextStep(sprite, sprite.getTileLocation(), dest, foreignSpriteLocations, illegalSpriteLocations).map(nextPos -> {
                final MovementType bestMode = sprite.getCharacter().getMovementType();
                return new MoveAction(sprite, nextPos, bestMode).validated();
            }).orElse(null);
            if (shortcutAction != null) {
                return shortcutAction;
            }
        }
        if (path != null && path.size() > 1) {
            // Index 1 is the first field after the start.
            final Point2 nextPosition = (Point2) path.get(1).value;
            // A foreign sprite on the next field does not block the move.
            if (foreignSpriteLocations.contains(nextPosition)) {
                return MoveResult.fromPath(sprite, path, ownCharacter.getMovementType());
            }
            final DoorSprite existingDoor = tileMap.getSpriteOfTypeAt(DoorSprite.class, nextPosition);
            if (existingDoor != null && existingDoor.isClosed()) {
                // Animals never open doors; others open unlocked doors or locked ones they can
                // unlock, disarming an armed door first when able.
                if (!isAnimal && (existingDoor.isUnlocked() || (existingDoor.isLocked() && sprite.getCharacter().canUnlock(existingDoor)))) {
                    if (ownCharacter.canDisarm(existingDoor) && existingDoor.isArmed()) {
                        return DisarmTrapAction.create(sprite, Objects.requireNonNull(tileMap.getSpriteOfTypeAt(DoorSprite.class, nextPosition)));
                    }
                    return new OpenDoorAction(sprite, Objects.requireNonNull(tileMap.getSpriteOfTypeAt(DoorSprite.class, nextPosition)));
                } else if (isLarge) {
                    // Large creatures that cannot open the door interact with it instead; small
                    // ones wait with null.
                    return new DoorInteractionAction(sprite, Objects.requireNonNull(tileMap.getSpriteOfTypeAt(DoorSprite.class, nextPosition)), 1);
                } else {
                    return null;
                }
            } else {
                final AiControllableSprite enemySprite = tileMap.getSpriteOfTypeAt(MonsterSprite.class, nextPosition);
                final AiControllableSprite allySprite = tileMap.getSpriteOfTypeAt(HeroSprite.class, nextPosition);
                final AiMode ecoAiMode = AiMode.DIRECT;
                if (enemySprite != null) {
                    // && binds tighter than ||: a monster of another AI type is attacked, and a
                    // hero also attacks a monster it owns while monsters are not visible.
                    // Otherwise the method falls through to null.
                    if (((MonsterCharacter) enemySprite.getCharacter()).getMonsterData().getAiType() != ownCharacter.getAiType() || sprite instanceof HeroSprite && !tileMap.areMonstersVisible() && sprite.isOwnerOf(enemySprite)) {
                        return sprite.determineCombatActionAgainst(enemySprite, ecoAiMode);
                    }
                } else if (allySprite != null) {
                    // The cast expects the character of a HeroSprite to be a PlayerCharacter; a
                    // different AI type is attacked, the same type blocks the move.
                    if (ownCharacter.getAiType() != ((PlayerCharacter) allySprite.getCharacter()).getAiType()) {
                        return sprite.determineCombatActionAgainst(allySprite, ecoAiMode);
                    } else {
                        return null;
                    }
                } else if (tileMap.isFreePosition(nextPosition)) {
                    // The whole path is handed on, but only a free next field allows the move.
                    return MoveResult.fromPath(sprite, path, ownCharacter.getMovementType());
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
