package de.peldatec.common.game.object.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import app.util.AppUtils;

import app.common.util.Point2;
import app.common.util.Rectangle;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.android.MatrixPaintable;
import de.peldatec.common.game.android.PaintProvider;
import de.peldatec.common.game.object.CollisionDetectionParameters;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.Tile;
import de.peldatec.common.game.object.TileMap;
import de.peldatec.common.game.object.GameObject;

import location.LocationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import graphics.AnchorPoint;
import image.LoadedImage;
import graphics.MatrixOperation;

import app.serialization.GameSerializable;

/**
 * Implements a tile which uses Android's graphics.
 */
public class AndroidTile implements Tile, GameSerializable, MatrixPaintable, PaintProvider {

    /**
     * serialization version
     */
    private static final int SERIALIZATION_VERSION = 5;
    /**
     * paint settings to paint the image without alpha channel
     */
    private static final Paint FULLY_OPAQUE = BitmapUtils.createPaint();
    /**
     * paint settings to paint the image with a 50% alpha channel
     */
    private static final Paint SEMI_TRANSPARENT = BitmapUtils.createPaint();
    /**
     * 'owner' for animation and movement
     */
    private transient GameObject parent = null;
    /**
     * rotation angle in degrees
     */
    private float rotation = 0;
    /**
     * scaling factor
     */
    private float scale = 1;
    /**
     * anchorPoint point at which to position image
     */
    private AnchorPoint anchorPoint = AnchorPoint.TOP_LEFT;
    /**
     * location x component
     */
    private float x = 0;
    /**
     * location y component
     */
    private float y = 0;
    /**
     * location z component
     */
    private float z = 0;
    /**
     * cached width of the image
     */
    private transient int width = 0;
    /**
     * cached height of the image
     */
    private transient int height = 0;
    /**
     * the paint object to use when painting this tile, may be <code>null</code>
     * to use default paint settings
     */
    private transient Paint paint;
    /**
     * the loaded image for this sprite
     */
    private transient LoadedImage image;
    /**
     * the game instance if known
     */
    private transient GameEngine game;
    /**
     * the last Y position the tile was being painted to
     */
    private transient int lastPaintY;
    /**
     * the last X position the tile was being painted to
     */
    private transient int lastPaintX;
    /**
     * the viewport used during the last paint operation
     */
    private transient Rectangle lastViewport;
    /**
     * transparency of the tile: valid values range from 0 to 1; the default value is 0;
     * transparency=0 indicates an opaque tile, transparency=1.0 indicates a transparent tile
     */
    private float transparency = 0.0f;
    /**
     * we cache the collision bit mask for this tile image for bit-perfect collision detection for different scaling steps
     */
    private final transient SparseArray<long[]> bitmasks = new SparseArray<long[]>();
    /**
     * set whether to perform pixel-perfect collision detection or a simple rectangle collision which ignores transparent areas around the image
     */
    private CollisionDetectionParameters collisionDetectionParameters = new CollisionDetectionParameters(false, 0);
    /**
     * attributes to attach to the tile
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * this array contains Matrix instances so that we can reuse temporary Matrix instances as a semi-stack; this way we
     * don't need to create new Matrix instances when repainting a canvas
     */
    private transient Matrix tempMatrices[];

    static {
        SEMI_TRANSPARENT.setAlpha(128);
    }

    /**
     * Calculates and sets the Matrix object for painting of the tile's image.
     * It is assumed that the point passed in is the position where the tile's
     * image should be painted.
     * The matrix is used by the paint(Bitmap, Matrix) method, you should not
     * need to call this method externally.
     * This is not a pure Geter method as it recalculates the paint matrix, too.
     *
     * @param   x paint position x component
     * @param   y paint position y component
     * @return  matrix to use for painting
     */
    private Matrix calculateAndSetPaintMatrix(final int x, final int y) {
        // calculate the matrix to use
        Matrix m;

        // depending on the anchorPoint point type we either paint the tile directly or we first translate to the center position of the tile
        switch (getAnchorPoint()) {
            case CENTER:
                // paint the tile in a way that it is centered around the passed in location
                final int paintX = x - (int) (getWidth() * getScale() / 2);
                final int paintY = y - (int) (getHeight() * getScale() / 2);

                m = calculateAndSetPaintMatrix(paintX, paintY, MatrixOperation.ALL);
                this.lastPaintX = paintX;
                this.lastPaintY = paintY;
                break;
            case TOP_LEFT:
                // paint the tile at the passed in location
                m = calculateAndSetPaintMatrix(x, y, MatrixOperation.ALL);
                this.lastPaintX = x;
                this.lastPaintY = y;
                break;
            default:
                throw new IllegalStateException("Painting for anchor point type " + getAnchorPoint() + " not yet implemented!");
        }

        return m;
    }

