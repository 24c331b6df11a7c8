package de.peldatec.common.game.object;

/**
 * A map of equally sized tiles arranged in rows and columns.
 */
public abstract class TileMap implements GameObject {

    /**
     * the tiles, indexed [row][column]
     */
    protected Tile[][] tiles;
    /**
     * width of a single tile in pixels
     */
    protected int tileWidth;
    /**
     * height of a single tile in pixels
     */
    protected int tileHeight;

    /**
     * Create an empty tile map; its tiles are set later, e.g. when it gets deserialized.
     */
    protected TileMap() {
    }

    /**
     * Create a tile map of the given size without any tiles set.
     *
     * @param numTilesX  number of tiles in a row
     * @param numTilesY  number of rows
     * @param tileWidth  width of a single tile in pixels
     * @param tileHeight height of a single tile in pixels
     */
    protected TileMap(final int numTilesX, final int numTilesY, final int tileWidth, final int tileHeight) {
        this.tiles = new Tile[numTilesY][numTilesX];
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * @return width of a single tile in pixels
     */
    public int getTileWidth() {
        return this.tileWidth;
    }

    /**
     * @return height of a single tile in pixels
     */
    public int getTileHeight() {
        return this.tileHeight;
    }

    /**
     * @return number of tiles in a row
     */
    public int getNumTilesX() {
        return this.tiles == null || this.tiles.length == 0 ? 0 : this.tiles[0].length;
    }

    /**
     * @return number of rows
     */
    public int getNumTilesY() {
        return this.tiles == null ? 0 : this.tiles.length;
    }

    /**
     * @return width of the whole map in pixels
     */
    public int getWidth() {
        return getNumTilesX() * this.tileWidth;
    }

    /**
     * @return height of the whole map in pixels
     */
    public int getHeight() {
        return getNumTilesY() * this.tileHeight;
    }

    /**
     * Get the tile at the given tile coordinates.
     *
     * @param x column
     * @param y row
     * @return tile or null if none is set there
     */
    public Tile getTile(final int x, final int y) {
        return this.tiles[y][x];
    }

    /**
     * Set the tile at the given tile coordinates and move it to the matching pixel location.
     *
     * @param tile tile to set, may be null
     * @param x    column
     * @param y    row
     */
    public void setTile(final Tile tile, final int x, final int y) {
        this.tiles[y][x] = tile;
        if (tile != null) {
            tile.setLocation(x * this.tileWidth, y * this.tileHeight);
        }
    }

    /**
     * @return true once the map has its tiles
     */
    public boolean isInitialized() {
        return this.tiles != null;
    }
}
