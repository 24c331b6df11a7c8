package app.spell;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import app.common.util.Point2;
import app.util.AppUtils;

/**
 * Action in which a character pushes another creature back
 */
public final class PushBackAction extends AiAction {

    /**
     * The creature being pushed.
     */
    public final CreatureSprite defender;

    /**
     * Both moves are fixed at construction from the positions at that time, and they go stale if
     * either sprite moves before execute.
     */
    public final MoveAction attackerMovementAction, defenderMovementAction;

    public PushBackAction(final CreatureSprite attacker, final CreatureSprite defender) {
        super(attacker);

        this.defender = defender;
        // attacker moves onto the tile of the defender
        attackerMovementAction = new MoveAction(attacker, defender.getTileLocation(), attacker.getCharacter().getMovementType());
        // defender is moved one tile forward in the same direction
        final Point2 defenderTarget = defender.getTileLocation().subtract(attacker.getTileLocation()).plus(defender.getTileLocation());
        final MoveAction defenderMovement = new MoveAction(defender, defenderTarget, defender.getCharacter().getMovementType());
        defenderMovement.checkPathBlocking = false;
        defenderMovementAction = defenderMovement;
    }

    @Override
    public final AiAction execute() {
        final CreatureSprite attacker = sprite, defender = this.defender;
        final GameCharacter attackerCharacter = attacker.getCharacter(), defenderCharacter = defender.getCharacter();

        // only attackers of sufficient size can attempt to push back a living enemy, and both must be able to move
        if (!(attackerCharacter.getBodySize().ordinal() > defenderCharacter.getBodySize().ordinal()
                && attackerCharacter.canAttack() && defenderCharacter.isAlive()
                && attackerMovementAction.isPossible() && defenderMovementAction.isPossible())) {
            AppUtils.logError(attacker.getGame().getContext(), "Illegal push back", new IllegalStateException("Illegal \u00fcush back").fillInStackTrace());

            // Null signals that the action did not happen; none of the state below is changed.
            return null;
        }
        // unpause the defender if necessary
        defender.setActive(true);
        // Clearing the defender's queue keeps stale plans from running after its position changes.
        defender.clearQueuedActions();
        // interrupt resting
        attacker.getGame().removeGameMode(GameMode.REST);
        // do the actual push
        defenderMovementAction.execute();
        attackerMovementAction.execute();
        // cancel stalking
        attacker.getCharacter().cancelStalking(attacker.getCharacter());
        // now the character is visible to others again
        attacker.setVisibilityState(VisibilityState.VISIBLE);

        // log the push back if the action is visible
        if (isShownToPlayer()) {
            final LogMessageWriter gameLogEntryGenerator = attacker.getGame().getGameLogEntryGenerator();
            gameLogEntryGenerator.logStyledMessage(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterPushedBackEnemy),
                    attacker.getNameForGameLog(), defender.getNameForGameLog()), TextStyle.YELLOW);
        }

        // action is completed
        return this;
    }

    @Override
    public final VolumeLevel getVolumeLevel() {
        return VolumeLevel.LOUD;
    }

    @Override
    public final String toString() {
        return "PushCreatureBackAction(defenderSprite=" + defender + ", attackerMovementAction=" + attackerMovementAction + ", defenderMovementAction=" + defenderMovementAction + ")";
    }
}