    /**
     * Create a new instance using a loaded image for it.
     *
     * @param   image   the image to use
     * @return  newly created instance
     */
    public static AndroidTile createWith(final LoadedImage image) {
        final AndroidTile tile = new AndroidTile();
        tile.setImage(image);
        return tile;
    }

    /**
     * Create a new instance using a {@link Bitmap} for it.
     * A {@link LoadedImage} will be created with a synthetic identifier.
     *
     * @param   image   the image to use
     * @return  newly created instance
     */
    public static AndroidTile createWith(final Bitmap image) {
        return createWith(LoadedImage.create(image.hashCode(), image));
    }

    /**
     * {@inheritDoc}
     *
     * <p>Only PaintCanvas objects are accepted by this implementation.
     * </p>
     *
     * @param   o   PaintCanvas object to paint on
     * @implSpec calls paint(PaintCanvas)
     */
    public void paint(Object o) {
        paint((PaintCanvas) o);
    }

    /**
     * {@inheritDoc}
     *
     * @see #paint(Object, Rectangle)
     */
    public void paint(final PaintCanvas g) {
        paint(g, (int) getX(), (int) getY());
    }

    /**
     * {@inheritDoc}
     *
     * <p>Only PaintCanvas objects are accepted by this implementation.
     * </p>
     *
     * @param   o           PaintCanvas object to paint on
     * @param   visibleArea the area of the location of this object that is visible through the rendered area
     * @implSpec calls paint(PaintCanvas, Rectangle)
     */
    @Override
    public void paint(Object o, Rectangle visibleArea) {
        paint((PaintCanvas) o, visibleArea);
    }

