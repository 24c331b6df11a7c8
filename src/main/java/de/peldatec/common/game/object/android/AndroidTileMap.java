package de.peldatec.common.game.object.android;

import android.graphics.Matrix;
import android.graphics.Paint;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.MatrixPaintable;
import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.android.PaintProvider;
import de.peldatec.common.game.object.Tile;
import de.peldatec.common.game.object.TileMap;

import app.common.util.Point2;
import app.common.util.Rectangle;

import location.LocationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.serialization.GameSerializable;

import app.util.AppUtils;

/**
 * Android specific implementation of a tile map. Includes a rotation and a scale factor.
 */
public class AndroidTileMap extends TileMap implements GameSerializable, MatrixPaintable, PaintProvider {

    /**
     * version of this class for serialization
     */
    private static final int SERIALIZATION_VERSION = 5;
    /**
     * game the tile map belongs to
     */
    private final transient GameEngine game;
    /**
     * paint object for rendering the tiles
     */
    private transient Paint paint = null;
    /**
     * current rotation
     */
    private float rotation = 0;
    /**
     * current scale factor
     */
    private float scale = 1;
    /**
     * matrix with transformations
     */
    private final Matrix matrix = new Matrix();

    /**
     * Creates an empty AndroidTileMap
     *
     * @param game game the tile map belongs to
     */
    public AndroidTileMap(final GameEngine game) {
        super();

        this.game = game;
    }

    /**
     * Creates a tile map of the required size
     *
     * @param game        game the tile map belongs to
     * @param tileWidth   width of a single tile in pixels
     * @param tileHeight  height of a single tile in pixels
     * @param numTilesX   number of tiles in X
     * @param numTilesY   number of tiles in Y
     */
    public AndroidTileMap(final GameEngine game, final int tileWidth, final int tileHeight, final int numTilesX, final int numTilesY) {
        super(tileWidth, tileHeight, numTilesX, numTilesY);

        this.game = game;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        // The version is read and checked first, because every field after it depends on which
        // layout the stream was written with.
        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());

        this.tileWidth = in.readInt();
        this.tileHeight = in.readInt();
        // Version 1 streams hold no rotation or scale. Rotation keeps its current value and scale
        // falls back to 1.
        if (version >= 2) {
            this.rotation = in.readFloat();
            this.scale = in.readFloat();
        } else {
            this.scale = 1;
        }
        // The number of matrix values comes from the stream. serializeTo always writes the 9
        // values of a 3x3 Matrix.
        final float[] matrixValues = new float[in.readInt()];

        for (int i = 0; i < matrixValues.length; ++i) {
            matrixValues[i] = in.readFloat();
        }
        this.matrix.setValues(matrixValues);
        final int numTilesX = in.readInt();
        final int numTilesY = in.readInt();

