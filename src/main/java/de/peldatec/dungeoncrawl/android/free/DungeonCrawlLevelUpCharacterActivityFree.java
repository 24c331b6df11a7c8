package de.peldatec.dungeoncrawl.android.free;

import app.charactercreation.LevelUpActivity;

/**
 * This activity lets the player level up their character.
 */
public class DungeonCrawlLevelUpCharacterActivityFree extends LevelUpActivity {
}