    /**
     * Paints the tile relative to the upper left corner of the given visible area.
     *
     * @implSpec calls paint(PaintCanvas, int, int)
     */
    public void paint(final PaintCanvas g, final Rectangle visibleArea) {
        if (isVisible()) {
            // if we don't have a visible area, we take location (0,0) as basis
            int x0, y0;

            if (visibleArea == null) {
                x0 = 0;
                y0 = 0;
            } else {
                // ...otherwise, we use this area's upper left corner
                final Point2 visibleStart = visibleArea.location;

                x0 = visibleStart.x;
                y0 = visibleStart.y;
            }
            lastViewport = visibleArea;
            paint(g, (int) getX() - x0, (int) getY() - y0);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #setImage(AndroidTile)
     */
    public void setImage(final Tile image) {
        setImage((AndroidTile) image);
    }

    /**
     * {@inheritDoc}
     *
     * @see #setImage(Bitmap)
     * @see #setImage(LoadedImage)
     */
    public void setImage(final AndroidTile image) {
        setImage(image.getLoadedImage());
    }

    /**
     * {@inheritDoc}
     *
     * The cached collision bitmasks are discarded, as they depend on the image.
     *
     * @see #setImage(Bitmap)
     * @see #setImage(AndroidTile)
     */
    public synchronized void setImage(final LoadedImage image) {
        this.image = image;
        if (image == null) {
            this.width = 0;
            this.height = 0;
        } else {
            this.width = image.bitmap.getWidth();
            this.height = image.bitmap.getHeight();
        }
        // the bitmasks depend on the image and have to be recalculated
        bitmasks.clear();
        // invalidate the location of this object
        invalidate();
    }

    /**
     * {@inheritDoc}
     *
     * @see #setImage(LoadedImage)
     * @see #setImage(AndroidTile)
     */
    public void setImage(final Bitmap image) {
        setImage(LoadedImage.create(image.hashCode(), image));
    }

    /**
     * {@inheritDoc}
     *
     * @see #setLocation(float, float)
     */
    public void setLocation(final Point2 aLoc) {
        LocationUtils.setLocation(this, aLoc);
    }

    /**
     * @see #setLocation(Point2)
     */
    @Override
    public void setLocation(final float x, final float y) {
        // only if the location changes we invalidate the object
        if (x != this.x || y != this.y) {
            this.x = x;
            this.y = y;
            invalidate();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #getLocation()
     */
    @Override
    public float getX() {
        return x;
    }

    /**
     * {@inheritDoc}
     *
     * @see #getLocation()
     */
    @Override
    public float getY() {
        return y;
    }

    /**
     * Get the Z component of the tile's position.
     *
     * @return  current z component of tile's position; 0 if none was set
     * @see #setZ(float)
     */
    public float getZ() {
        return z;
    }

    /**
     * @see #setLocation(Point2)
     */
    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    /**
     * {@inheritDoc}
     *
     * @see #setLocation(float, float)
     * @see #setY(float)
     */
    public void setX(final float x) {
        setLocation(x, getY());
    }

    /**
     * @see #setX(float)
     */
    public void setY(final float y) {
        setLocation(getX(), y);
    }

    /**
     * Set the Z component of the tile's position.
     * Setting the z component does not invalidate the tile and will not influence
     * how it is painted.
     *
     * @param   z   the z component of the tile's position
     * @see #setX(float)
     * @see #setY(float)
     */
    public void setZ(final float z) {
        this.z = z;
    }

    /**
     * {@inheritDoc}
     *
     * @see #setRotation(float)
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * {@inheritDoc}
     *
     * @see #getRotation()
     */
    public void setRotation(final float aRotation) {
        rotation = aRotation % 360;
        invalidate();
    }

    /**
     * {@inheritDoc}
     *
     * @see #setScale(float)
     */
    public float getScale() {
        return scale;
    }

    /**
     * {@inheritDoc}
     *
     * @see #getScale()
     */
    public void setScale(final float aScale) {
        scale = aScale;
        invalidate();
    }

    /**
     * {@inheritDoc}
     *
     * @see #setAnchorPoint(AnchorPoint)
     */
    public AnchorPoint getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * {@inheritDoc}
     *
     * @see #getAnchorPoint()
     */
    public void setAnchorPoint(final AnchorPoint anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    /**
     * @see #paint(Object)
     */
    public void paint(final PaintCanvas c, final int x, final int y) {
        if (image == null) {
            Log.d(getClass().getSimpleName(), "Sprite has no image: " + this);
            return;
        }

        // calculate the new matrix for this operation
        // note: the matrix calculation method sets up lastPaintX and lastPaintY
        calculateAndSetPaintMatrix(x, y);

        paint(c, image.bitmap, getMatrix());
    }

    public Matrix calculateAndSetPaintMatrix(final int x, final int y, final MatrixOperation matrixOperation) {
        // we need to reuse matrices to make sure that we don't create a big stack when painting a tile with many children;
        // therefore, we create temporary matrices
        Matrix m = getTempMatrixFor(matrixOperation);

        m.reset();
        if (matrixOperation != MatrixOperation.NO_ROTATE && getRotation() != 0) {
            // center rotation at the center of the image
            m.postRotate(getRotation(), getWidth() / 2f, getHeight() / 2f);
        }
        if (matrixOperation != MatrixOperation.NO_TRANSLATE) {
            m.postTranslate(x, y);
        }
        // calculate scaling if necessary
        if (matrixOperation != MatrixOperation.NO_SCALE && getScale() != 1) {
            m.preScale(getScale(), getScale());
        }
        if (getParent() instanceof MatrixPaintable && ((MatrixPaintable) getParent()).getMatrix() != null) {
            final Matrix parentMatrix;

            // if the parent of this tile is a tile too, make sure to use its paint matrix for repainting in the most effective way
            if (getParent() instanceof AndroidTile) {
                final AndroidTile tile = (AndroidTile) getParent();

                switch (matrixOperation) {
                    // if we need a matrix with some operations left out, we need to recalculate it
                    case NO_ROTATE:
                    case NO_TRANSLATE:
                    case NO_SCALE:
                        parentMatrix = tile.calculateAndSetPaintMatrix(tile.lastPaintX, tile.lastPaintY, matrixOperation);
                        break;
                    // otherwise we can use the parent's last paint matrix
                    default:
                        parentMatrix = tile.getMatrix();
                        break;
                }
            } else {
                parentMatrix = ((MatrixPaintable) getParent()).getMatrix();
            }

            m.postConcat(parentMatrix);
        }

        return m;
    }

    @Override
    public Matrix getMatrix() {
        // the matrix last calculated for painting with all operations
        return getTempMatrixFor(MatrixOperation.ALL);
    }

    /**
     * Paints the given image with the given matrix, using a paint object depending on the tile's transparency.
     *
     * @see #getMatrix()
     */
    public void paint(final PaintCanvas g, final Bitmap image, final Matrix m) {
        final Paint paint = getPaint();
        if (paint != null && getTransparency() < 1) {
            g.drawBitmapWithMatrix(image, m, paint);
        } else if (getTransparency() < 0.33f) {
            g.drawBitmapWithMatrix(image, m, FULLY_OPAQUE);
        } else if (getTransparency() >= 0.33f && getTransparency() < 0.66f) {
            g.drawBitmapWithMatrix(image, m, SEMI_TRANSPARENT);
        } else if (getTransparency() < 1) {
            Log.w(getClass().getSimpleName(), "No painting even though transparency is <100%!");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #setParent(GameObject)
     */
    public GameObject getParent() {
        return parent;
    }

    /**
     * {@inheritDoc}
     *
     * @see #getParent()
     */
    public void setParent(final GameObject aParent) {
        parent = aParent;
    }

    @Override
    public boolean isVisible() {
        // we are visible as long as the transparency is smaller than 1
        return getTransparency() < 1.0f;
    }

    /**
     * Invalidates this tile. If the tile is visible and was inside the viewport of the last
     * paint operation, the game is notified that the UI was modified, which leads to a redraw.
     * Call it e.g. if the image changed or if the object has been moved.
     */
    public void invalidate() {
        if (isVisible()) {
            final GameEngine aGame;

            if (getGame() != null) {
                aGame = getGame();
            } else if (getParent() instanceof AndroidTile) {
                // use the game of the parent tile
                aGame = ((AndroidTile) getParent()).getGame();
            } else {
                aGame = null;
            }
            if (aGame != null && isInViewport(this.lastViewport)) {
                aGame.setUiWasModified(true);
            }
        }
    }

    @Override
    public boolean isInViewport(final Rectangle aViewport) {
        return LocationUtils.isInViewport(this, aViewport);
    }

    /**
     * Get the paint object to use. The paint object that may be used when painting this
     * object. Returns null, if neither the object nor its parent have an own one.
     *
     * @return  instance to use or null, if no paint object is set
     * @see #setPaint(Paint)
     */
    @Override
    public Paint getPaint() {
        // this object has an own paint instance, use it
        // otherwise, check, if the parent has an own one
        Paint paint;
        if (this.paint != null) {
            paint = this.paint;
        } else if(getParent() instanceof PaintProvider) {
            paint = ((PaintProvider) getParent()).getPaint();
        } else {
            paint = null;
        }

        return paint;
    }

    /**
     * Set a paint object to use. The object may use it, if needed. It's up to the object to
     * determine how to use it. If <code>null</code> is passed in, the object uses its default
     * configuration.
     *
     * @param   paint   the paint to set or null, if we want to use our default configuration
     * @see #getPaint()
     */
    public void setPaint(final Paint paint) {
        this.paint = paint;
    }

    /**
     * Get the game instance this tile works with.
     *
     * @return  game instance this tile works in
     */
    public GameEngine getGame() {
        return game;
    }

    /**
     * Set the game instance this tile works with.
     *
     * @param   game    game instance to use
     */
    public void setGame(final GameEngine game) {
        this.game = game;
    }

    public Tile checkCollision(final TileMap map, int x, int y, int x2, int y2) {
        final int tileWidth = map.getTileWidth();
        final int tileHeight = map.getTileHeight();

        final int minX = Math.min(x, x2);
        final int minY = Math.min(y, y2);
        final int maxX = Math.max(x, x2) + getWidth() - 1;
        final int maxY = Math.max(y, y2) + getHeight() - 1;

        // go through all affected tiles to check for tile collision
        for (int x3 = Math.max(0, minX / tileWidth), u = Math.min(map.getNumTilesX() - 1, maxX / tileWidth); x3 <= u; ++x3) {
            for (int y3 = Math.max(0, minY / tileHeight), v = Math.min(map.getNumTilesY() - 1, maxY / tileHeight); y3 <= v; ++y3) {
                final Tile aujTile = map.getTile(x3, y3);

                if (aujTile != null && aujTile.isVisible()) {
                    return aujTile;
                }
            }
        }

        return null;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setCollisionDetectionParameters(final CollisionDetectionParameters parameters) {
        this.collisionDetectionParameters = parameters;
    }

    public CollisionDetectionParameters getCollisionDetectionParameters() {
        return collisionDetectionParameters;
    }

    public void setTransparency(final float transparency) {
        if (transparency < 0 || transparency > 1) {
            throw new IllegalArgumentException("Transparency must be >= 0 && <= 1!");
        }
        if (this.transparency != transparency) {
            invalidate();
            this.transparency = transparency;

            final int alpha = 255 - (int) (255 * transparency);

            if (this.paint == null) {
                if (transparency == 0 || transparency == 0.5f || transparency == 1) {
                    this.paint = null;
                } else {
                    this.paint = new Paint();
                    this.paint.setAlpha(alpha);
                }
            } else {
                this.paint.setAlpha(alpha);
            }
            // ui has been modified
            invalidate();
        }
    }

    public float getTransparency() {
        return this.transparency;
    }

    public void setVisibility(final float visibility) {
        // visibility is inverse to transparency
        setTransparency(1 - visibility);
    }

    public float getVisibility() {
        return 1 - this.transparency;
    }

    public void setVisibilityState(final VisibilityState state) {
        switch (state) {
            case VISIBLE:
                setTransparency(0);
                break;
            case INVISIBLE:
                setTransparency(1);
                break;
            case HALF_TRANSPARENT:
                setTransparency(0.5f);
                break;
            default:
                throw new IllegalArgumentException("Unknown VisibilityState " + state);
        }
    }

    public VisibilityState getVisibilityState() {
        return getTransparency() < 0.33f ? VisibilityState.VISIBLE : getTransparency() < 0.66f ? VisibilityState.HALF_TRANSPARENT : VisibilityState.INVISIBLE;
    }

    /**
     * Check collision with another AndroidTile object at the current position.
     *
     * @param   c   the other sprite
     * @return  true = collision, false = no collision
     * @see #collidesWith(Tile)
     * @see #collidesWith(AndroidTile, int, int)
     */
    public boolean collidesWith(final AndroidTile c) {
        return collidesWith(c, (int) getX(), (int) getY());
    }

    public boolean collidesWith(final Tile tile) {
        return collidesWith((AndroidTile) tile);
    }

    public boolean collidesWith(final AndroidTile c, final int x, final int y) {
        verifyCollisionDetectionWith(c);

        // tiles must be visible to be able to detect collision
        if (!isVisible() || !c.isVisible()) {
            return false;
        }

        // check uncropped rectangles of sprites
        final int myPBorder = this.collisionDetectionParameters.pixelsToIgnore;
        final int otherPBorder = c.getCollisionDetectionParameters().pixelsToIgnore;
        final int myWidth = getWidth();
        final int otherWidth = c.getWidth();
        final int myHeight = getHeight();
        final int otherHeight = c.getHeight();
        // if we have any border pixels that should not be detected by the collision detection, make sure we take them into account
        boolean collided = myPBorder == 0 && otherPBorder == 0
                ? Rectangle.intersects(x, y,
                myWidth, myHeight, (int) c.getX(), (int) c.getY(), otherWidth, otherHeight)
                : Rectangle.intersects(x + myPBorder, y + myPBorder, myWidth - 2 * myPBorder, myHeight - 2 * myPBorder,
                (int) c.getX() + otherPBorder, (int) c.getY() + otherPBorder, otherWidth - 2 * otherPBorder, otherHeight - 2 * otherPBorder);

        if (collided
                // If one of the tiles requests it, perform a pixel-accurate check on collision.
                // Due to performance, no transformations and scalings are calculated for this task.
                && (collisionDetectionParameters.usePixelPerfectCollision || c.getCollisionDetectionParameters().usePixelPerfectCollision)) {
            // check for collision of the two sprite's pixels;
            // take the lower-quality bitmap for the process due to performance issues
            final int d;

            if (myWidth <= 64) {
                d = 0;
            } else if (myWidth < 128) {
                d = 1;
            } else if (myWidth < 256) {
                d = 2;
            } else if (myWidth < 512) {
                d = 3;
            } else {
                d = 4;
            }
            final int e;

            if (otherWidth <= 64) {
                e = 0;
            } else if (otherWidth < 128) {
                e = 1;
            } else if (otherWidth < 256) {
                e = 2;
            } else if (otherWidth < 512) {
                e = 3;
            } else {
                e = 4;
            }
            final int f = Math.max(d, e);
            final long[] myMask = getBitmask(f);

            try {
                final long[] otherMask = c.getBitmask(f);
                // horizontal offset of the other tile at the used scaling step
                final int xDiff = ((int) c.getX() - x) / (1 << f);

                collided = false;
                for (int a1 = Math.max(0, (int) c.getY() - y), b = Math.max(0, y - (int) c.getY());
                        !collided && a1 < myHeight && b < otherHeight;
                        ++a1, ++b) {
                    // check 64 pixels at a time with a bitmask...
                    final long tout2;
                    final long tout1;

                    if (xDiff > 0) {
                        // other tile is right of this one
                        tout1 = myMask[a1];
                        tout2 = otherMask[b] >>> xDiff;
                    } else {
                        // other tile is left of this one
                        tout1 = myMask[a1] >>> -xDiff;
                        tout2 = otherMask[b];
                    }
                    collided = (tout1 & tout2) != 0;
                }
            } catch (final Exception e2) {
                // don't crash when there are no bitmask images (yet);
                // fall back to naive version
                collided = true;
            }
        }

        return collided;
    }

    /**
     * Check if this object collided with another one and find out where they collided.
     *
     * @param   otherTile   the tile to check for collision
     * @return bitmask with flags set for the sides that collided
     */
    public int locateCollision(final AndroidTile otherTile) {
        verifyCollisionDetectionWith(otherTile);

        int b = 0;
        final float x = getX();
        final float y = getY();
        final float otherX = otherTile.getX();
        final float otherY = otherTile.getY();
        final float thisX2 = x + getWidth();
        final float thisY2 = y + getHeight();
        final float otherX2 = otherX + otherTile.getWidth();
        final float otherY2 = otherY + otherTile.getHeight();
        final float rightAmount = Math.max(otherX2 - x + 1.0f, 0);
        final float leftAmount = Math.max(thisX2 - otherX, 0);
        final float bottomAmount = Math.max(otherY2 - y + 1.0f, 0);
        final float topAmount = Math.max(thisY2 - otherY, 0);

        if (rightAmount < getWidth() / 2) {
            b |= 9;
        } else if (leftAmount < getWidth() / 2) {
            b |= 17;
        } else {
            b |= 1;
        }
        if (bottomAmount < getHeight() / 2) {
            b |= 2;
        } else if (topAmount < getHeight() / 2) {
            b |= 4;
        }

        return b;
    }

    public void moveBy(final float xDiff, final float yDiff) {
        // only if difference is non-zero we change anything
        if (xDiff != 0 || yDiff != 0) {
            x += xDiff;
            y += yDiff;
            invalidate();
        }
    }

    public void serializeTo(final ObjectOutputStream out, final String imageId) throws IOException {
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);

        // save the id of the image resource
        if (imageId == null) {
            if (getLoadedImage() != null) {
                out.writeBoolean(true);
                // save image identifier
                out.writeObject(getLoadedImage().id);
            } else {
                out.writeBoolean(false);
            }
        }

        out.writeUTF(getAnchorPoint().name());
        out.writeFloat(getX());
        out.writeFloat(getY());
        out.writeFloat(getZ());
        out.writeFloat(getRotation());
        out.writeFloat(getScale());
        out.writeFloat(getTransparency());
        // serialize collision detection parameters
        final CollisionDetectionParameters collisionDetectionParameters = getCollisionDetectionParameters();

        out.writeBoolean(collisionDetectionParameters.usePixelPerfectCollision);
        out.writeInt(collisionDetectionParameters.pixelsToIgnore);

        // save all attributes
        for (final Map.Entry<String, Object> entry : attributes.entrySet()) {
            // only attributes which do not have null as value will be serialized
            final Object value = entry.getValue();

            if (value != null) {
                // indicate that this attribute may be read
                out.writeBoolean(true);

                final Object key = entry.getKey();

                // save attribute class and key
                AppUtils.writeClassName(out, key);
                if (key instanceof GameSerializable) {
                    ((GameSerializable) key).serializeTo(out);
                } else {
                    out.writeObject(key);
                }
                // save attribute class and value
                AppUtils.writeClassName(out, value);
                if (value instanceof GameSerializable) {
                    ((GameSerializable) value).serializeTo(out);
                } else {
                    out.writeObject(value);
                }
            }
        }
        // indicate that there are no more attributes to read
        out.writeBoolean(false);
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        serializeTo(out, null);
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        deserializeFrom(in, null);
    }

    public void deserializeFrom(final ObjectInputStream in, final Object defaultImageId) throws IOException {
        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());

        // we start with an image having id defaultImageId
        Object imageId = defaultImageId;

        // if we should load the image, read its id
        if (imageId == null && in.readBoolean()) {
            try {
                imageId = in.readObject();
            } catch (final ClassNotFoundException ex) {
                throw new IOException(ex);
            }
        }

        if (imageId != null) {
            final Bitmap image = game.loadImageById(imageId);

            if (image == null) {
                throw new IOException("Can't load image for id " + imageId);
            }
            setImage(LoadedImage.create(imageId, image));
        }
        // deserialize all relevant data for the object
        if (version >= 3) {
            setAnchorPoint(AnchorPoint.valueOf(in.readUTF()));
        }
        setX(in.readFloat());
        setY(in.readFloat());
        if (version >= 5) {
            setZ(in.readFloat());
        }
        setRotation(in.readFloat());
        if (version >= 2) {
            setScale(in.readFloat());
        } else {
            setScale(1);
        }
        if (version <= 3) {
            setVisibilityState(VisibilityState.valueOf(in.readUTF()));
        } else {
            setTransparency(in.readFloat());
        }
        // deserialize collision detection parameters
        final boolean usePixelPerfectCollision = in.readBoolean();
        final int pixelsToIgnore = in.readInt();

        setCollisionDetectionParameters(new CollisionDetectionParameters(usePixelPerfectCollision, pixelsToIgnore));
        // clear existing attributes
        attributes.clear();
        // restore all attributes
        final Map<String, Object> thisAttributes = attributes;

        while (in.readBoolean()) {
            // read in key and value for the next attribute
            Object key = AppUtils.instantiateClass(in.readUTF());

            if (key instanceof GameSerializable) {
                ((GameSerializable) key).deserializeFrom(in);
            } else {
                try {
                    key = in.readObject();
                } catch (final ClassNotFoundException ex) {
                    throw new IOException("Could not deserialize object of type " + key.getClass(), ex);
                }
            }

            Object value = null;
            IOException storedIoException = null;

            try {
                value = AppUtils.instantiateClass(in.readUTF());
            } catch (final IOException ex) {
                storedIoException = ex;
            }
            if (value instanceof GameSerializable) {
                ((GameSerializable) value).deserializeFrom(in);
            } else {
                try {
                    value = in.readObject();
                } catch (final ClassNotFoundException ex) {
                    if (value != null) {
                        throw new IOException("Could not deserialize object of type " + value.getClass(), ex);
                    } else {
                        throw storedIoException;
                    }
                }
            }

            // register attribute
            ((Map) thisAttributes).put(key, value);
        }
    }

    public int locateCollision(final Tile otherTile) {
        return locateCollision((AndroidTile) otherTile);
    }

    public void addAttribute(final String type, final Object attribute) {
        attributes.put(type, attribute);
    }

    public Object getAttribute(final String type) {
        return attributes.get(type);
    }

    public Object getAttributeOrDefault(final String type, final Object defaultValue) {
        return attributes.containsKey(type) ? attributes.get(type) : defaultValue;
    }

    public void removeAttribute(final String type) {
        attributes.remove(type);
    }

    /**
     * Clones this tile. The clone gets its own copy of the attribute map and of the paint, and an empty bitmask cache.
     *
     * @return the cloned tile
     */
    @Override
    public AndroidTile clone() {
        try {
            final AndroidTile clone = (AndroidTile) super.clone();

            // reset temporary matrices
            clone.tempMatrices = null;
            // the clone gets its own paint object
            clone.paint = this.paint == null ? null : new Paint(this.paint);

            // the bitmask cache is final, so it has to be replaced via reflection
            final Field bitmasksField = AndroidTile.class.getDeclaredField("bitmasks");

            bitmasksField.setAccessible(true);
            bitmasksField.set(clone, new SparseArray<long[]>());

            // the attribute map is final, so it has to be replaced via reflection
            final Field attributeField = AndroidTile.class.getDeclaredField("attributes");

            attributeField.setAccessible(true);

            // copy all existing attributes to the new map
            final Map<String, Object> newAttributeMap = new HashMap<String, Object>(attributes);

            // assign the new map of attributes
            attributeField.set(clone, newAttributeMap);

            return clone;
        } catch (final CloneNotSupportedException | IllegalAccessException | NoSuchFieldException ex) {
            throw new IllegalStateException("Could not clone object " + this, ex);
        }
    }

    public Object getImage() {
        return getLoadedImage();
    }

    /**
     * Get the image used by tile.
     * <p>Use getImage()/setImage() to access this value generically.
     * </p>
     *
     * @return  the image
     */
    public final LoadedImage getLoadedImage() {
        return image;
    }

    /**
     * we cache the collision bit mask for this tile image for bit-perfect collision detection
     * for different scaling steps
     *
     * @param   factor  determines the size of the mask compared to the original image size:
     *                  0 = original image size
     *                  1 = half the width of the original image (one bit per two pixel columns, one mask per pixel row)
     *                  2 = quater the width of the original image
     *                  etc.
     * @return  bit mask for the image at the given scaling step
     */
    private synchronized long[] getBitmask(final int factor) {
        long[] mask = bitmasks.get(factor);

        if (mask == null) {
            if (game != null) {
                // we use the cache to store the bitmask (if available)
                mask = BitmapUtils.getCachedRowMasks(image.bitmap, factor, game.getBitmaskCache());
            } else {
                mask = BitmapUtils.buildRowMasks(image.bitmap, factor);
            }
            bitmasks.put(factor, mask);
        }

        return mask;
    }

    /**
     * Get a temporary Matrix instance for the given operation.
     * <p>Use this method to access the tempMatrices array, as this array may be initialized
     * lazily.
     * </p>
     *
     * @param   matrixOperation matrix operation to be done with temporary matrix;
     *                          internally matrices are stored by matrix operation enum ordinal;
     *                          as we might need to be able to store different matrices in a tiles parent tile hierarchy,
     *                          this parameter allows us to signal for which operation we want to get a matrix;
     *                          you might use ALL here if you know that there is no information about the current drawing operation
     * @return  the matrix or a newly created one
     */
    private Matrix getTempMatrixFor(final MatrixOperation matrixOperation) {
        if (this.tempMatrices == null) {
            // array maps enum ordinal to matrix
            this.tempMatrices = new Matrix[MatrixOperation.values().length];
        }

        final int idx = matrixOperation.ordinal();
        Matrix m = this.tempMatrices[idx];

        if (m == null) {
            m = new Matrix();
            this.tempMatrices[idx] = m;
        }

        return m;
    }

    /**
     * Verify that we can do a collision detection with another tile instance.
     * This method logs a warning message if something is wrong.
     *
     * @param   other   the other tile instance to check collision detection with
     */
    private void verifyCollisionDetectionWith(final AndroidTile other) {
        // warn if collision detection might not work correctly
        if (getRotation() != 0 || other.getRotation() != 0 || !Objects.equals(getParent(), other.getParent())) {
            Log.w(getClass().getSimpleName(), "Collision detection might not work correctly for rotated tiles or tiles with different parent objects");
        }
    }
}
