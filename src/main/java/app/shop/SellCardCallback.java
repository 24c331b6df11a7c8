/*
 * Receives an inflated sell card and forwards it to SellItemView.onSellCardInflated. It passes
 * along the sell view, character, items table, map entry and shared AtomicBoolean captured at
 * construction, so one flag instance can be seen by every callback built with it.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import inflate.GameHost;

public final class SellCardCallback implements GameHost {
    public final SellItemView sellView;
    public final PlayerCharacter character;
    public final LinearLayout itemsTable;
    public final Map.Entry entry;
    public final AtomicBoolean flag;

    public SellCardCallback(SellItemView sellView, PlayerCharacter character, LinearLayout itemsTable, Map.Entry entry, AtomicBoolean flag) {
        this.sellView = sellView;
        this.character = character;
        this.itemsTable = itemsTable;
        this.entry = entry;
        this.flag = flag;
    }

    @Override
    public final void onInflated(int i, View view, ViewGroup viewGroup) {
        // The callback receives the int first, but onSellCardInflated takes the inflated view
        // before the int, followed by the parent.
        SellItemView.onSellCardInflated(this.sellView, this.character, this.itemsTable, this.entry, this.flag, view, i, viewGroup);
    }
}
