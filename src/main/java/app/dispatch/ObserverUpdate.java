/*
 * Holds a kind and four untyped values so that a deferred call can be posted as a Runnable. When
 * run executes, it casts the values to the parameter types of the chosen static handler. The
 * values must follow that handler's parameter order, and the casts are checked only at run time.
 * Kind 3 passes its third and fourth values uncast, so the game log observer receives them as
 * plain objects.
 */
package app.dispatch;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.character.ui.ProgressIndicator;
import app.spell.SearchTrapAction;
import main.GameActivity;

import de.peldatec.dungeoncrawl.android.core.GameLogObserver;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

/**
 * Runs one of three deferred updates, selected by kind: 3 delivers a change to the game log
 * observer, 4 handles a trap found by a search, 5 shows a progress indicator
 */
public final class ObserverUpdate implements Runnable {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public ObserverUpdate(final Object first, final Object second, final Object third, final Object fourth, final int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Each case breaks, so exactly one handler runs.
        switch (this.kind) {
            case 3:
                GameLogObserver.updateGameLog((GameLogObserver) this.first, (GameActivity) this.second, this.third, this.fourth);
                break;
            case 4:
                SearchTrapAction.onTrapSearchSucceeded((SearchTrapAction) this.first, (TrapData) this.second, (CreatureSprite) this.third, (HeroSprite) this.fourth);
                break;
            // Every kind other than 3 and 4 reaches this branch, not only kind 5.
            default:
                ProgressIndicator.showIndicator((Activity) this.first, (ViewGroup) this.second, (ProgressBar) this.third, (FrameLayout.LayoutParams) this.fourth);
                break;
        }
    }
}
