/*
 * Lists the background music tracks, each tied to the name of its audio file.
 */
package de.peldatec.dungeoncrawl.android.core;

public enum Music {
    TITLE_SCREEN("the_looming_battle.ogg"),
    UNDERGROUND1("underground1.ogg"),
    UNDERGROUND2("underground2.ogg"),
    UNDERGROUND3("underground3.ogg"),
    OUTSIDE1("outside1.ogg");

    // the file name for the music
    public final String fileName;

    Music(final String fileName) {
        this.fileName = fileName;
    }
}
