/*
 * Refreshes the visible content when a ViewPager page is selected, with kind deciding how target
 * is read. Kind 0 casts target to GlobalStashActivity, 1 to ShopActivity, 2 to
 * ViewCharacterActivity, and any other value to StashItemsView. A target of another type throws
 * ClassCastException. Scroll events are ignored.
 */
package app.charactercreation;

import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import app.character.ui.CharacterScreenCallbacks;
import app.stash.StashItemsView;

/**
 * This view listener listens to page changes and refreshes the inner character views
 *
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public PageChangeListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        target = callback;
    }

    // scroll state changes are ignored
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // called when a page got selected
    @Override
    public final void onPageSelected(final int pPosition) {
        switch(kind) {
            case 0:
                final GlobalStashActivity activity = (GlobalStashActivity) target;
                // The page is looked up through tabHost.getCurrentItem() rather than pPosition,
                // and it is refreshed only when its view implements CharacterScreenCallbacks.
                final ViewGroup activeTabView = (ViewGroup) ((Pair)activity.tabs.get(activity.tabHost.getCurrentItem())).second;
                if (activeTabView instanceof CharacterScreenCallbacks) {
                    ((CharacterScreenCallbacks)activeTabView).refresh();
                }
                break;
            case 1:
                ((ShopActivity)target).refreshCurrentTab();
                break;
            case 2:
                final ViewCharacterActivity characterActivity = (ViewCharacterActivity) target;
                final ViewGroup activeTabView1 = (ViewGroup) ((Pair)characterActivity.tabs.get(characterActivity.tabHost.getCurrentItem())).second;
                if (activeTabView1 instanceof CharacterScreenCallbacks) {
                    ((CharacterScreenCallbacks)activeTabView1).refresh();
                }

                // The selected position is also saved under RECENT_TAB_KEY, so the character
                // screen can remember its last tab.
                characterActivity.getSettings().setInt(pPosition, ViewCharacterActivity.RECENT_TAB_KEY);
                break;
            // Every kind above 2 refreshes a StashItemsView target.
            default:
                ((StashItemsView)target).refreshItems();
        }
    }

    // scrolling is ignored
    @Override
    public final void onPageScrolled(final int pPosition, final float pPositionOffset, final int pPositionOffsetPixels) {
    }
}
