/*
 * Base screen for the shop. It shows one ViewPager page per ShopTab, lets the tabs work on a
 * private copy of the hero's character, and returns that copy to the caller when it finishes.
 * onCreate serializes the live character to gzip bytes and deserializes them again, so the tabs
 * edit a copy while the bytes stay as the undo snapshot. A launched activity's result and the Undo
 * action both replace the copy and push it to every tab through the same MappingFunction and
 * ActionConsumer chain. finish serializes the current copy into the result intent under the
 * "character" key.
 */
package app.charactercreation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import app.tasks.DispelFinishAction;
import app.character.ui.CharacterScreenCallbacks;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dialog.PageAdapter;
import app.dispatch.DispatchCallback;
import app.share.ShareHelper;
import app.shop.PurchasingTab;
import app.shop.SellItemView;
import app.shop.SpecialShopView;
import app.shop.UpgradeItemView;
import app.ui.BaseActivity;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;


import java.io.IOException;
import java.util.ArrayList;

public abstract class ShopActivity extends BaseTutorialActivity {

    /**
     * Holds pairs of tab label and tab view in ShopTab order; the pager adapter and
     * refreshCurrentTab index into this list, so its order must match the page order.
     */
    public final ArrayList tabViews = new ArrayList();
    public ViewPager tabPager;
    public PlayerCharacter character;
    public ActivityResultLauncher resultLauncher;
    /**
     * Gzip snapshot of the character, set only in onCreate; restoreCharacter rebuilds the working
     * copy from it.
     */
    public byte[] characterBytes;

    /**
     * Static entry that forwards to applyCharacterTo; the tab view must implement
     * CharacterScreenCallbacks.
     */
    public static void passCharacter(ShopActivity shopActivity, CharacterScreenCallbacks tabView) {
        shopActivity.applyCharacterTo(tabView);
    }

    private void applyCharacterTo(CharacterScreenCallbacks tabView) {
        ((CharacterScreenCallbacks)tabView).setCharacter(this.character);
    }

    public static void handleActivityResult(ShopActivity shopActivity, ActivityResult result) {
        shopActivity.handleCharacterResult(result);
    }

    /**
     * The character is replaced only by an OK result that carries data, so a cancelled result or a
     * missing intent keeps the current copy. If deserialization fails, the error is logged before
     * the field is assigned.
     */
    private void handleCharacterResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();

