package app.spell;

import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import app.common.util.Point2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import pathfinding.Node;

/**
 * A creature walks along a route, one step per game round
 */
public final class MoveResult extends AiAction {

    /**
     * steps still to go, the next one first
     */
    public final Deque<AiAction> moves = new ArrayDeque<>();
    /**
     * step executed last
     */
    private AiAction lastStep;

    /**
     * Create an empty route
     *
     * @param sprite creature to move
     */
    public MoveResult(final CreatureSprite sprite) {
        super(sprite);
    }

    /**
     * Create the moves along a route
     *
     * @param sprite       creature to move
     * @param route        tiles of the route, starting with the creature's tile
     * @param movementType the way the creature moves
     * @return moves along the route
     */
    public static MoveResult create(final CreatureSprite sprite, final List<Point2> route, final MovementType movementType) {
        final MoveResult result = new MoveResult(sprite);

        // the first tile of the route is where the creature stands
        for (final Point2 step : route.subList(1, route.size())) {
            result.moves.add(new MoveAction(sprite, step, movementType));
        }

        return result;
    }

    /**
     * Create the moves along a path found in the map's path graph
     *
     * @param sprite       creature to move
     * @param path         nodes of the path, starting with the creature's tile
     * @param movementType the way the creature moves
     * @return moves along the path
     */
    public static MoveResult fromPath(final CreatureSprite sprite, final List<Node> path, final MovementType movementType) {
        final MoveResult result = new MoveResult(sprite);

        for (final Node node : path.subList(1, path.size())) {
            result.moves.add(new MoveAction(sprite, (Point2) node.value, movementType));
        }

        return result;
    }

    @Override
    public int getRemainingSteps() {
        return this.moves.size();
    }

    @Override
    public AiAction execute() {
        final AiAction step = this.moves.poll();

        this.lastStep = step;

        // a blocked step ends the whole route
        if (step == null || step.execute() == null) {
            this.moves.clear();
            return null;
        }

        return this;
    }

    @Override
    public VolumeLevel getVolumeLevel() {
        final AiAction step = this.lastStep != null ? this.lastStep : this.moves.peek();

        return step != null ? step.getVolumeLevel() : VolumeLevel.NORMAL;
    }

    @Override
    public String toString() {
        return "MoveResult(moves=" + this.moves + ")";
    }
}
