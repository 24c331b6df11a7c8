package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import app.common.util.Rectangle;

/**
 * Defines furniture or other room equipment that can be placed in rooms
 */
@Data
@RequiredArgsConstructor
public class RoomEquipment implements NamedEntity {

    /**
     * Enumeration of possible equipment placements
     */
    public enum Placement {
        CENTER, WALL
    }

    /**
     * Describes one tile of a piece of room equipment
     */
    @Data
    public static class TileDefinition {
        /**
         * X-offset of the tile
         */
        private int x;
        /**
         * Y-offset of the tile
         */
        private int y;
        /**
         * Name of the related image
         */
        private String imageName;
        /**
         * Rotation of the furniture
         */
        private int rotation = 0;
        /**
         * True/false, depending on whether the furniture blocks movement
         */
        private boolean blocking = true;
    }
    /**
     * Instances of room equipment types indexed by their names
     */
    private final static Map<String, RoomEquipment> namedValues = new HashMap<>();
    /**
     * Name of the furniture
     */
    private String name;
    /**
     * Width of the furniture
     */
    private int width;
    /**
     * Height of the furniture
     */
    private int height;
    /**
     * Maximum amount of this furniture per room
     */
    private int maxAmount = 1;
    /**
     * Minimum room size
     */
    private int minRoomSize;
    /**
     * Maximum room size
     */
    private int maxRoomSize = Integer.MAX_VALUE;
    /**
     * Minimum level
     */
    private int minLevel = Integer.MIN_VALUE;
    /**
     * Maximum level
     */
    private int maxLevel = Integer.MAX_VALUE;
    /**
     * Placement of the furniture
     */
    private Placement placement;
    /**
     * Tile definition list of room equipment
     */
    private List<TileDefinition> tiles;
    /**
     * true/false depending on whether to allow 180 degree rotation for this piece of furniture
     */
    private boolean allow180DegreeRotation = false;

    /**
     * Checks whether a room equipment is valid for some room size
     *
     * @param roomSize  room size to check
     * @param property  equipment to check
     * @return  true if the equipment is valid for the room size, else false
     */
    public static boolean isValidForRoomSize(final int roomSize, final RoomEquipment property) {
        // Both bounds are inclusive. With the default maxRoomSize of Integer.MAX_VALUE, a piece
        // that sets only minRoomSize has no upper limit.
        return matchesRoomSize(roomSize, property);
    }

    /**
     * Checks whether a room equipment is valid for some level
     *
     * @param level     level to check
     * @param property  equipment to check
     * @return  true if the equipment is valid for the level, else false
     */
    public static boolean isValidForLevel(final int level, final RoomEquipment property) {
        // Unset bounds default to Integer.MIN_VALUE and Integer.MAX_VALUE, so a piece that sets
        // neither matches every level.
        return matchesLevel(level, property);
    }

    /**
     * Lists all RoomEquipments available for a given level and room size
     *
     * @param level     level to check
     * @param roomSize  room size to check
     * @return  list of RoomEquipments valid for the level and room size
     */
    public static List<RoomEquipment> findForLevelAndRoomSize(final int level, final int roomSize) {
        // The result follows HashMap iteration order, which is unspecified, so callers must not
        // rely on it. It is empty when nothing is registered or nothing matches both ranges.
        return getNamedValues().values().stream().filter(equipment -> matchesLevel(level, equipment)).filter(equipment ->
                matchesRoomSize(roomSize, equipment)).collect(Collectors.toList());
    }

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  RoomEquipment instance whose name matches
     */
    @JsonCreator
    public static RoomEquipment forName(final String name) {
        // Returns null when no instance is registered under the name, and Jackson then receives
        // null for that reference.
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, RoomEquipment> getNamedValues() {
        // This is the live static map, not a copy. Entries added or removed here change what
        // forName and findForLevelAndRoomSize see.
        return namedValues;
    }

    /**
     * Helper method that checks whether the level is matched by a given room equipment
     * Used by Streams for filtering.
     *
     * @param level level to check
     * @param equipment    RoomEquipment to check
     * @return  true if the RoomEquipment is valid for that level
     */
    private static boolean matchesLevel(final int level, final RoomEquipment equipment) {
        // Inclusive on both ends, so minLevel 2 and maxLevel 5 match levels 2 through 5. If
        // minLevel is greater than maxLevel, no level matches.
        return equipment.getMinLevel() <= level && equipment.getMaxLevel() >= level;
    }

    /**
     * Helper method that checks whether a roomSize is matched by a given room equipment.
     * Used by Streams for filtering.
     *
     * @param roomSize          room size to check
     * @param property  RoomEquipment to check
     * @return  true if the RoomEquipment is valid for that room size
     */
    private static boolean matchesRoomSize(final int roomSize, final RoomEquipment property) {
        // Same inclusive rule as for levels. The default minRoomSize of 0 and maxRoomSize of
        // Integer.MAX_VALUE accept any non-negative size.
        return property.getMinRoomSize() <= roomSize && property.getMaxRoomSize() >= roomSize;
    }

    /**
     * Returns a rectangle describing the size of the room equipment
     *
     * @return  Rectangle representing the covered area of the room equipment
     */
    public Rectangle getRectangle() {
        // Anchored at 0,0, so the rectangle gives only the extent of the piece, not its position
        // in a room.
        return Rectangle.of(0, 0, getWidth(), getHeight());
    }

    /**
     * Returns the alias name of the furniture
     *
     * @return  alias name
     */
    @Override
    public String getAlias() {
        // furniture has no alias
        return null;
    }

    /**
     * Returns the l10n name of the furniture
     *
     * @return  localized name
     */
    public String getL10NName() {
        // No localized lookup is done; the raw name is returned as is.
        return getName();
    }
    
}