        // The array is indexed [row][column], i.e. tiles[y][x], with numTilesY rows of numTilesX
        // tiles.
        this.tiles = (AndroidTile[][]) Array.newInstance(AndroidTile.class, numTilesY, numTilesX);
        // Versions 3 and 5 and later use the lookup-table layout that serializeTo writes. Versions
        // 1, 2 and 4 store a class name with each tile instead.
        if (version == 3 || version >= 5) {
            final java.util.Map<Integer, String> tileTypes = new HashMap<>(), imageUrls = new HashMap<>();

            // Each entry brings its own index, so the HashMap iteration order on the writing side
            // does not matter.
            for (int x = in.readInt(); x > 0; --x) {
                final String type = in.readUTF();
                final int key = in.readInt();

                tileTypes.put(key, type);
            }
            for (int x = in.readInt(); x > 0; --x) {
                final String url = in.readUTF();
                final int key = in.readInt();

                imageUrls.put(key, url);
            }
            for (int y = 0; y < numTilesY; ++y) {
                for (int x = 0; x < numTilesX; ++x) {
                    // Per tile the order is type index, then image index, then the tile's own
                    // data. This must match serializeTo. An image index of -1 has no table entry,
                    // so the tile gets a null URL. A type index of -1 alone stands for an empty
                    // cell, which stays null.
                    final String type = tileTypes.get(in.readInt());

                    if (type == null) {
                        continue;
                    }
                    final AndroidTile tile = (AndroidTile) AppUtils.instantiateClass(type);

                    tile.setGame(this.game);
                    tile.setParent(this);
                    tile.deserializeFrom(in, imageUrls.get(in.readInt()));
                    this.tiles[y][x] = tile;
                }
            }
        } else {
            // each tile is stored with its class name
            for (int y = 0; y < numTilesY; ++y) {
                for (int x = 0; x < numTilesX; ++x) {
                    final AndroidTile tile = (AndroidTile) AppUtils.instantiateClass(in.readUTF());

                    tile.setGame(this.game);
                    tile.setParent(this);
                    tile.deserializeFrom(in);
                    this.tiles[y][x] = tile;
                }
            }
        }
    }

    /**
     * Gets the game the tile map belongs to
     *
     * @return  game
     */
    public GameEngine getGame() {
        return this.game;
    }

    /**
     * Gets the location of this object.
     *
     * @return  [x,y]
     */
    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    @Override
    public Matrix getMatrix() {
        return this.matrix;
    }

    @Override
    public Paint getPaint() {
        return this.paint;
    }

    /**
     * Gets the current rotation
     *
     * @return  current rotation in degrees
     */
    public float getRotation() {
        return this.rotation;
    }

    /**
     * Gets the current scale factor
     *
     * @return  current scale factor
     */
    public float getScale() {
        return this.scale;
    }

    /**
     * Gets the x coordinate in screen (pixel) space for the first tile. Not relevant in this implementation.
     *
     * @return 0
     */
    @Override
    public float getX() {
        // The map always starts at the origin, and setX, setY and setLocation(float, float) reject
        // any change.
        return 0;
    }

    /**
     * Gets the y coordinate in screen (pixel) space for the first tile. Not relevant in this implementation.
     *
     * @return 0
     */
    @Override
    public float getY() {
        return 0;
    }

    /**
     * Paints the tiles of the map which lie in the visible area.
     *
     * @param g    canvas to paint on
     * @param area visible area of the map in pixels
     */
    public void paint(final PaintCanvas g, final Rectangle area) {
        for (int y = 0; y < getNumTilesY(); ++y) {
            for (int x = 0; x < getNumTilesX(); ++x) {
                final AndroidTile tile = (AndroidTile) getTile(x, y);

                if (tile != null && tile.isInViewport(area)) {
                    tile.paint(g, area);
                }
            }
        }
    }

    /**
     * Gets the tile at the given coordinates
     *
     * @param location [x,y]
     * @return tile
     */
    public AndroidTile getTileAt(final Point2 location) {
        // Point2 x is the tile column and y is the tile row, both in tile space.
        return (AndroidTile) getTile(location.x, location.y);
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeInt(getTileWidth());
        out.writeInt(getTileHeight());
        out.writeFloat(this.rotation);
        out.writeFloat(this.scale);
        // An android Matrix always has 9 values. The count is still written so the reader can size
        // its array.
        final float[] matrixValues = new float[9];

        this.matrix.getValues(matrixValues);
        out.writeInt(matrixValues.length);
        for (final float value : matrixValues) {
            out.writeFloat(value);
        }
        out.writeInt(getNumTilesX());
        out.writeInt(getNumTilesY());
        // The map header is written first, then both lookup tables, then the tiles. This lets each
        // tile store two ints instead of repeating its class name and image URI.
        final Map<String, Integer> tileTypes = new HashMap<>(), imageUrls = new HashMap<>();

        for (int y = 0; y < getNumTilesY(); ++y) {
            for (int x = 0; x < getNumTilesX(); ++x) {
                final AndroidTile tile = (AndroidTile) getTile(x, y);

                // an empty cell adds nothing to the tables
                if (tile == null) {
                    continue;
                }
                final String type = tile.getClass().getName();

                if (!tileTypes.containsKey(type)) {
                    // Indices are dense and follow first appearance. Tiles of types A, B, A give
                    // A=0 and B=1.
                    tileTypes.put(type, tileTypes.size());
                }
                final String url = tile.getLoadedImage() != null ? tile.getLoadedImage().id.toString() : null;

                // Tiles without an image source add no table entry. They are written with index -1
                // below.
                if (url != null && !imageUrls.containsKey(url)) {
                    imageUrls.put(url, imageUrls.size());
                }
            }
        }
        out.writeInt(tileTypes.size());
        for (final java.util.Map.Entry<String, Integer> entry : tileTypes.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue());
        }
        out.writeInt(imageUrls.size());
        for (final Map.Entry<String, Integer> entry : imageUrls.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue());
        }
        for (int y = 0; y < getNumTilesY(); ++y) {
            for (int x = 0; x < getNumTilesX(); ++x) {
                final AndroidTile tile = (AndroidTile) getTile(x, y);

                // an empty cell is written as type index -1 alone
                if (tile == null) {
                    out.writeInt(-1);
                    continue;
                }
                final Integer typeIdx = tileTypes.get(tile.getClass().getName());

                Objects.requireNonNull(typeIdx, "Tile type integer must not be null");
                out.writeInt(typeIdx);
                final String url = tile.getLoadedImage() != null ? tile.getLoadedImage().id.toString() : null;
                // A tile with no image is written with -1. deserializeFrom turns that into a null
                // URL.
                final Integer urlIdx = url != null ? imageUrls.get(url) : Integer.valueOf(-1);

                Objects.requireNonNull(urlIdx, "Tile image integer must not be null");
                out.writeInt(urlIdx);
                // The URL is passed along with the tile, so the tile does not need to write it
                // again.
                tile.serializeTo(out, url);
            }
        }
    }

    /**
     * Changes the location of this visual.
     *
     * @param location [x,y]
     */
    public void setLocation(final Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    /**
     * Sets a different paint object for rendering the tiles
     *
     * @param paint paint object
     */
    public void setPaint(final Paint paint) {
        this.paint = paint;
    }

    /**
     * Sets a new rotation
     *
     * @param rotation degree must be within [0,360)
     */
    public synchronized void setRotation(final float rotation) {
        // Java's % keeps the sign of the input. 450 becomes 90 and -90 stays -90.
        this.rotation = rotation % 360;
        // The matrix is rebuilt from the rotation and the current uniform scale.
        this.matrix.setRotate(rotation);
        this.matrix.postScale(this.scale, this.scale);
    }

    /**
     * Sets the scale of this visual
     *
     * @param scale scale, must be >0
     */
    public synchronized void setScale(final float scale) {
        this.scale = scale;
        // The matrix is rebuilt from the uniform scale and the current rotation.
        this.matrix.setScale(scale, scale);
        this.matrix.postRotate(this.rotation);
    }

    /**
     * Sets the tile at a given location
     *
     * @param tile tile at location
     * @param x    X coordinate in tile space
     * @param y    Y coordinate in tile space
     */
    @Override
    public void setTile(final Tile tile, final int x, final int y) {
        // Any tile that is not an AndroidTile causes a ClassCastException here.
        setTile((AndroidTile) tile, x, y);
    }

    /**
     * Sets the tile at the given coordinates
     *
     * @param tile     tile
     * @param location [x,y]
     */
    public void setTileAt(final AndroidTile tile, final Point2 location) {
        setTile(tile, location.x, location.y);
    }

    /**
     * Change the x coordinate. Makes no sense for tile map so throw an exception when trying to change it
     *
     * @param x x coordinate
     */
    public void setX(final float x) {
        throw new IllegalStateException("Modifying the location of a tile map is not yet implemented!");
    }

    /**
     * Change the y coordinate. Makes no sense for tile map so throw an exception when trying to change it
     *
     * @param y y coordinate
     */
    public void setY(final float y) {
        throw new IllegalStateException("Modifying the location of a tile map is not yet implemented!");
    }

    /**
     * Change the location. Makes no sense for tile map so throw an exception when trying to change it
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    @Override
    public void setLocation(final float x, final float y) {
        throw new IllegalStateException("Modifying the location of a tile map is not yet implemented!");
    }

    /**
     * Sets a new tile
     *
     * @param tile tile
     * @param x    x coordinate (tile-column)
     * @param y    y coordinate (tile-row)
     */
    public void setTile(final AndroidTile tile, final int x, final int y) {
        // The parent is set only after the base class has stored the tile. It is read back through
        // getTile.
        super.setTile(tile, x, y);
        final AndroidTile stored = (AndroidTile) getTile(x, y);

        if (stored != null) {
            stored.setParent(this);
        }
    }

}
