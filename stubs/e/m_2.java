package e;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Obfuscated name of androidx.appcompat.app.AppCompatActivity.
 */
public class m_2 extends AppCompatActivity {

    /**
     * getSupportActionBar(), as the obfuscated action bar type; null without an action bar.
     */
    public q0_2 n() {
        final ActionBar actionBar = getSupportActionBar();

        return actionBar == null ? null : new q0_2(actionBar);
    }
}
