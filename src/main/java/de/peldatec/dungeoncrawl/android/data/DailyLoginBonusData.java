package de.peldatec.dungeoncrawl.android.data;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Defines the bonus a player gets for logging in on a given day of a streak
 */
@Data
public class DailyLoginBonusData {

    /**
     * Bonuses indexed by their day
     */
    private static final Map<Integer, DailyLoginBonusData> dailyBonuses = new HashMap<>();
    /**
     * day of the login streak, starting with 1
     */
    private int day;
    /**
     * name of the item given
     */
    private String itemName;
    /**
     * number of items given
     */
    private int amount = 1;
    /**
     * name of the drawable resource showing the bonus
     */
    private String imageName;

    /**
     * Returns the bonuses indexed by their day
     *
     * @return  day map
     */
    public static Map<Integer, DailyLoginBonusData> getDailyBonuses() {
        return dailyBonuses;
    }

    /**
     * Returns the bonus for the given day
     *
     * @param day   day of the login streak
     * @return  bonus, null if there is none for this day
     */
    public static DailyLoginBonusData forDay(final int day) {
        return getDailyBonuses().get(day);
    }
}
