package de.peldatec.common.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A button showing an image with an optional label over its lower edge.
 */
public class ImageButtonExt extends FrameLayout {

    /**
     * the image of the button
     */
    public final ImageView image;
    /**
     * the label over the lower edge of the image, hidden until a text is set
     */
    public final TextView label;

    /**
     * @param context context of the button
     */
    public ImageButtonExt(final Context context) {
        this(context, null);
    }

    /**
     * Constructor used when the button is declared in a layout.
     *
     * @param context context of the button
     * @param attrs   attributes from the layout
     */
    public ImageButtonExt(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);

        this.image = new ImageView(context);
        addView(this.image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.label = new TextView(context);
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextColor(Color.WHITE);
        this.label.setBackgroundColor(Color.argb(160, 0, 0, 0));
        this.label.setVisibility(View.GONE);
        addView(this.label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * @param resId drawable to show
     */
    public void setImageResource(final int resId) {
        this.image.setImageResource(resId);
    }

    /**
     * @param bitmap image to show
     */
    public void setImageBitmap(final Bitmap bitmap) {
        this.image.setImageBitmap(bitmap);
    }

    /**
     * @param scaleType how the image is fitted into the button
     */
    public void setScaleType(final ImageView.ScaleType scaleType) {
        this.image.setScaleType(scaleType);
    }

    /**
     * Show a label over the lower edge of the image.
     *
     * @param resId string resource of the label
     */
    public void setText(final int resId) {
        this.label.setText(resId);
        this.label.setVisibility(View.VISIBLE);
    }

    /**
     * Enable or disable the button; a disabled button is dimmed and ignores clicks.
     *
     * @param enabled true to enable the button
     */
    public void setEnabledAndClickable(final boolean enabled) {
        setEnabled(enabled);
        setClickable(enabled);
        this.image.setAlpha(enabled ? 1f : 0.4f);
        this.label.setAlpha(enabled ? 1f : 0.4f);
    }
}
