package de.peldatec.dungeoncrawl.android.data;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonCreator;

import app.common.util.Point2;

import de.peldatec.dungeoncrawl.android.meta.Item;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Contains all the configuration data for a quest.
 */
@Data
public class QuestData {

    @Data
    public static class QuestGiverData {

        private String image;
        private int x, y;
        private GameMessageData assignQuestMessage;
        private GameMessageData questRewardMessage;

        public Point2 getLocation() {
            return Point2.of(this.x, this.y);
        }

    }

    /**
     * Checks whether the given quest has the given ID.
     *
     * @param id the quest's ID that needs to match
     * @param quest the quest to check
     * @return  true if the quest's ID equals the given ID
     */
    public static boolean matchesId(final String id, final QuestData quest) {
        // A quest whose own ID is null throws here, while a null id argument just never matches.
        return quest.getId().equals(id);
    }

    /**
     * A single map is shared by every caller; both lookups only see quests already put into it.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, QuestData> levelValues = new HashMap<>();
    private String id;
    private int whenReachingLevel;
    private int atLevel;
    private QuestGiverData questGiver;
    private MapSnippet[] snippets;
    private SpecialLocation[] specialLocations;
    private Map<Item, Integer> treasures = new HashMap<>();
    private GameMessageData onLevelEnteredMessage;

    @JsonCreator
    public static QuestData forId(final String id) {
        // This is a linear scan over all quests. If several share an ID, the first in HashMap
        // iteration order wins, and that order is unspecified. It returns null when nothing
        // matches.
        return getLevelValues().values().stream()
                .filter(quest -> matchesId(id, quest))
                .findFirst()
                .orElse(null);
    }

    /**
     * Gets a QuestData by level.
     *
     * @param   level   level of the quest to search for
     * @return  searched quest or null if not found
     */
    public static QuestData forLevel(final Integer level) {
        // A level with no quest, including a null level, yields null.
        return getLevelValues().get(level);
    }

    /**
     * Gets the quests keyed by their level
     *
     * @return  current value
     */
    public static Map<Integer, QuestData> getLevelValues() {
        return levelValues;
    }

}
