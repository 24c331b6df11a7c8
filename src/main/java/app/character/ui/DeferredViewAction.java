/*
 * Runnable that runs one of three deferred view operations, chosen by the integer kind given at
 * construction. The view and the argument are cast to the types that the chosen operation needs,
 * so a mismatch fails with a ClassCastException only when run() executes.
 */
package app.character.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.dialog.LayoutItem;
import app.shop.SpecialShopView;
import app.ui2.ButtonUtils;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * Runnable performing one of several deferred operations on a view,
 * selected by its kind
 */
public final class DeferredViewAction implements Runnable {

    /**
     * View we have to operate on
     */
    public final View view;
    /**
     * argument of the operation
     */
    public final Object argument;
    /**
     * 0 scrolls a ScrollView to a LayoutItem, 1 updates a pair of buttons, and any other value
     * refreshes the offers of a special shop view for a character.
     */
    public final int kind;
    public DeferredViewAction(final int variant, final View uiObject, final Object payload){
        this.kind = variant;
        this.view = uiObject;
        this.argument = payload;
    }
    @Override
    public final void run() {
        switch(this.kind){
            case 0:{
                DailyLoginBonusDialog.scrollToItemTop((ScrollView) this.view, (LayoutItem) this.argument);
                break;
            }
            case 1:{
                ButtonUtils.updateButtons((Button) this.view, (Button) this.argument);
                break;
            }
            // Catches every kind other than 0 and 1, for example 2 or -1.
            default:{
                SpecialShopView.refreshOffers((SpecialShopView) this.view, (PlayerCharacter) this.argument);
                break;
            }
        }
    }
}
