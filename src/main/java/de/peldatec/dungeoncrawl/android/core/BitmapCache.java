package de.peldatec.dungeoncrawl.android.core;

import android.graphics.PointF;

import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.common.util.Point2;

/**
 * Moves the camera, i.e. the center of the game view, towards the hero and keeps the zoom in the
 * range allowed for the current game mode
 */
public final class BitmapCache {

    /**
     * mode in which the camera follows its target smoothly
     */
    public static final int MODE_FOLLOW = 0;
    /**
     * mode in which the camera jumps to the hero with its next move, then follows again
     */
    public static final int MODE_JUMP = 1;

    public final DungeonCrawlGame game;
    /**
     * map position in pixels the camera moves to
     */
    private final PointF target = new PointF();
    private int mode = MODE_JUMP;

    public BitmapCache(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * @param mode {@link #MODE_FOLLOW} or {@link #MODE_JUMP}
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Let the camera follow the hero, who just moved. During auto-play the view zooms out to no
     * less than {@link DungeonCrawlGame#DYNAMIC_SCALE_MIN_AUTO}, in steps so that the zoom is
     * reached after the given number of moves.
     *
     * @param rounds number of moves after which the zoom is reached
     */
    public void moveAndZoom(final int rounds) {
        this.updateTarget();
        if (this.game.hasGameMode(GameMode.AUTO_PLAY)) {
            final float scale = this.game.getDynamicScale();

            if (scale < DungeonCrawlGame.DYNAMIC_SCALE_MIN_AUTO) {
                this.game.setDynamicScale(scale + (float) (DungeonCrawlGame.DYNAMIC_SCALE_MIN_AUTO - scale) / Math.max(1, rounds));
            }
        }
    }

    /**
     * Move the camera a part of the way to its target, or all the way after a jump was requested
     *
     * @param pacingFactor the camera covers one part in this many of the remaining way
     */
    public void moveCamera(final int pacingFactor) {
        final PointF center = this.game.center;

        if (this.mode == MODE_JUMP) {
            if (!this.updateTarget()) {
                return;
            }
            center.set(this.target);
            this.mode = MODE_FOLLOW;
            this.game.setUiWasModified(true);
        } else if (!center.equals(this.target.x, this.target.y)) {
            final float dx = (this.target.x - center.x) / Math.max(1, pacingFactor);
            final float dy = (this.target.y - center.y) / Math.max(1, pacingFactor);

            // the last pixel is covered at once, so the camera comes to rest
            center.set(Math.abs(dx) < 1 ? this.target.x : center.x + dx, Math.abs(dy) < 1 ? this.target.y : center.y + dy);
            this.game.setUiWasModified(true);
        }
    }

    /**
     * Set the target to the center of the hero's field
     *
     * @return false if there is no hero
     */
    private boolean updateTarget() {
        final HeroSprite hero = this.game.getHeroSprite();

        if (hero == null) {
            return false;
        }
        final Point2 location = hero.getLocation();
        final int halfTile = this.game.getTileSize() / 2;

        this.target.set(location.x + halfTile, location.y + halfTile);
        return true;
    }
}
