/*
 * Mirrors a creature sprite's visibility onto another sprite. While the creature is active and
 * visible, the other sprite takes the creature's visibility state; otherwise the other sprite is
 * deactivated.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * Holds a creature sprite and mirrors its visibility onto other sprites
 */
public final class SpriteStateUpdater {
    public int index;
    public final CreatureSprite sprite;

    public SpriteStateUpdater(CreatureSprite creatureSprite) {
        this.sprite = creatureSprite;
    }

    public static void applyVisibility(SpriteStateUpdater updater, AndroidSprite androidSprite) {
        updater.updateVisibility(androidSprite);
    }

    private void updateVisibility(AndroidSprite androidSprite) {
        CreatureSprite creatureSprite = this.sprite;
        // Both checks must hold. A creature that is visible but inactive still deactivates the
        // target, and that branch leaves the target's visibility state unchanged.
        if (creatureSprite.isActive() && creatureSprite.isVisible()) {
            androidSprite.setVisibilityState(creatureSprite.getVisibilityState());
        } else {
            androidSprite.setActive(false);
        }
    }
}
