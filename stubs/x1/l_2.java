package x1;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Obfuscated name of androidx.viewpager.widget.ViewPager; layouts name this class for the pagers
 * the game casts to it.
 */
public class l_2 extends ViewPager {

    public l_2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * addOnPageChangeListener(listener).
     */
    public final void b(final k_2 listener) {
        addOnPageChangeListener(listener);
    }

    @Override
    public a_2 getAdapter() {
        return (a_2) super.getAdapter();
    }
}
