/*
 * Lists tile categories, each carrying a fixed solid flag set through its constructor.
 */
package de.peldatec.dungeoncrawl.android.core;

public enum TileCategory {
    CREATURE(true), EFFECT(false), DUNGEON(true), STAIRS(true), WALL(true), CHARACTER(true), ARMOR(false),
    CLOTHING(false), WEAPON(false), TREASURE(true), SURFACE(true), SPECIAL(true), ITEM(true);

    /**
     * False only for EFFECT, ARMOR, CLOTHING and WEAPON.
     */
    public final boolean solid;

    TileCategory(boolean solid) { this.solid = solid; }
}
