package de.peldatec.dungeoncrawl.android.data;

import de.peldatec.dungeoncrawl.android.object.QuestSpriteType;

import lombok.Data;

/**
 * One entry placed on a level at x/y. Which optional fields are read depends on the type. Blocking
 * defaults to true unless the data sets it false. Rotation and range are Integer, so an absent
 * value is null rather than 0.
 */
@Data
public class SpecialLocation {

    /**
     * Location type
     */
    public enum LocationType {

        /**
         * starting position of a character
         */
        START,
        /**
         * a merchant NPC
         */
        MERCHANT,
        /**
         * A monster that is placed in the level
         */
        MONSTER,
        /**
         * A game message that is shown
         */
        MESSAGE,
        /**
         * A place containing a treasure
         */
        TREASURE,
        /**
         * An image that is placed on the level
         */
        IMAGE,
        /**
         * A light source
         */
        LIGHT,
        /**
         * a quest NPC
         */
        QUEST
    }

    /**
     * Location type
     */
    private LocationType type;
    /**
     * x coordinate
     */
    private int x;
    /**
     * y coordinate
     */
    private int y;
    /**
     * optional rotation
     */
    private Integer rotation;
    /**
     * optional image name to use on the map
     */
    private String imageName;
    /**
     * optional blocking flag
     */
    private boolean blocking = true;
    /**
     * optional monster type
     */
    private String monsterType;
    /**
     * optional game message
     */
    private GameMessageData gameMessage;
    /**
     * optional treasure data
     */
    private TreasureData treasureData;
    /**
     * optional message that is shown when the location is in sight
     */
    private GameMessageData onSightMessage;
    /**
     * optional message that is shown when the location is touched
     */
    private GameMessageData onTouchMessage;
    /**
     * optional range
     */
    private Integer range;
    /**
     * quest id of this location, for {@link LocationType#QUEST}
     */
    private String questId;
    /**
     * sprite type of this location, for {@link LocationType#QUEST}
     */
    private QuestSpriteType questSpriteType;
}
