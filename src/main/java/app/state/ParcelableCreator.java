/*
 * Recreates saved view state from a Parcel; the kind passed at construction picks the type for all
 * three methods. Both createFromParcel overloads share the same logic, and the one without a
 * loader passes null.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.viewpager.widget.ViewPager;

/**
 * Parcelable creator: kind 0 restores the empty saved state, any other kind a ViewPager saved state
 */
public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {

    public final int kind;

    public ParcelableCreator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel source, final ClassLoader loader) {
        switch (kind) {
            case 0: {
                // Kind 0 expects the parcel to hold a null parcelable, so the shared empty-state
                // singleton is returned instead of a new object. Any non-null state throws
                // IllegalStateException.
                final Parcelable superState = source.readParcelable(loader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            }

            default: {
                return new ViewPager.SavedState(source, loader);
            }
        }
    }

    @Override
    public final Object[] newArray(final int size) {
        switch (kind) {
            case 0: {
                // The array type matches the type createFromParcel returns for the same kind.
                return new AbsSavedState[size];
            }

            default: {
                return new ViewPager.SavedState[size];
            }
        }
    }

    @Override
    public final Object createFromParcel(final Parcel source) {
        switch (kind) {
            case 0: {
                // Same check as in the loader overload, but reading with a null class loader.
                final Parcelable superState = source.readParcelable(null);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            }

            default: {
                return new ViewPager.SavedState(source, null);
            }
        }
    }
}
