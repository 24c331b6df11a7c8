package app.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab pager: each page is a pair of its label and its view. measureContent reads only
 * its size.
 */
public final class PageAdapter extends PagerAdapter
{
    public final List pages;

    public PageAdapter(final ArrayList pages)
    {
        this.pages = pages;
    }

    /**
     * The view of the page at the given position
     */
    private View getPageView(final int position)
    {
        return (View) ((Pair) this.pages.get(position)).second;
    }

    @Override
    public int getCount()
    {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        final View page = getPageView(position);

        // a page is added to the pager only once
        if (page.getParent() != container) {
            container.addView(page);
        }

        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(final int position)
    {
        return String.valueOf(((Pair) this.pages.get(position)).first);
    }
}
