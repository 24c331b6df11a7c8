/*
 * Copies a creature's visibility state onto a given sprite while the creature is active and
 * visible, and otherwise switches that sprite off.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * Holds a creature sprite and mirrors its visibility onto other sprites
 */
public final class SpriteVisibilityBuilder {
    public Damage damage;
    public final CreatureSprite sprite;

    public SpriteVisibilityBuilder(CreatureSprite creatureSprite) {
        this.sprite = creatureSprite;
    }

    public static void applyVisibility(SpriteVisibilityBuilder builder, AndroidSprite androidSprite) {
        builder.updateVisibility(androidSprite);
    }

    private void updateVisibility(AndroidSprite androidSprite) {
        CreatureSprite creatureSprite = this.sprite;
        // Both conditions are needed. If either fails, the target is made inactive and keeps its
        // current visibility state, so a hidden creature leaves a stale state on an inactive
        // target.
        if (creatureSprite.isActive() && creatureSprite.isVisible()) {
            androidSprite.setVisibilityState(creatureSprite.getVisibilityState());
        } else {
            androidSprite.setActive(false);
        }
    }
}
