/*
 * Builds the global stash screen: one ViewPager page per StashTab entry, each inflated into a
 * HeroItemsView or a StashItemsView and stored with its label in tabs. PageAdapter shows those
 * pairs, and PageChangeListener kind 0 reads them by page index to refresh the page that becomes
 * visible. onCreate also sizes and loads the chest image when a GameActivity is registered, then
 * takes the character from the running game's hero sprite. On finish the character is
 * gzip-serialized into the result intent under "character".
 */
package app.charactercreation;

import main.GameActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dialog.PageAdapter;
import app.stash.HeroItemsView;
import app.stash.StashItemsView;
import app.stash.TabContentView;
import app.ui.BaseActivity;
import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.ArrayList;

/**
 * Activity to show and let the player manipulate the global stash
 *
 */
public abstract class GlobalStashActivity extends BaseTutorialActivity {

    /**
     * the character for which to display stuff
     */
    public PlayerCharacter character;

    /**
     * the tab host
     */
    public ViewPager tabHost;

    /**
     * tabs of the activity
     */
    public final ArrayList tabs = new ArrayList();

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.title_aboutStashDialog, R.string.msg_aboutStashDialog);
    }

    /**
     * @see android.app.Activity#finish()
     */
    @Override
    public final void finish() {
        // If serialization fails, the error is only logged and the activity still finishes without
        // setting a result here.
        try {
            setResult(RESULT_OK, new Intent().putExtra("character", AppUtils.serializeGzip(this.character)));
        } catch (Exception e) {
            AppUtils.logError(this, "Could not serialize character", e);
        }

        // call the finish method of our parent
        super.finish();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);
        this.setContentView(R.layout.globalstash_screen);

        // create the tabs, each with its specific content
        for (StashTab t : StashTab.values()) {
            final String label = BaseActivity.getCachedString(this, t.labelResId);
            final int layoutResId;
            final TabContentView content;
            
            // isAssignableFrom is true when HeroItemsView is the tab's class or a subtype of it,
            // so a tab naming a shared superclass would take this first branch.
            if (t.contentClass.isAssignableFrom(HeroItemsView.class)) {
                layoutResId = R.layout.view_globalstash_heroitems_tab;
                content = new HeroItemsView(this);
            } else if (t.contentClass.isAssignableFrom(StashItemsView.class)) {
                layoutResId = R.layout.view_globalstash_stashitems_tab;
                content = new StashItemsView(this);
            } else {
                // A tab class that matches neither view aborts onCreate, so each new StashTab
                // entry needs a branch here.
                throw new IllegalStateException("Can't create files view for class " + t.contentClass);
            }
            
            ((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, content, true);
            // The label goes first and the view second; PageChangeListener reads the view as the
            // pair's second element.
            this.tabs.add(new Pair(label, content));
        }

        // show the tab host
        this.tabHost = (ViewPager) this.findViewById(R.id.tabhost);
        this.tabHost.setAdapter(new PageAdapter(this.tabs));
        this.tabHost.setCurrentItem(0);
        // The listener is attached only after page 0 is selected, so that first selection does not
        // trigger a refresh.
        this.tabHost.addOnPageChangeListener(new PageChangeListener(this, 0));

        // adjust the size of the global stash image to the screen resolution
        final GameActivity gameActivity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);
        // The image is resized and loaded only when a GameActivity is registered; otherwise the
        // layout's defaults stay.
        if (gameActivity != null) {
            final ImageView imageView = (ImageView) this.findViewById(R.id.stashImageView);

            // On narrow screens, 320 dp wide or less, the image height is capped at 72 dp,
            // converted to pixels by DialogHelper.dpToPx.
            if (BaseActivity.getScreenSizeDp(this).x <= 320) {
                final ViewGroup.LayoutParams params = imageView.getLayoutParams();

                params.height = DialogHelper.dpToPx(this, 72.0F);
                imageView.setLayoutParams(params);
            }

            // load the image for our stash
            final Bitmap image = gameActivity.loadBitmap("wooden_chest_e_01.webp");

            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                // A missing image is logged and is not an error; the screen still opens.
                Log.w(this.getClass().getSimpleName(), "Could not load the global stash image!");
            }
        }

        // get the character's data
        final DungeonCrawlGame g = (DungeonCrawlGame)ServiceLocator.instance.services.get(DungeonCrawlGame.class);

        try {
            this.character = g.getHeroSprite().getCharacter();
        } catch (NullPointerException e) {
            // A missing game, hero sprite or character ends in the shared error dialog, and
            // character stays null.
            this.handleError(e);
        }
    }
}
