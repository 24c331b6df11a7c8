/*
 * Click listener that forwards to GameActivity with the stored activity: type 0 runs the title
 * sign-in handler and any other type the achievements handler.
 */
package app.charactercreation;

import main.GameActivity;

import android.view.View;

public final class ShopClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final GameActivity sceneManager;

    /**
     * The integer is kept only as the selector for onClick.
     */
    public ShopClickListener(GameActivity sceneManager, int i) {
        this.type = i;
        this.sceneManager = sceneManager;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                GameActivity.onTitleSignInClicked(this.sceneManager, view);
                return;
            default:
                GameActivity.onTitleAchievementsClicked(this.sceneManager, view);
                return;
        }
    }
}
