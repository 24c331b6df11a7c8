package de.peldatec.dungeoncrawl.android.map;

/**
 * Encapsulates the different tile types used by the tile based map
 */
public enum TileType {

    /**
     * Characters are not unique: TRAPPED_DOOR shares 'D' with CLOSED_DOOR, and TRAPPED_CHEST
     * shares 'C' with CLOSED_CHEST. Chests, monsters, barrels and weapon tables can be seen through but
     * not walked on.
     */
    FLOOR(' ', true, true),
    WALL('#', false, false),
    CLOSED_DOOR('D', false, false),
    OPEN_DOOR('d', true, true),
    SECRET_DOOR('H', false, false),
    TRAPPED_DOOR('D', false, false),
    STAIRS_UP('S', true, true),
    STAIRS_DOWN('s', true, true),
    CLOSED_CHEST('C', false, true),
    OPEN_CHEST('c', false, true),
    TRAPPED_CHEST('C', false, true),
    MONSTER('m', false, true),
    GRASS('g', true, true),
    PATH('p', true, true),
    TELEPORTER('t', true, true),
    MAIN_TELEPORTER('T', true, true),
    BARREL('b', false, true),
    TABLE_WEAPONS('w', false, true);

    public final char symbol;
    public final boolean walkable;
    public final boolean transparent;

    /**
     * Create a new tile type which is represented by a given character
     * 
     * @param c             character corresponding to this tile type
     * @param walkable      can creatures walk on it?
     * @param transparent   can creatures see through it?
     */
    private TileType(final char c, final boolean walkable, final boolean transparent) {
        this.symbol = c;
        this.walkable = walkable;
        this.transparent = transparent;
    }

    /**
     * Get a tile type from a character
     * 
     * @param c character to convert
     * @return associated tile type if any, else null
     */
    public static TileType fromSymbol(final char c) {
        // Scans in declaration order and returns the first match. So 'D' always gives CLOSED_DOOR
        // and 'C' gives CLOSED_CHEST, and the trapped types are never returned. Unknown characters
        // give null.
        for (final TileType tt : TileType.values()) {
            if (tt.symbol == c) {
                return tt;
            }
        }

        return null;
    }
}
