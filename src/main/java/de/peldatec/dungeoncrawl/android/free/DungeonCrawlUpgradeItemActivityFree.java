package de.peldatec.dungeoncrawl.android.free;

import app.charactercreation.UpgradeItemActivity;

/**
 * This activity allows the player to buy upgrades for their character's equipment.
 */
public class DungeonCrawlUpgradeItemActivityFree extends UpgradeItemActivity {
}
