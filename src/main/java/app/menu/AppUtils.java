/*
 * Static helpers with no fields or shared state: a guarded hand-off of a character back to its
 * screen callbacks, lookups that turn small 1-based codes into fixed strings, a reader that takes
 * a binder-backed wrapper out of a Parcel, and short string and set builders. The lookups handle
 * codes that are out of range in one of two ways. Some throw a NullPointerException, and others
 * return the text "null". The class is abstract, so callers use the methods statically and never
 * create an instance.
 */
package app.menu;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

import app.character.ui.CharacterScreenCallbacks;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.HashSet;
import java.util.Objects;

/**
 * Provides several convenience methods used by the app
 */
public abstract class AppUtils {

    /**
     * Hands the character of the given callbacks back to them.
     * <p>
     * The character is determined before the callbacks are invoked, and any problem,
     * including a missing character, is passed to the callbacks' activity.
     */
    public static void runWithCharacter(CharacterScreenCallbacks callbacks) {
        // If getCharacter returns null, requireNonNull throws a NullPointerException with the
        // given message, so setCharacter never runs. That exception, and any thrown by
        // setCharacter, is caught below.
        try {
            PlayerCharacter character = callbacks.getCharacter();
            Objects.requireNonNull(character, "Can't determine character");
            callbacks.setCharacter(character);
        } catch (final Exception e) {
            // The failure stops here and is not rethrown, so the caller cannot tell that the
            // hand-off failed.
            callbacks.getActivity().handleError(e);
        }
    }

    /**
     * Accepts codes 1 to 11. Any other value reaches throw null, which raises a
     * NullPointerException.
     */
    public static String getEncodedIdSetA(int i) {
        switch (i) {
            case 1:return "CgkIgIuT3pICEAIQAw";
            case 2:return "CgkIgIuT3pICEAIQBA";
            case 3:return "CgkIgIuT3pICEAIQBQ";
            case 4:return "CgkIgIuT3pICEAIQBg";
            case 5:return "CgkIgIuT3pICEAIQDw";
            case 6:return "CgkIgIuT3pICEAIQEA";
            case 7:return "CgkIgIuT3pICEAIQEQ";
            case 8:return "CgkIgIuT3pICEAIQEg";
            case 9:return "CgkIgIuT3pICEAIQEw";
            case 10:return "CgkIgIuT3pICEAIQFA";
            case 11:return "CgkIgIuT3pICEAIQFQ";
        }
        throw null;
    }

    /**
     * Accepts codes 1 to 22. Any other value ends in a NullPointerException from throw null.
     */
    public static String getEncodedIdSetB(int i) {
        switch (i) {
            case 1:return "CgkIgIuT3pICEAIQFw";
            case 2:return "CgkIgIuT3pICEAIQGA";
            case 3:return "CgkIgIuT3pICEAIQGQ";
            case 4:return "CgkIgIuT3pICEAIQHA";
            case 5:return "CgkIgIuT3pICEAIQHQ";
            case 6:return "CgkIgIuT3pICEAIQHg";
            case 7:return "CgkIgIuT3pICEAIQKg";
            case 8:return "CgkIgIuT3pICEAIQKw";
            case 9:return "CgkIgIuT3pICEAIQLA";
            case 10:return "CgkIgIuT3pICEAIQLQ";
            case 11:return "CgkIgIuT3pICEAIQGg";
            case 12:return "CgkIgIuT3pICEAIQGw";
            case 13:return "CgkIgIuT3pICEAIQHw";
            case 14:return "CgkIgIuT3pICEAIQIA";
            case 15:return "CgkIgIuT3pICEAIQIQ";
            case 16:return "CgkIgIuT3pICEAIQIg";
            case 17:return "CgkIgIuT3pICEAIQIw";
            case 18:return "CgkIgIuT3pICEAIQJA";
            case 19:return "CgkIgIuT3pICEAIQJQ";
            case 20:return "CgkIgIuT3pICEAIQNg";
            case 21:return "CgkIgIuT3pICEAIQLg";
            case 22:return "CgkIgIuT3pICEAIQLw";
        }
        throw null;
    }

    /**
     * The parcel must be positioned at a strong binder. Because it is recycled before returning,
     * the caller must not read or reuse it afterwards.
     */
    public static IObjectWrapper readWrapper(Parcel parcel) {
        IObjectWrapper wrapporInterface = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapporInterface;
    }

    /**
     * The int comes first in the parameters but is appended last. For example, appendInt(7, "x")
     * gives "x7". new StringBuilder throws if str is null.
     */
    public static String appendInt(int i, String str) {
        return new StringBuilder(str).append(i).toString();
    }

    /**
     * The two ints alternate with the strings. For example, ("a", 1, 2, "b") gives "a1b2".
     */
    public static String concatMixed(String str, int i, int j, String str2) {
        return new StringBuilder(str).append(i).append(str2).append(j).toString();
    }

    /**
     * A null argument is rendered as the text "null" rather than throwing.
     */
    public static String concat2(String str1, String str2) {
        return str1 + str2;
    }