            if (data != null) {
                try {
                    byte[] bytes = data.getByteArrayExtra("character");

                    this.character = (PlayerCharacter) AppUtils.deserializeGzip(bytes);
                    // Each tab pair goes through two mapping steps and then to ActionConsumer type
                    // 8 with this activity, the same push that restoreCharacter does.
                    this.tabViews.stream()
                            .map(new MappingFunction(0))
                            .map(new MappingFunction(1))
                            .forEach(new ActionConsumer(this, 8));
                } catch (Exception ex) {
                    AppUtils.logError(this, "Could not deserialize character", ex);
                }
            }
        }
    }

    public static void undoChanges(ShopActivity shopActivity) {
        shopActivity.restoreCharacter();
    }

    /**
     * Undoes all changes made in the shop: the character is rebuilt from the bytes captured in
     * onCreate and handed to every tab view.
     */
    private void restoreCharacter() {
        try {
            this.character = (PlayerCharacter) AppUtils.deserializeGzip(this.characterBytes);
            this.tabViews.stream()
                    .map(new MappingFunction(0))
                    .map(new MappingFunction(1))
                    .forEach(new ActionConsumer(this, 8));
        } catch (Exception ex) {
            AppUtils.logError(this, "Could not deserialize character", ex);
        }
    }

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.title_aboutShopDialog, R.string.msg_aboutShopDialog);
    }

    public final void refreshCurrentTab() {
        // The pager's current position is used as an index into tabViews, so the list index must
        // equal the page index. Views that don't implement CharacterScreenCallbacks are skipped
        // without a refresh.
        final ViewGroup tabView = (ViewGroup) ((Pair) this.tabViews.get(this.tabPager.getCurrentItem())).second;

        if (tabView instanceof CharacterScreenCallbacks) {
            ((CharacterScreenCallbacks) tabView).refresh();
        }
    }

    /**
     * Returns the view half of a tabViews pair; the label is stored in first.
     */
    public static ViewGroup tabViewOf(Pair tabData) {
        return getTabView(tabData);
    }

    private static ViewGroup getTabView(Pair result) {
        return (ViewGroup) result.second;
    }

    @Override
    public final void finish() {
        try {
            // The working copy is returned, not the snapshot, so shop changes carry over unless
            // undo ran first. If serialization fails, the error is logged and the activity still
            // finishes without a result from this call.
            this.setResult(RESULT_OK, new Intent().putExtra("character", AppUtils.serializeGzip(this.character)));
        } catch (Exception ex) {
            AppUtils.logError(this, "Could not serialize character", ex);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build main dialog UI
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);
        setContentView(R.layout.shop_screen);

        // add shop tabs
        for (ShopTab tab : ShopTab.values()) {
            final LinearLayout layout;
            final String tabLabel = BaseActivity.getCachedString(this, tab.labelRes);

            // The tab's declared class is tested against each concrete view class in turn, and the
            // first one that can be assigned to it builds the view. The selling and upgrade tabs
            // then inflate their own layout into the new view.
            if (tab.viewClass.isAssignableFrom(SellItemView.class)) {
                layout = new SellItemView(this);
                ((SellItemView) layout).equipShown = false;
                ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shop_selling_tab, (ViewGroup) layout, true);
            } else if (tab.viewClass.isAssignableFrom(PurchasingTab.class)) {
                layout = new PurchasingTab(this);
            } else if (tab.viewClass.isAssignableFrom(UpgradeItemView.class)) {
                layout = new UpgradeItemView(this);
                ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shop_upgrade_tab, (ViewGroup) layout, true);
            } else if (tab.viewClass.isAssignableFrom(SpecialShopView.class)) {
                layout = new SpecialShopView(this);
            } else {
                // A tab whose class matches none of the four views stops creation here, so the
                // pager never has a missing page.
                throw new IllegalStateException("Can't create files view for class " + tab.viewClass);
            }

            this.tabViews.add(new Pair(tabLabel, layout));
        }
        this.tabPager = (ViewPager) this.findViewById(R.id.tabhost);
        this.tabPager.setAdapter(new PageAdapter(this.tabViews));
        // In ShopTab order, index 1 is SPECIAL_OFFERS, so the shop opens on that page.
        this.tabPager.setCurrentItem(1);
        this.tabPager.addOnPageChangeListener(new PageChangeListener(this, 1));

        // preload some resources we need right away
        ShareHelper.preloadImage(this, "merchant_a_01.webp");

        // load current character and save it for later
        final DungeonCrawlGame game = (DungeonCrawlGame) ServiceLocator.instance.services.get(DungeonCrawlGame.class);

        try {
            // Serializing and then deserializing gives a separate copy: the bytes stay as the undo
            // snapshot and the copy is what the tabs edit. A missing game, hero or character ends
            // in a NullPointerException, which, like an IOException, goes to handleError and
            // leaves both fields unset.
            this.characterBytes = AppUtils.serializeGzip(game.getHeroSprite().getCharacter());
            this.character = (PlayerCharacter) AppUtils.deserializeGzip(this.characterBytes);
        } catch (final NullPointerException | IOException ex) {
            this.handleError(ex);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        // add Undo menu item
        menu.add(0, 101, 11, R.string.menu_undo)
                .setIcon(R.drawable.menu_undo);

        return result;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            // Undo asks for confirmation first. DispelFinishAction type 20 is the confirm action,
            // and null is passed as the second action.
            DialogHelper.showConfirmOnUiThread(this, this.getString(R.string.title_reallyUndo), this.getString(R.string.msg_reallyUndoShopChanges), new DispelFinishAction(this, 20), null);
            return true;
        }
        // Other items go to the superclass, but its return value is ignored and true is returned
        // anyway.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The result of the launched activity is delivered to DispatchCallback with type 7; the
        // registry keeps it across stop and start, so it is registered once.
        if (null == this.resultLauncher) {
            this.resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchCallback(this, 7));
        }
    }
}
