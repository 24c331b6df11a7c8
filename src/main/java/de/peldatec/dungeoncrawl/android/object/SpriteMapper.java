package de.peldatec.dungeoncrawl.android.object;

/**
 * Removes an overlay effect from the map once its animation has finished.
 */
public final class SpriteMapper implements Runnable {

    public final EffectFactory factory;
    public final SpriteOverlayEffect effect;
    /**
     * 0 = fading overlay, 1 = explosion, any other value = missile
     */
    public final int mode;

    public SpriteMapper(final EffectFactory factory, final SpriteOverlayEffect effect, final int mode) {
        this.factory = factory;
        this.effect = effect;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                EffectFactory.addOverlayEffect(this.factory, this.effect);
                break;
            case 1:
                EffectFactory.addExplosionEffect(this.factory, this.effect);
                break;
            default:
                EffectFactory.addMissileEffect(this.factory, this.effect);
                break;
        }
    }
}
