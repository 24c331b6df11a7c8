/*
 * Runs one of four operations on a sprite captured at construction, so the work can be handed off
 * as a plain Runnable. The selector picks the operation.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;

/**
 * Runnable that applies one of several sprite operations, chosen by the selector.
 */
public final class SpriteAction implements Runnable {
    public final AndroidSprite sprite;
    public final int selector;

    public SpriteAction(AndroidSprite sprite, int selector) {
        this.selector = selector;
        this.sprite = sprite;
    }

    @Override
    public void run() { switch (selector) {
        case 0: SpriteActions.makeVisible(sprite); break;
        case 1: SpriteDeactivator.deactivate(sprite); break;
        case 2: EffectFactory.addXpAnimation(sprite); break;
        // Any selector other than 0, 1 or 2 shows the level-up effect.
        default: EffectFactory.showLevelUp(sprite);
    }
}
}
