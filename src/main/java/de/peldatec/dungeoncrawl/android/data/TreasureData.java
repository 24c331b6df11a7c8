package de.peldatec.dungeoncrawl.android.data;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

/**
 * Describes treasure
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TreasureData {

    /**
     * Treasure type identifiers
     */
    @RequiredArgsConstructor
    public enum TreasureType {
        /**
         * levelAdd is a per-type offset: IMPROVED adds 5, RANDOM_BOSS adds 10, and RANDOM and
         * FIXED add nothing.
         */
        RANDOM(0), IMPROVED(5), RANDOM_BOSS(10), FIXED(0);

        @Getter
        private final int levelAdd;
    }

    private TreasureType type;

    /**
     * Creates treasure data with the given type
     *
     * @param type the treasure type
     * @return object of this class
     */
    public static TreasureData createWithType(TreasureType type) {

        // Both constructors are private, so this is the only way to build an instance; the type is
        // not checked for null.
        return new TreasureData(type);
    }
}
