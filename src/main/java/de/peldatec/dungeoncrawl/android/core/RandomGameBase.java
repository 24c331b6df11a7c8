/*
 * Game base holding a single Random, created with each instance.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.AndroidGameBase;

import java.util.Random;

public final class RandomGameBase extends AndroidGameBase {
    public final Random random = new Random();
}
