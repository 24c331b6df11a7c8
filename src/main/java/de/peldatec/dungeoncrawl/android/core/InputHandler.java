package de.peldatec.dungeoncrawl.android.core;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;

import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.common.util.Point2;

import java.util.Collection;

/**
 * Turns the player's input on the game view into game actions: a tap runs the most important
 * action at the tapped field, a long press opens the menu of all actions there, pinching zooms
 * the map, and the direction keys or the trackball move the hero by one field.
 */
public final class InputHandler {

    public final DungeonCrawlGame game;
    public final View view;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public InputHandler(final DungeonCrawlGame game, final View view) {
        this.game = game;
        this.view = view;
        this.gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                return InputHandler.this.runFirstActionAt(Point2.of((int) e.getX(), (int) e.getY()));
            }

            @Override
            public void onLongPress(final MotionEvent e) {
                if (DungeonCrawlGame.areControlsEnabledFor(InputHandler.this.game)) {
                    InputHandler.this.game.showPopupMenuAt(Point2.of((int) e.getX(), (int) e.getY()));
                }
            }
        });
        this.scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                final double scale = InputHandler.this.game.getDynamicScale() * detector.getScaleFactor();

                InputHandler.this.game.setDynamicScale((float) Math.max(DungeonCrawlGame.DYNAMIC_SCALE_MIN, Math.min(DungeonCrawlGame.DYNAMIC_SCALE_MAX, scale)));
                InputHandler.this.game.setUiWasModified(true);
                return true;
            }
        });
    }

    /**
     * @param event touch event on the game view
     * @return true, the game view consumes all touches
     */
    public boolean handleTouch(final MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        if (!this.scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Move the hero one field in the direction of a direction key
     *
     * @param keyCode code of the released key
     * @return true if the key was a direction key
     */
    public boolean handleKeyUp(final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return this.moveHero(Direction.NORTH);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return this.moveHero(Direction.SOUTH);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return this.moveHero(Direction.WEST);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return this.moveHero(Direction.EAST);
            default:
                return false;
        }
    }

    /**
     * Move the hero one field in the direction the trackball was rolled
     *
     * @param event trackball event
     * @return true if the trackball was rolled far enough for a move
     */
    public boolean handleTrackball(final MotionEvent event) {
        final float x = event.getX(), y = event.getY();

        if (event.getAction() != MotionEvent.ACTION_MOVE || Math.max(Math.abs(x), Math.abs(y)) < 0.5f) {
            return false;
        }
        if (Math.abs(x) > Math.abs(y)) {
            return this.moveHero(x > 0 ? Direction.EAST : Direction.WEST);
        }
        return this.moveHero(y > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    /**
     * The view got a new size: the camera jumps to the hero again
     */
    public void onSurfaceChanged(final SurfaceHolder holder, final float scale, final int width, final int height) {
        this.game.getCameraHandler().setMode(BitmapCache.MODE_JUMP);
        this.game.setUiWasModified(true);
    }

    /**
     * Run the most important of the actions possible at the field shown at the given screen
     * position
     *
     * @return true if an action was queued
     */
    private boolean runFirstActionAt(final Point2 screenPosition) {
        if (!DungeonCrawlGame.areControlsEnabledFor(this.game)) {
            return false;
        }
        final Point2 tile = this.game.getMapPositionFor(screenPosition);
        final Collection<MenuAction> actions = DungeonCrawlGame.determinePossibleGameActions(this.game, tile);

        if (actions.isEmpty()) {
            return false;
        }
        DungeonCrawlGame.queueGameActionFor(this.game, actions.iterator().next(), tile);
        return true;
    }

    /**
     * Move the hero to the neighbouring field in the given direction
     *
     * @return true if the hero exists
     */
    private boolean moveHero(final Direction direction) {
        final HeroSprite hero = this.game.getHeroSprite();

        if (hero == null) {
            return false;
        }
        DungeonCrawlGame.queueGameActionFor(this.game, MenuAction.MOVE, hero.getTileLocation().plus(direction.offset));
        return true;
    }
}
