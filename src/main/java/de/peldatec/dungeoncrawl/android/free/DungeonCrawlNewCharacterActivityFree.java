package de.peldatec.dungeoncrawl.android.free;

import app.charactercreation.CharacterCreationActivity;

/**
 * This activity allows the player to create a new player character.
 */
public class DungeonCrawlNewCharacterActivityFree extends CharacterCreationActivity {

    /**
     * We clear the back action.
     */
    public DungeonCrawlNewCharacterActivityFree() {
        // A null backAction leaves this screen without the base class's back action.
        this.backAction = null;
    }
}
