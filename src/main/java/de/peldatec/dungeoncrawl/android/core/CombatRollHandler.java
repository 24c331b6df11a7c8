package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.AndroidGameBase;

import java.util.Random;

public final class CombatRollHandler extends AndroidGameBase {

    public final DungeonCrawlGame game;

    public CombatRollHandler(final DungeonCrawlGame game) {
        this.game = game;
    }

    public final RollResult rollManeuver(final int attackBonus, final int attackerLevel) {
        final Random random = game.getDiceRollHandler().random;

        // roll two percentile dice
        final int firstRoll = random.nextInt(100) + 1;
        final int secondRoll = random.nextInt(100) + 1;
        // find the average by adding both and dividing by two, then adding bonuses
        final int averageRoll = (firstRoll + secondRoll) / 2 + attackBonus + attackerLevel;
        return RollResult.fromRoll(averageRoll);
    }

}
