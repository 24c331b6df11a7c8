/*
 * Free-edition global stash screen, inheriting all behavior from GlobalStashActivity unchanged.
 */
package de.peldatec.dungeoncrawl.android.free;

import app.charactercreation.GlobalStashActivity;

public class DungeonCrawlGlobalStashActivityFree extends GlobalStashActivity {
}
