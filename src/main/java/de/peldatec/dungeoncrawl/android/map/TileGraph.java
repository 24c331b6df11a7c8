package de.peldatec.dungeoncrawl.android.map;

import androidx.collection.ArraySet;

import app.common.util.Point2;
import pathfinding.Edge;
import app.graph.Graph;
import pathfinding.Node;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.MonsterPredicate;
import de.peldatec.dungeoncrawl.android.data.MapperFunction;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Graph of the tiles of a dungeon map
 */
public final class TileGraph extends Graph<Point2> {

    public final DungeonCrawlTileMap tileMap;

    /**
     * Keeps the tile map so the filtered graphs built below can look up sprites and tiles of the
     * same map.
     */
    public TileGraph(DungeonCrawlTileMap dungeonCrawlTileMap, Collection<Node<Point2>> collection, ArrayList<Edge<Point2>> arrayList) {
        super(collection, arrayList);
        this.tileMap = dungeonCrawlTileMap;
    }

    /**
     * Does the edge end at the given location?
     *
     * @param location      	point to check
     * @param bidirectionalEdge	edge to check
     * @return              	true if the edge ends at the point, false otherwise
     */
    public static boolean isEdgeAt(final Point2 location, final Edge<Point2> bidirectionalEdge) {
        // Only the end node is compared; the start of the edge is not checked.
        return bidirectionalEdge.end.value.equals(location);
    }

    /**
     * A hidden sprite always blocks, because the && parts bind before the ||. Otherwise a sprite
     * blocks only if it cannot be moved through and is either no creature or a friend of the
     * mover. So non-friendly creatures never block.
     */
    public static boolean isBlockingSprite(AiControllableSprite aiControllableSprite, GameSprite gameSprite) {
        return blocksSprite(aiControllableSprite, gameSprite);
    }

    /**
     * Is the sprite at the given location a blocking object?
     *
     * @param aiControllableSprite sprite to check for
     * @param gameSprite sprite to check for blocking
     * @return true if the specified location is blocked, else false.
     */
    private static boolean blocksSprite(final AiControllableSprite aiControllableSprite, final GameSprite gameSprite) {
        // hidden sprites count as blocking
        return gameSprite.isHidden()
                ||
                // non-passable sprite is a blocking object
                !gameSprite.canMoveThrough()
                        // creatures only block if they are friends of the current actor
                        && (!(gameSprite instanceof CreatureSprite) || aiControllableSprite.isFriendOf(gameSprite));
    }

    /**
     * This rule needs no mover. Hidden sprites block, and impassable sprites block unless they are
     * creatures that are not visible.
     */
    public static boolean isBlockingImmobileOrVisibleMobile(GameSprite gameSprite) {
        return blocksImmobileOrVisibleMobile(gameSprite);
    }

    /**
     * Is the sprite at the given location a blocking object?
     *
     * @param aiControllableSprite sprite to check for
     * @param gameSprite sprite to check for blocking
     * @return true if the specified location is blocked, else false.
     */
    private static boolean blocksUnlessRemovable(
            final AiControllableSprite aiControllableSprite,
            final GameSprite gameSprite) {
        // hidden sprites count as blocking
        return gameSprite.isHidden()
                ||
                // non-passable sprite is a blocking object
                !gameSprite.canMoveThrough()
                        // creatures only block if they are friends of the current actor not owned by it
                        && (!(gameSprite instanceof CreatureSprite)
                        || aiControllableSprite.isFriendOf(gameSprite) && !aiControllableSprite.isOwnerOf((CreatureSprite) gameSprite))
                        // closed doors don't block
                        && (!(gameSprite instanceof DoorSprite)
                        || ((DoorSprite) gameSprite).getLockData().getOpeningState() != DoorOpeningState.CLOSED);
    }

    /**
     * Like isBlockingSprite, except that an impassable creature owned by the mover does not block,
     * and neither does a door whose opening state is CLOSED. Hidden sprites still always block.
     */
    public static boolean isBlockingUnlessRemovable(AiControllableSprite aiControllableSprite, GameSprite gameSprite) {
        return blocksUnlessRemovable(aiControllableSprite, gameSprite);
    }

    /**
     * Backs isBlockingImmobileOrVisibleMobile.
     */
    private static boolean blocksImmobileOrVisibleMobile(GameSprite gameSprite) {
        return gameSprite.isHidden()
                ||
                // non-passable sprite is a blocking object
                !gameSprite.canMoveThrough()
                        // creatures only block if they are visible
                        && (!(gameSprite instanceof CreatureSprite) || gameSprite.isVisible());
    }

    /**
     * Tells if there's an edge from the given start location to the given other location
     * @param from	start location
     * @param to	end location
     * @return		true if there is an edge, else false
     */
    public boolean hasEdgeFromTo(Point2 from, Point2 to) {
        // find all edges on our starting point and check for being located at the destination
        return this.getEdgesOf(Node.of(from)).stream().anyMatch(new MonsterPredicate(to, 8));
    }

