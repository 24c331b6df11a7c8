package app.spell;

import de.peldatec.common.game.object.animation.android.MovementAnimation;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import app.common.util.Point2;
import app.dispatch.DispatchRunnable;

/**
 * A creature moves one step to a neighbouring tile, or teleports to a tile
 */
public class MoveAction extends AiAction {

    /**
     * tile to move to
     */
    public final Point2 target;
    /**
     * the way the creature moves
     */
    public final MovementType movementType;
    /**
     * check that the step itself is possible on the map (no wall corner cut), not only that the
     * target tile is walkable
     */
    public boolean checkPathBlocking = true;

    /**
     * Create a move
     *
     * @param sprite       creature to move
     * @param target       tile to move to
     * @param movementType the way the creature moves
     */
    public MoveAction(final CreatureSprite sprite, final Point2 target, final MovementType movementType) {
        super(sprite);
        this.target = target;
        this.movementType = movementType;
    }

    /**
     * Check whether a creature may move from one tile to another: a teleport reaches any walkable
     * tile, every other move is a step along an edge of the map's path graph
     *
     * @param from         tile to move from
     * @param to           tile to move to
     * @param movementType the way the creature moves
     * @param map          map of the level
     * @return true if the move is possible on the map
     */
    public static boolean canMove(final Point2 from, final Point2 to, final MovementType movementType, final DungeonCrawlTileMap map) {
        if (!map.isMoveablePosition(to)) {
            return false;
        }

        return movementType == MovementType.TELEPORT || map.getGraph().hasEdgeFromTo(from, to);
    }

    /**
     * Put the moved sprite exactly onto its target tile once its movement animation has ended
     *
     * @param action move that was animated
     * @param sprite sprite that moved
     */
    public static void moveSprite(final MoveAction action, final CreatureSprite sprite) {
        sprite.setLocation(sprite.getGame().calculatePixelLocationFor(action.target));
    }

    /**
     * Check whether the move is possible now
     *
     * @return true if the creature can move and the move is possible on the map
     */
    public boolean isPossible() {
        final DungeonCrawlTileMap map = getGame().getOrLoadMap();

        return this.sprite.getCharacter().canMove() && (this.checkPathBlocking
                ? canMove(this.sprite.getTileLocation(), this.target, this.movementType, map)
                : map.isMoveablePosition(this.target));
    }

    /**
     * Get this move if it is possible now and no other creature stands on the target tile
     *
     * @return this move, or null if it is not possible
     */
    public MoveAction validated() {
        return isPossible() && this.sprite.canMoveTo(this.target) ? this : null;
    }

    @Override
    public boolean canExecute() {
        return isPossible();
    }

    @Override
    public AiAction execute() {
        if (!isPossible()) {
            return null;
        }

        final Point2 start = this.sprite.getLocation();

        face(this.target);
        // the move fails if another creature blocks the target tile
        if (!this.sprite.moveTo(this.target, this.movementType)) {
            return null;
        }
        // a visible step is animated from the old position; stairs and teleports, which may lead to
        // another level, jump
        if (isShownToPlayer() && this.movementType != MovementType.TELEPORT && this.movementType != MovementType.STAIRS) {
            final Point2 end = this.sprite.getLocation();
            final int duration = (this.movementType == MovementType.RUN ? 150 : 250) * getGame().getDurationMult1024() / 1024;

            this.sprite.setLocation(start);
            this.sprite.addAnimation(MovementAnimation.createWithDistance(end.x - start.x, end.y - start.y)
                    .withDuration(duration)
                    .withPostFinishAction(new DispatchRunnable(27, this, this.sprite)));
        }

        return this;
    }

    @Override
    public VolumeLevel getVolumeLevel() {
        switch (this.movementType) {
            case STALK:
                return VolumeLevel.SILENT;
            case RUN:
                return VolumeLevel.LOUD;
            default:
                return VolumeLevel.NORMAL;
        }
    }

    @Override
    public String toString() {
        return "MoveAction(target=" + this.target + ", movementType=" + this.movementType + ")";
    }
}
