package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * A named progression that maps a skill rank to a bonus. Instances are shared through the static
 * name map, which is filled elsewhere.
 */
@Data
public class SkillProgressionData implements NamedEntity {

    // all named skill progressions
    private static final Map<String, SkillProgressionData> namedValues = new HashMap<>();

    /**
     * Get the skill progression with the given name
     * @param name name to search with
     * @return found progression
     */
    @JsonCreator
    public static SkillProgressionData forName(final String name) {
        // Jackson uses this to turn a name string into the shared instance. An unknown name
        // returns null instead of throwing.
        return getNamedValues().get(name);
    }

    /**
     * Get named skill progressions
     * @return named skill progressions
     */
    public static Map<String, SkillProgressionData> getNamedValues() {
        // The live, unsynchronized map is returned, so callers can add or remove entries through
        // it.
        return namedValues;
    }

    /**
     * progression name
     */
    private String name;
    /**
     * starting value
     */
    private int startingValue;
    /**
     * progression definition
     */
    private SkillProgressionSegment[] segments;

    /**
     * Determine skill level bonus of a rank.
     * @param rank rank to determine the bonus for
     * @return value
     */
    public int getBonusForRank(final int rank) {
        // Rank 0 yields only the starting value. Any other rank sums the segments alone, without
        // the starting value, and needs segments to be set.
        if (rank == 0) {
            // return starting value for level 0 skill
            return startingValue;
        } else {
            // return sum of segments
            int totalBonus = 0;
            // loop over all segments
            for (final SkillProgressionSegment segment : segments) {
                // only segments starting at or below the rank contribute
                if (rank >= SkillProgressionSegment.fromRankOf(segment)) {
                    // rank covers the whole segment?
                    if (rank >= SkillProgressionSegment.toRankOf(segment)) {
                        // Rank is at or past the segment end, so the whole segment counts. For
                        // example, fromRank 1, toRank 10, progress 5 and rank 15 give (10 - 1 + 1)
                        // * 5 = 50.
                        totalBonus += (SkillProgressionSegment.toRankOf(segment) - SkillProgressionSegment.fromRankOf(segment) + 1) * SkillProgressionSegment.progressOf(segment);
                    } else {
                        // Rank falls inside the segment, so only the ranks up to it count. With
                        // the same segment, rank 7 gives (7 - 1 + 1) * 5 = 35.
                        totalBonus += (rank - SkillProgressionSegment.fromRankOf(segment) + 1) * SkillProgressionSegment.progressOf(segment);
                    }
                }
            }

            // Segments are summed independently, so overlapping segments both count and their
            // order does not matter.
            return totalBonus;
        }
    }

    @Override
    public String getAlias() {
        return null;
    }

    public String getL10NName() {
        return getName();
    }

    /**
     * Segment of a skill progression
     */
    @Data
    public static class SkillProgressionSegment {

        /**
         * Get the fromRank property
         * @param segment segment to get property of
         * @return property to get
         */
        public static int fromRankOf(final SkillProgressionSegment segment) {
            return segment.fromRank;
        }

        /**
         * Get the toRank property
         * @param segment segment to get property of
         * @return property to get
         */
        public static int toRankOf(final SkillProgressionSegment segment) {
            return segment.toRank;
        }

        /**
         * Get the progress property
         * @param segment segment to get property of
         * @return property to get
         */
        public static int progressOf(final SkillProgressionSegment segment) {
            return segment.progress;
        }

        /**
         * first level affected
         */
        private int fromRank;
        /**
         * last level affected (included)
         */
        private int toRank;
        /**
         * by what value the skill increases with every level
         */
        private int progress;
    }
}