    /**
     * Removes all nodes and associated edges that are blocked by some object or a creature.
     *
     * @param isBlockedGraphTile predicate to check a sprite for blocking
     * @param locationsNearHero locations whose nodes are not removed because of blocking sprites
     * @param allCreatureLocations locations of all creatures, whose nodes are removed
     * @return the filtered tile graph
     */
    public TileGraph createSubGraph(
            final Predicate<GameSprite> isBlockedGraphTile,
            final List<Point2> locationsNearHero,
            final Collection<Point2> allCreatureLocations) {
        // list of locations that should be kept in any case
        final Set<Point2> locationsToKeep = locationsNearHero instanceof Set ? (Set<Point2>) locationsNearHero : new LinkedHashSet<>(locationsNearHero);
        // determine the graph nodes to remove
        final DungeonCrawlTileMap map = this.tileMap;
        final List<GameSprite> gameSprites = map.getGameSprites();
        final Set<Node<Point2>> nodesToRemove = new LinkedHashSet<>(gameSprites.size());
        // start with adding all creature locations
        nodesToRemove.addAll((Collection) allCreatureLocations.stream()
                .map(new MapperFunction(5)).collect(Collectors.toSet()));
        // locationsToKeep only exempts the blocking sprites tested here. Creature locations added
        // above are removed even when they lie near the hero.
        for (final GameSprite gameSprite : gameSprites) {
            // remove the sprite's location from the graph if the sprite is blocking, unless it is to be kept
            if (isBlockedGraphTile.test(gameSprite)) {
                final Point2 tileLocation = gameSprite.getTileLocation();
                if (!locationsToKeep.contains(tileLocation)) {
                    nodesToRemove.add(Node.of(tileLocation));
                }
            }
        }
        // initialize the resulting graph with all nodes that are not in the given blocked list
        final Collection<Node<Point2>> nodes = this.nodes;
        // This graph is left unchanged; the result is built from newly created node and edge
        // collections.
        final ArraySet<Node<Point2>> resultingNodes = new ArraySet<>(nodes.size());
        for (Node<Point2> node : nodes) {
            if (!nodesToRemove.contains(node)) {
                resultingNodes.add(node);
            }
        }
        // initialize the resulting graph with all edges that connect to nodes that are not in the given blocked list
        final List<Edge<Point2>> edges = this.edges;
        final ArrayList<Edge<Point2>> resultingEdges = new ArrayList<>(edges.size());
        final int edgesSize = edges.size();
        for (int edgeIndex = 0; edgeIndex < edgesSize; edgeIndex++) {
            final Edge<Point2> bidirectionalEdge = edges.get(edgeIndex);
            // An edge survives only if both of its ends survive, so no edge of the result refers
            // to a removed node.
            if (!nodesToRemove.contains(bidirectionalEdge.start) && !nodesToRemove.contains(bidirectionalEdge.end)) {
                resultingEdges.add(bidirectionalEdge);
            }
        }
        return new TileGraph(map, resultingNodes, resultingEdges);
    }

    /**
     * Keeps only the edges whose tiles on both sides are visible, together with their nodes.
     */
    public TileGraph onlyVisibleEdges() {
        // Half the current sizes are only initial capacity hints.
        final ArraySet<Node<Point2>> resultingNodes = new ArraySet<>(this.nodes.size() / 2);
        final List<Edge<Point2>> edges = this.edges;
        final ArrayList<Edge<Point2>> resultingEdges = new ArrayList<>(edges.size() / 2);
        final DungeonCrawlTileMap map = this.tileMap;
        // Nodes are taken only from kept edges, so a visible tile with no visible neighbour is
        // dropped from the result.
        for (final Edge<Point2> bidirectionalEdge : edges) {
            // determine tiles for both sides of the edge
            final AndroidTile tileOnBranch = map.getTileAt(bidirectionalEdge.start.value);
            final AndroidTile tileOnNode = map.getTileAt(bidirectionalEdge.end.value);
            // include edge and nodes if both tiles are visible
            if (tileOnBranch != null && tileOnBranch.isVisible() && tileOnNode != null && tileOnNode.isVisible()) {
                resultingEdges.add(bidirectionalEdge);
                resultingNodes.add(bidirectionalEdge.start);
                resultingNodes.add(bidirectionalEdge.end);
            }
        }
        return new TileGraph(map, resultingNodes, resultingEdges);
    }

    /**
     * Create a copy of this graph, holding the same nodes and edges in own collections.
     *
     * @return the copy
     */
    public TileGraph copy() {
        return new TileGraph(this.tileMap, new ArrayList<>(this.nodes), new ArrayList<>(this.edges));
    }

    /**
     * Is there a path along the edges of this graph from one location to another?
     *
     * @param from start location
     * @param to   location to reach
     * @return true if the location can be reached
     */
    public boolean isConnected(final Point2 from, final Point2 to) {
        final Set<Node<Point2>> visited = new LinkedHashSet<>();
        final List<Node<Point2>> open = new ArrayList<>();
        final Node<Point2> goal = Node.of(to);

        open.add(Node.of(from));
        while (!open.isEmpty()) {
            final Node<Point2> node = open.remove(open.size() - 1);

            if (node.equals(goal)) {
                return true;
            }
            if (visited.add(node)) {
                for (final Object edge : getEdgesOf(node)) {
                    open.add(((Edge<Point2>) edge).end);
                }
            }
        }

        return false;
    }
}
