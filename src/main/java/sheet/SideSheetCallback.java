/*
 * This computes edge geometry for a side sheet anchored to one side of its parent, chosen by side.
 * Side 0 measures from the left edge using negative offsets, and any other value measures from the
 * right edge using behavior.m. All results derive from the behavior's l, m, n and o fields.
 * getSlideRange and getHiddenOffset feed getSlideOffset and shouldHide, while getExpandedOffset
 * and getSettleOffset supply clamp bounds.
 */
package sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.dispatch.tasks.ItemCardBinder;

public final class SideSheetCallback extends ItemCardBinder
{
    public final int side;
    public final SideSheetBehavior behavior;

    public SideSheetCallback(SideSheetBehavior behavior, int side) {
        super(0);
        this.side = side;
        this.behavior = behavior;
    }

    /**
     * The edge is pushed outward by o: right + o for side 0, and left - o otherwise.
     */
    @Override
    public final int getViewOuterEdge(View view) {
        switch (side) {
            case 0 -> {
                return view.getRight() + behavior.o;
            }
            default -> {
                return view.getLeft() - behavior.o;
            }
        }
    }

    @Override
    public final int getParentInnerEdge(CoordinatorLayout coordinatorLayout) {
        switch (side) {
            case 0 -> {
                return coordinatorLayout.getLeft();
            }
            default -> {
                return coordinatorLayout.getRight();
            }
        }
    }

    @Override
    public final int getEdgeSign() {
        switch (side) {
            case 0 -> {
                return 1;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Outward means positive velocity for side 0 and negative velocity otherwise, so zero velocity
     * is never outward.
     */
    @Override
    public final boolean isVelocityOutward(float f) {
        switch (side) {
            case 0 -> {
                return f > 0.0F;
            }
            default -> {
                return f < 0.0F;
            }
        }
    }

    /**
     * The sheet hides once its edge passes the midpoint between the slide range and the hidden
     * offset. For side 0 with l 300, o 0 and n 0, the midpoint is (0 + 300) / 2 = 150, so a right
     * edge below 150 hides. For the other side with m 1080, the range is 780 and the midpoint is
     * 930, so a left edge above 930 hides.
     */
    @Override
    public final boolean shouldHide(View view) {
        switch (side) {
            case 0 -> {
                return view.getRight() < (this.getSlideRange() - this.getHiddenOffset()) / 2;
            }
            default -> {
                return view.getLeft() > (this.getSlideRange() + behavior.m) / 2;
            }
        }
    }

    /**
     * Both sides use the same test: the horizontal speed must exceed the vertical speed and also
     * be greater than 500.
     */
    @Override
    public final boolean isFlingFast(float f1, float f2) {
        switch (side) {
            case 0 -> {
                if (Math.abs(f1) > Math.abs(f2)) {
                    float f3 = Math.abs(f1);
                    behavior.getClass();
                    if (f3 > 500) return true;
                }

                return false;
            }
            default -> {
                if (Math.abs(f1) > Math.abs(f2)) {
                    float f3 = Math.abs(f1);
                    behavior.getClass();
                    if (f3 > 500) return true;
                }

                return false;
            }
        }
    }

    /**
     * The edge is projected by velocity times k_3, and the absolute result is compared with 0.5.
     */
    @Override
    public final boolean isPastThreshold(View view, float f) {
        switch (side) {
            case 0 -> {
                float f1 = (float)view.getLeft();
                return Math.abs(f * behavior.k_3 + f1) > 0.5F;
            }
            default -> {
                float f1 = (float)view.getRight();
                return Math.abs(f * behavior.k_3 + f1) > 0.5F;
            }
        }
    }

    /**
     * The margin changes only while i is at most m. Side 0 copies j into leftMargin, and other
     * sides set rightMargin to m - i.
     */
    @Override
    public final void setEdgeMargin(ViewGroup.MarginLayoutParams marginlayoutparams, int i, int j) {
        switch (side) {
            case 0 -> {
                if (i <= behavior.m) marginlayoutparams.leftMargin = j;
            }
            default -> {
                if (i <= behavior.m) marginlayoutparams.rightMargin = behavior.m - i;
            }
        }
    }

    @Override
    public final int getEdgeMargin(ViewGroup.MarginLayoutParams marginlayoutparams) {
        switch (side) {
            case 0 -> {
                return marginlayoutparams.leftMargin;
            }
            default -> {
                return marginlayoutparams.rightMargin;
            }
        }
    }

    /**
     * This returns the fraction of travel from the hidden position toward the slide range. For
     * side 0 with hidden -300, range 0 and i -150, it gives 150 / 300 = 0.5. For the other side
     * with m 1080, range 780 and i 930, it gives 150 / 300 = 0.5. A zero denominator produces
     * infinity or NaN, since this is float division.
     */
    @Override
    public final float getSlideOffset(int i) {
        switch (side) {
            case 0 -> {
                float f = getHiddenOffset();
                return ((float)i - f) / (getSlideRange() - f);
            }
            default -> {
                float f = behavior.m;
                return (f - (float)i) / (f - getSlideRange());
            }
        }
    }

    /**
     * The result is clamped at zero: side 0 uses n + o, and other sides use m - l - o.
     */
    @Override
    public final int getSlideRange() {
        switch (side) {
            case 0 -> {
                return Math.max(0, behavior.n + behavior.o);
            }
            default -> {
                return Math.max(0, behavior.m - behavior.l - behavior.o);
            }
        }
    }

    /**
     * For side 0 the hidden position is -l - o, fully left of the origin; for other sides it is m.
     */
    @Override
    public final int getHiddenOffset() {
        switch (side) {
            case 0 -> {
                return -behavior.l - behavior.o;
            }
            default -> {
                return behavior.m;
            }
        }
    }

    @Override
    public final int getSettleOffset() {
        switch (side) {
            case 0 -> {
                return behavior.o;
            }
            default -> {
                return behavior.m;
            }
        }
    }

    /**
     * This is the lower clamp bound used with getSettleOffset. It is -l for side 0 and the slide
     * range for other sides.
     */
    @Override
    public final int getExpandedOffset() {
        switch (side) {
            case 0 -> {
                return -behavior.l;
            }
            default -> {
                return getSlideRange();
            }
        }
    }
}
