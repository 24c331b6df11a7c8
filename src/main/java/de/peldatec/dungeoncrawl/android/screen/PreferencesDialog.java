package de.peldatec.dungeoncrawl.android.screen;

import android.os.Bundle;

import app.ui.BaseActivity;
import app.ui.PreferencesFragment;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;

/**
 * The screen with the game's settings; it hosts the {@link PreferencesFragment}.
 */
public class PreferencesDialog extends BaseActivity {

    /**
     * the fragment showing the settings
     */
    public PreferencesFragment preferencesFragment;

    /**
     * The settings shown here are the game's, stored under the name the game activity uses.
     */
    @Override
    public String getApplicationClassName() {
        return "DungeonCrawlPreferences";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        this.preferencesFragment = new PreferencesFragment();
        this.preferencesFragment.preferencesDialog = this;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, this.preferencesFragment).commit();

        // the game applies the settings when it gets this result
        setResult(RESULT_OK);
    }
}
