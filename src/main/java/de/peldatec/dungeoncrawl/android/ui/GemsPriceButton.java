package de.peldatec.dungeoncrawl.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button for an action paid with gems: icon, label and the price in gems.
 */
public class GemsPriceButton extends LinearLayout {

    /**
     * colour of prices in gems
     */
    private static final int GEMS_COLOR = Color.rgb(120, 220, 255);
    /**
     * icon of the action
     */
    private final ImageView icon;
    /**
     * label of the action
     */
    private final TextView label;
    /**
     * price in gems
     */
    private final TextView price;

    /**
     * Constructor used when the button is declared in a layout.
     *
     * @param context context of the button
     * @param attrs   attributes from the layout
     */
    public GemsPriceButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.DKGRAY);

        this.icon = new ImageView(context);
        addView(this.icon);
        this.label = new TextView(context);
        this.label.setTextColor(Color.WHITE);
        this.label.setPadding(8, 0, 8, 0);
        addView(this.label);
        this.price = new TextView(context);
        this.price.setTextColor(GEMS_COLOR);
        addView(this.price);
    }

    /**
     * @param resId string resource of the label
     */
    public void setText(final int resId) {
        this.label.setText(resId);
    }

    /**
     * @param resId drawable of the icon
     */
    public void setImageResource(final int resId) {
        this.icon.setImageResource(resId);
    }

    /**
     * @param gems price in gems
     */
    public void setPrice(final int gems) {
        this.price.setText(Integer.toString(gems));
    }

    /**
     * Enable or disable the button; a disabled button is dimmed.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
