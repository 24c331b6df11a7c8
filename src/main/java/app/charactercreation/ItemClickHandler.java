/*
 * Sends a view click to one of three static handlers, picked by the integer given to the
 * constructor, so one listener class can serve several buttons. Type 0 selects the regular style
 * and type 1 the pixel style on GameActivity; any other value decrements a skill through
 * SkillUpgradeController.
 */
package app.charactercreation;

import main.GameActivity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import app.character.ui.SkillUpgradeController;

import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.dungeoncrawl.android.data.Skill;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ItemClickHandler implements android.view.View.OnClickListener {
    public final int type;
    public final Object target;
    public final FrameLayout frame;
    public final Object extra;

    /**
     * The last argument is the selector and the first becomes the target, so the argument order
     * differs from the field order.
     */
    public ItemClickHandler(Object item1, FrameLayout item2, Object item3, int index) {
        this.type = index;
        this.target = item1;
        this.frame = item2;
        this.extra = item3;
    }

    @Override
    public final void onClick(final View view) {
        // Each case casts the stored objects to the types its handler needs, so they must match
        // the chosen type or the click throws ClassCastException.
        switch (this.type) {
            case 0:
                GameActivity.selectRegularStyle((ImageButtonExt) this.target, (ImageButtonExt) this.frame, (AtomicBoolean) this.extra, view);
                return;
            case 1:
                GameActivity.selectPixelStyle((ImageButtonExt) this.target, (ImageButtonExt) this.frame, (AtomicBoolean) this.extra, view);
                return;
            default:
                SkillUpgradeController.onDecrementClick((SkillUpgradeController) this.target, (CardView) this.frame, (Skill) this.extra, view);
        }
    }
}
