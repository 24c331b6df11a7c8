package e;

import androidx.appcompat.app.ActionBar;

/**
 * Obfuscated name of androidx.appcompat.app.WindowDecorActionBar, the action bar returned by
 * {@link m_2#n()}: wraps the real ActionBar.
 */
public final class q0_2 {
    private final ActionBar actionBar;
    /** Whether the game set display-home-as-up through this bar (mDisplayHomeAsUpSet). */
    public boolean v;

    q0_2(final ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * setDisplayHomeAsUpEnabled(enabled).
     */
    public void V(final boolean enabled) {
        this.actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
