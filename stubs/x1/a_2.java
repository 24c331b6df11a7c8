package x1;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Obfuscated name of androidx.viewpager.widget.PagerAdapter.
 */
public abstract class a_2 extends PagerAdapter {
}
