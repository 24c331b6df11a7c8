package de.peldatec.dungeoncrawl.android.meta;

/**
 * Gender of a player character, which selects the portrait images
 */
public enum Gender {

    MALE("male", "m"),
    FEMALE("female", "f");

    /**
     * key used in image file names
     */
    public final String key;
    /**
     * component of the portrait image id
     */
    public final String portraitCode;

    Gender(final String key, final String portraitCode) {
        this.key = key;
        this.portraitCode = portraitCode;
    }
}
