/*
 * When run, adds a stored card view to a stored linear layout: type 0 hands the pair to
 * UpgradeItemActivity.addCardView and any other value to SellItemView.addCardView.
 */
package app.charactercreation;

import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.shop.SellItemView;

public final class LayoutRunnable implements Runnable {
    public final int type;
    public final LinearLayout layout;
    public final CardView cardView;

    /**
     * The trailing integer only picks which addCardView method run calls.
     */
    public LayoutRunnable(LinearLayout linearLayout, CardView cardView, int i) {
        this.type = i;
        this.layout = linearLayout;
        this.cardView = cardView;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                UpgradeItemActivity.addCardView(this.layout, this.cardView);
                return;
            default:
                SellItemView.addCardView(this.layout, this.cardView);
                return;
        }
    }
}
