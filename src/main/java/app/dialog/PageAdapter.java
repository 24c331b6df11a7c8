package app.dialog;

import java.util.ArrayList;
import java.util.List;

import x1.a_2;

/**
 * Holds the pages list as given. measureContent reads only its size.
 */
public final class PageAdapter extends a_2
{
    public final List pages;

    public PageAdapter(final ArrayList pages)
    {
        this.pages = pages;
    }
}
