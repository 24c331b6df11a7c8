package app.charactercreation;

import main.GameActivity;

/**
 * Stores only the activity reference; ShopTask adds instances to the activity's callback registry.
 */
public final class ShopHolder {

    public final GameActivity shop;

    /**
     * Ctor.
     *
     * @param shop shop instance we access
     */
    public ShopHolder(final GameActivity shop) {
        this.shop = shop;
    }
}
