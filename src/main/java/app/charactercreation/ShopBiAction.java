/*
 * Two-argument callback that takes a character name and an integer and forwards them with the
 * stored activity: type 0 to GameActivity.onCharacterSelected, any other type to
 * onHallOfFameSelected.
 */
package app.charactercreation;

import main.GameActivity;

import java.util.function.BiConsumer;

public final class ShopBiAction implements BiConsumer {
    public final int type;
    public final GameActivity activity;

    public ShopBiAction(GameActivity activity, int id) {
        this.type = id;
        this.activity = activity;
    }

    @Override
    public final void accept(Object characterName, Object leaderboard) {
        // The arguments must be a String and an Integer, or the casts throw.
        switch (this.type) {
            case 0:
                GameActivity.onCharacterSelected(this.activity, (String) characterName, (Integer) leaderboard);
                break;
            default:
                GameActivity.onHallOfFameSelected(this.activity, (String) characterName, (Integer) leaderboard);
                break;
        }
    }
}