    public static String concat3(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    /**
     * The caller's builder is changed, and the result is its whole content. For example, a builder
     * holding "ab" with (3, "c") returns "ab3c" and keeps that text.
     */
    public static String appendIntAndString(StringBuilder builder, int i, String str) {
        builder.append(i);
        builder.append(str);
        return builder.toString();
    }

    /**
     * Appends to the caller's builder and returns everything it now holds, not only the two added
     * strings.
     */
    public static String appendStrings(StringBuilder builder, String str1, String str2) {
        builder.append(str1);
        builder.append(str2);
        return builder.toString();
    }

    /**
     * code is appended before str3. For example, ("a", 1, "b", "c", 2) gives "a1b2c". The builder
     * is returned so the caller can keep appending.
     */
    public static StringBuilder buildMixed(String str1, int i, String str2, String str3, int code) {
        return new StringBuilder(str1).append(i).append(str2).append(code).append(str3);
    }

    /**
     * Returns the builder itself, not a String, so further appends go onto the same object.
     */
    public static StringBuilder buildStrings(String str1, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str1).append(str2).append(str3).append(str4).append(str5);
    }

    /**
     * Equal strings collapse into one entry, so the set grows by between zero and four. The raw
     * HashSet type lets the call compile whatever the set's element type is.
     */
    public static void addAll4(HashSet hashSet, String str1, String str2, String str3, String str4) {
        hashSet.add(str1);
        hashSet.add(str2);
        hashSet.add(str3);
        hashSet.add(str4);
    }

    /**
     * Unlike concat2, this throws a NullPointerException when str1 is null, because new
     * StringBuilder rejects a null String.
     */
    public static String concatStrings(String str1, String str2) {
        return new StringBuilder(str1).append(str2).toString();
    }

    /**
     * Accepts codes 1 to 22. Any other value throws a NullPointerException.
     */
    public static String getEventName(int i) {
        switch (i) {
            case 1:return "LEVELS_LOADED";
            case 2:return "HERO_LEVEL_UP";
            case 3:return "GOLD_COLLECTED";
            case 4:return "GOLD_SPENT";
            case 5:return "GEMS_EARNED";
            case 6:return "GEMS_SPENT";
            case 7:return "GEMS_SPENT_AUTOPLAY";
            case 8:return "GEMS_SPENT_REVIVE";
            case 9:return "GEMS_SPENT_REFRESH";
            case 10:return "GEMS_SPENT_UPGRADE";
            case 11:return "MONSTERS_KILLED";
            case 12:return "MONSTER_LEVELS_KILLED";
            case 13:return "MONSTERTYPE_ANIMAL_KILLED";
            case 14:return "MONSTERTYPE_HUMANIOID_KILLED";
            case 15:return "MONSTERTYPE_UNDEAD_KILLED";
            case 16:return "MONSTERTYPE_DEMON_KILLED";
            case 17:return "MONSTERTYPE_ANIMATED_KILLED";
            case 18:return "MONSTERTYPE_SPECIAL_KILLED";
            case 19:return "REWARD_VIDEOS_WATCHED";
            case 20:return "REWARD_SURVEY_FILLED";
            case 21:return "PLAY_TIME";
            case 22:return "SAVEDGAME_SIZE";
        }
        throw null;
    }

    /**
     * Accepts codes 1 to 9. Anything else throws through throw null.
     */
    public static String getAnchorName(int i) {
        switch (i) {
            case 1:return "NONE";
            case 2:return "LEFT";
            case 3:return "TOP";
            case 4:return "RIGHT";
            case 5:return "BOTTOM";
            case 6:return "BASELINE";
            case 7:return "CENTER";
            case 8:return "CENTER_X";
            case 9:return "CENTER_Y";
        }
        throw null;
    }

    /**
     * The nested checks map 1, 2 and 3 in turn. For example, mode 2 passes the first check and
     * fails the second, giving "DROP_OLDEST". Any other mode returns the four-letter text "null",
     * not a null reference.
     */
    public static String getModeName(int mode) {
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3)
                    return "null";
                return "DROP_LATEST";
            }
            return "DROP_OLDEST";
        }
        return "SUSPEND";
    }

    /**
     * Unmatched values fall to default and return the text "null" instead of throwing.
     */
    public static String getDimensionName(int i) {
        switch (i) {
            case 1:return "UNKNOWN";
            case 2:return "HORIZONTAL_DIMENSION";
            case 3:return "VERTICAL_DIMENSION";
            case 4:return "LEFT";
            case 5:return "RIGHT";
            case 6:return "TOP";
            case 7:return "BOTTOM";
            case 8:return "BASELINE";
            default:return "null";
        }
    }

    /**
     * Code 3 passes the first two checks and stops at the third, giving "FATAL_ERROR". Codes
     * outside 1 to 4 return the text "null".
     */
    public static String getErrorName(int code) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4)
                        return "null";
                    return "INVALID_PAYLOAD";
                }
                return "FATAL_ERROR";
            }
            return "TRANSIENT_ERROR";
        }
        return "OK";
    }
}
