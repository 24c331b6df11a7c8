/*
 * Switches a sprite off by calling setActive(false). A null sprite throws.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;

public abstract class SpriteDeactivator {
    public static void deactivate(AndroidSprite androidSprite) {
        setInactive(androidSprite);
    }

    private static void setInactive(AndroidSprite androidSprite) {
        androidSprite.setActive(false);
    }
}
