package de.peldatec.common.game.android;

import app.ui.BaseActivity;

/**
 * Contains constants for games
 *
 */
public abstract class GameConstants extends BaseActivity {

    /**
     * Default value.
     */
    public static final int DEFAULT = 0;
}
