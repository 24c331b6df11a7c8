package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import main.GameActivity;

/**
 * The launcher starts as on a device, loads data, sounds, images and the saved
 * state in the background and then enables its Play button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void close() {
        GameHarness.close();
    }

    @Test
    public void launcherLoadsEverythingThenEnablesPlay() {
        final GameActivity activity = GameHarness.launch();
        final DungeonCrawlGame game = GameHarness.game(activity);

        assertTrue("data loaded", game.getResourceManager().loaded);
        assertFalse("images loaded", game.getResourceManager().cachedBitmaps.isEmpty());
        assertFalse("sounds loaded", game.getSoundManager().soundPool.isEmpty());
        assertTrue("saved state loaded", activity.stateLoaded);
        assertTrue(activity.startButton.isEnabled());
        assertTrue(activity.startButton.isShown());
        // the title screen with the Play Games buttons the stand-in makes available
        assertEquals(List.of("Play", "Leaderboards", "Achievements", "Help"), labels(activity.menuView));
    }

    /** The labels of the title screen's buttons, left to right. */
    static List<String> labels(final ViewGroup group) {
        final List<String> labels = new ArrayList<>();

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageButtonExt) {
                labels.add(((ImageButtonExt) group.getChildAt(i)).label.getText().toString());
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                labels.addAll(labels((ViewGroup) group.getChildAt(i)));
            }
        }
        return labels;
    }
}
