package de.peldatec.dungeoncrawl.android.map;

/**
 * Encapsulates the dungeon levels
 *
 */
public enum DungeonLevel {   

    /**
     * Arguments are id, depth offset and label, in that order, which differs from the field order.
     * For example, DUNGEON2 has id 2, depth offset 20 and label "2".
     */
    DUNGEON1(1, 0, "1"),
    DUNGEON2(2, 20, "2");

    /**
     * Id of the dungeon
     */
    public final int id;
    /**
     * Dungeon label
     */
    public final String label;
    /**
     * Depth offset of the dungeon
     */
    public final int depthOffset;

    /**
     * Create a new dungeon level
     *
     * @param id id of the dungeon level
     * @param depthOffset	depth offset of the dungeon
     * @param label label of the dungeon level
     */
    private DungeonLevel(final int id, final int depthOffset, final String label) {
        this.id = id;
        this.label = label;
        this.depthOffset = depthOffset;
    }

    /**
     * Does the dungeon level have the given id?
     *
     * @param levelId the id to check the dungeon level against
     * @param dungeonLevel the dungeon level to check
     * @return true if the dungeon level has the right id, else false
     */
    public static boolean hasId(final int levelId, final DungeonLevel dungeonLevel) {
        // Takes the id first and the level second; a null level throws NullPointerException.
        return dungeonLevel.id == levelId;
    }
}
