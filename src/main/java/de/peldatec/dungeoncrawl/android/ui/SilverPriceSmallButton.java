package de.peldatec.dungeoncrawl.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small button for an action paid with silver coins: the action's icon and the price.
 */
public class SilverPriceSmallButton extends LinearLayout {

    /**
     * colour of prices in silver
     */
    private static final int SILVER_COLOR = Color.rgb(210, 210, 210);
    /**
     * icon of the action, e.g. purchase or sell
     */
    private final ImageView typeIcon;
    /**
     * price in silver coins
     */
    private final TextView price;

    /**
     * Constructor used when the button is declared in a layout.
     *
     * @param context context of the button
     * @param attrs   attributes from the layout
     */
    public SilverPriceSmallButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.DKGRAY);

        this.typeIcon = new ImageView(context);
        addView(this.typeIcon);
        this.price = new TextView(context);
        this.price.setTextColor(SILVER_COLOR);
        this.price.setPadding(8, 0, 0, 0);
        addView(this.price);
    }

    /**
     * @param resId drawable of the action's icon
     */
    public void setTypeImageResource(final int resId) {
        this.typeIcon.setImageResource(resId);
    }

    /**
     * @param silver price in silver coins
     */
    public void setPrice(final int silver) {
        this.price.setText(Integer.toString(silver));
    }
}
