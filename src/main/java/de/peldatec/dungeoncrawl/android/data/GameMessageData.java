package de.peldatec.dungeoncrawl.android.data;

import lombok.Data;

/**
 * Defines a message shown to the player, as given in the level and quest data. Title and text are
 * names of string resources.
 */
@Data
public class GameMessageData {

    /**
     * name of the string resource holding the title
     */
    private String titleRes;
    /**
     * name of the string resource holding the text
     */
    private String textRes;
    /**
     * optional video to offer with the message
     */
    private String videoUrl = null;
    /**
     * show the message again each time it is triggered?
     */
    private boolean repeat = false;
}
