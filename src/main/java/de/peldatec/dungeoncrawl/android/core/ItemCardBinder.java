/*
 * Captures four untyped values and a kind so one object can serve as two callbacks, each casting
 * the values back to what its forwarded static method expects. A chosen pop-up entry always goes
 * to DungeonCrawlGame.castSpellAt, whatever the kind. A finished inflation binds a skill row when
 * kind is 3, otherwise a purchase card. The creator must store the values in the forwarded call's
 * order and types, or the casts throw ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.character.ui.SkillUpgradeController;
import app.common.util.Point2;
import app.shop.PurchasingTab;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import gameaction.GameActionListener;
import popup.PopupEntry;

/**
 * Callback for a chosen pop-up entry or an inflated card, holding four captured values whose
 * types depend on the kind. Kind 0 casts the chosen spell, kind 3 binds a skill card, and every
 * other kind binds a card of an item to purchase.
 */
public final class ItemCardBinder implements GameActionListener, AsyncLayoutInflater.OnInflateFinishedListener {
    /**
     * The types of first to fourth depend on which callback fires and, for inflation, on kind.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public ItemCardBinder(final Object first, final Object second, final Object third, final Object fourth, final int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void onGameAction(final PopupEntry action, final Point2 data) {
        // The captured values come first, then the chosen entry and its point, as castSpellAt
        // takes them.
        DungeonCrawlGame.castSpellAt((DungeonCrawlGame) this.first, (Point2) this.second, (SpellCastingHelper) this.third,
                (HeroSprite) this.fourth, action, data);
    }

    @Override
    public void onInflateFinished(final View view, final int resid, final ViewGroup parent) {
        switch (this.kind) {
            case 3:
                SkillUpgradeController.doAddSkillRowToLayout((SkillUpgradeController) this.first, (Skill) this.second,
                        (TextView) this.third, (LinearLayout) this.fourth, view, resid, parent);
                return;
            default:
                PurchasingTab.onPurchaseCardInflated((PurchasingTab) this.first, (Item) this.second,
                        (PlayerCharacter) this.third, (LinearLayout) this.fourth, view, resid, parent);
        }
    }
}
