/*
 * Draws carousel keylines as debug lines on a RecyclerView's canvas. The constructor sets up an
 * empty, read-only keyline list and a paint. drawDecoration resets the stroke width from a
 * Material dimension, then draws one line per list entry along the x=0 or y=0 edge. The axis and
 * endpoints come from the view's CarouselLayoutManager.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import recycler.RecyclerDecoration;

/**
 * Decoration that displays a carousel's keylines for debugging purposes.
 */
public final class CarouselDebugDecoration extends RecyclerDecoration {
    public final List keylines;
    public final Paint paint;

    public CarouselDebugDecoration() {
        this.paint = new Paint();
        // Wrapped as unmodifiable, so no entries can be added through this field.
        this.keylines = Collections.unmodifiableList(new ArrayList());
        this.paint.setStrokeWidth(5);
        this.paint.setColor(-65281);
    }

    @Override
    public final void drawDecoration(final Canvas canvas, final RecyclerView view) {
        final Paint paint = this.paint;
        // Replaces the width of 5 set in the constructor, on every draw.
        paint.setStrokeWidth(view.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
        final Iterator it = this.keylines.iterator();
        while (it.hasNext()) {
            // The element only advances the iterator and its value is never read. With a blend
            // weight of 0, each channel below works out to the first color's channel: for example,
            // alpha = 1.0 * alpha(first) + 0.0 * alpha(second).
            it.next();
            // blend the two debug colors channel by channel
            paint.setColor(Color.argb(
                    (int) ((1.0f - 0.0f) * Color.alpha(-65281) + 0.0f * Color.alpha(-16776961)),
                    (int) ((1.0f - 0.0f) * Color.red(-65281) + 0.0f * Color.red(-16776961)),
                    (int) (Color.green(-65281) * (1.0f - 0.0f) + Color.green(-16776961) * 0.0f),
                    (int) (Color.blue(-65281) * (1.0f - 0.0f) + Color.blue(-16776961) * 0.0f)));
            // The layout manager is cast again for each value, so a RecyclerView whose manager is
            // not a CarouselLayoutManager throws ClassCastException here.
            if (((CarouselLayoutManager) view.getLayoutManager()).F0()) {
                final float start = ((CarouselLayoutManager) view.getLayoutManager()).q.e();
                final float end = ((CarouselLayoutManager) view.getLayoutManager()).q.a();
                canvas.drawLine(0.0f, start, 0.0f, end, paint);
            } else {
                final float start = ((CarouselLayoutManager) view.getLayoutManager()).q.b();
                final float end = ((CarouselLayoutManager) view.getLayoutManager()).q.c();
                canvas.drawLine(start, 0.0f, end, 0.0f, paint);
            }
        }
    }
}
