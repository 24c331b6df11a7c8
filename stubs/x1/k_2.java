package x1;

import androidx.viewpager.widget.ViewPager;

/**
 * Obfuscated name of androidx.viewpager.widget.ViewPager.OnPageChangeListener; maps the real
 * callbacks onto the obfuscated methods the game implements.
 */
public interface k_2 extends ViewPager.OnPageChangeListener {

    /** onPageScrollStateChanged(state). */
    void a(int state);

    /** onPageSelected(position). */
    void b(int position);

    /** onPageScrolled(position, offset, offsetPixels); R8 dropped the unused pixel offset. */
    void c(int position, float positionOffset);

    @Override
    default void onPageScrollStateChanged(final int state) {
        a(state);
    }

    @Override
    default void onPageSelected(final int position) {
        b(position);
    }

    @Override
    default void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        c(position, positionOffset);
    }
}
