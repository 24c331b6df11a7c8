/*
 * A drag callback serves either a side sheet or a bottom sheet, chosen by mode: 0 casts behavior
 * to SideSheetBehavior and other values cast it to BottomSheetBehavior. The capture check decides
 * whether a touched child may be dragged. The clamp and range methods keep a side sheet to
 * horizontal movement and a bottom sheet to vertical movement, and position changes are handed
 * back to the behavior. On release, a target state number is chosen from the velocity and the
 * view's position, then passed with true to sideSheet.v or bottomSheet.E.
 */
package sheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Iterator;

import coordinator.ViewBehavior;
import drag.MapUtil;
import support.LocationUtils;
import util.ThreadUtils;

public final class SheetDragCallback extends MapUtil
{
    /**
     * Every switch reads this: 0 selects the side-sheet branch and any other value the
     * bottom-sheet branch. The exception is getViewVerticalDragRange, which matches 1 explicitly.
     */
    public final int mode;
    /**
     * Each method casts this to the type that matches mode, so a mismatched pair throws
     * ClassCastException on first use.
     */
    public final ViewBehavior behavior;

    public SheetDragCallback(ViewBehavior behavior, int mode) {
        this.mode = mode;
        this.behavior = behavior;
    }

    @Override
    public final void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
        switch (this.mode) {
            case 0 -> {
                // The side sheet starts from state 3 and can only switch to 5 when a_3 says the
                // release velocity is not outward.
                int targetState = 3;
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.behavior;
                if (!sideSheet.a_3.isVelocityOutward(xVelocity)) {
                    // Once past the threshold, either a fast horizontal fling or a position that
                    // shouldHide accepts picks 5.
                    if (sideSheet.a_3.isPastThreshold(releasedChild, xVelocity)) {
                        if (sideSheet.a_3.isFlingFast(xVelocity, yVelocity) || sideSheet.a_3.shouldHide(releasedChild)) {
                            targetState = 5;
                        }
                    } else {
                        // Below the threshold, any nonzero velocity that is mostly horizontal
                        // picks 5. With zero or mostly vertical velocity, the nearer edge decides
                        // instead.
                        if ((xVelocity != 0.0F) && ((Math.abs(xVelocity)) > (Math.abs(yVelocity)))) {
                            targetState = 5;
                        } else {
                            int left = releasedChild.getLeft();
                            // Ties pick 5. For example, with a slide range of 0, a hidden offset
                            // of -300 and left at -150, both distances are 150, so the result is
                            // 5.
                            if ((Math.abs((left - (sideSheet.a_3.getSlideRange())))) >= (Math.abs((left - (sideSheet.a_3.getHiddenOffset()))))) {
                                targetState = 5;
                            }
                        }
                    }
                }
                sideSheet.v(releasedChild, targetState, true);
                return;
            }
            default -> {
                // The bottom sheet defaults to state 6, and the branches below may replace it with
                // 3, 4 or 5.
                int targetState = 6;
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.behavior;
                // On an upward release (negative y velocity), the result is 3 when b is set.
                // Otherwise it is 3 only if top is at or above E, and 6 remains in all other
                // cases.
                if (yVelocity < 0.0F) {
                    if (bottomSheet.b) {
                        targetState = 3;
                    } else {
                        int top = releasedChild.getTop();
                        System.currentTimeMillis();
                        if (top <= bottomSheet.E) {
                            targetState = 3;
                        }
                    }
                } else {
                    if ((bottomSheet.I) && (bottomSheet.D(releasedChild, yVelocity))) {
                        if ((Math.abs(xVelocity)) >= (Math.abs(yVelocity)) || yVelocity <= bottomSheet.d) {
                            int top = releasedChild.getTop();
                            // At or above that midpoint, the result is 3 when b is set or when top
                            // is strictly closer to x() than to E; otherwise 6 remains.
                            if (top <= ((bottomSheet.x()) + bottomSheet.T) / 2) {
                                if (bottomSheet.b) {
                                    targetState = 3;
                                } else {
                                    if ((Math.abs((releasedChild.getTop() - (bottomSheet.x())))) < (Math.abs((releasedChild.getTop() - bottomSheet.E)))) {
                                        targetState = 3;
                                    }
                                }
                            } else {
                                targetState = 5;
                            }
                        } else {
                            targetState = 5;
                        }
                    } else {
                        // A release that is still or mostly horizontal snaps to the nearer
                        // candidate position.
                        if ((yVelocity == 0.0F) || ((Math.abs(xVelocity)) > (Math.abs(yVelocity)))) {
                            int top = releasedChild.getTop();
                            if (bottomSheet.b) {
                                // With b set, being strictly closer to field D than to G gives 3;
                                // a tie or anything farther gives 4.
                                if ((Math.abs((top - (bottomSheet.D)))) < (Math.abs((top - (bottomSheet.G))))) {
                                    targetState = 3;
                                } else {
                                    targetState = 4;
                                }
                            } else {
                                if (top < (bottomSheet.E)) {
                                    // Above E, the result is 3 only if top itself is smaller than
                                    // its distance to G. For example, top 500 and G 1000 compare
                                    // 500 < 500, which fails, so 6 remains.
                                    if (top < (Math.abs((top - (bottomSheet.G))))) {
                                        targetState = 3;
                                    }
                                } else {
                                    // At or below E, ties go to 4. For example, top 800 with E 600
                                    // and G 1000 gives 200 >= 200, so the result is 4.
                                    if ((Math.abs((top - (bottomSheet.E)))) >= (Math.abs((top - (bottomSheet.G))))) {
                                        targetState = 4;
                                    }
                                }
                            }
                        } else {
                            // On a mostly downward release, the result is 4 when b is set or when
                            // top is at least as far from E as from G; otherwise it is 6.
                            if ((bottomSheet.b) || ((Math.abs((releasedChild.getTop() - (bottomSheet.E)))) >= (Math.abs((releasedChild.getTop() - (bottomSheet.G)))))) {
                                targetState = 4;
                            }
                        }
                    }
                }

                bottomSheet.getClass();
                bottomSheet.E(releasedChild, targetState, true);
                return;
            }
        }
    }

    @Override
    public final boolean canCaptureView(View child, int pointerId) {
        switch (this.mode) {
            case 0 -> {
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.behavior;
                // A new capture is refused while h is 1. It is also refused when p is null, or
                // when p.get() is a view other than child.
                if (sideSheet.h == 1) {
                    return false;
                } else {
                    if (sideSheet.p == null) {
                        return false;
                    } else {
                        return sideSheet.p.get() == child;
                    }
                }
            }
            default -> {
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.behavior;
                // The bottom sheet applies the same rule with L, and additionally refuses whenever
                // a0 is set.
                if (bottomSheet.L == 1) {
                    return false;
                } else {
                    if (bottomSheet.a0) {
                        return false;
                    } else {
                        // When L is 3 and the pointer id matches Y, capture is refused while the
                        // view held by V can still scroll toward its top. This leaves that gesture
                        // to the scrolling view.
                        if ((bottomSheet.L == 3) && (bottomSheet.Y == pointerId)) {
                            View scrollingView;
                            if (bottomSheet.V != null) {
                                scrollingView = (View) bottomSheet.V.get();
                            } else {
                                scrollingView = null;
                            }
                            if ((scrollingView != null) && (scrollingView.canScrollVertically(-1))) {
                                return false;
                            }
                        }

                        System.currentTimeMillis();
                        // Capture is accepted only for the exact view that U currently refers to.
                        if (bottomSheet.U == null) {
                            return false;
                        } else {
                            return bottomSheet.U.get() == child;
                        }
                    }
                }
            }
        }
    }

    /**
     * A side sheet's position is bounded by a_3's expanded and settle offsets, while a bottom
     * sheet keeps its current left.
     */
    @Override
    public final int clampViewPositionHorizontal(View desired, int current) {
        switch (this.mode) {
            case 0 -> {
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.behavior;
                return ThreadUtils.clamp(current, sideSheet.a_3.getExpandedOffset(), sideSheet.a_3.getSettleOffset());
            }
            default -> {
                return desired.getLeft();
            }
        }
    }

    /**
     * A side sheet keeps its current top, while a bottom sheet's top is bounded by x() and
     * getViewVerticalDragRange().
     */
    @Override
    public final int clampViewPositionVertical(View desired, int current) {
        switch (this.mode) {
            case 0 -> {
                return desired.getTop();
            }
            default -> {
                return ThreadUtils.clamp(current, ((BottomSheetBehavior) this.behavior).x(), this.getViewVerticalDragRange());
            }
        }
    }

    /**
     * The side-sheet range is l + o; bottom sheets use MapUtil's value.
     */
    @Override
    public int getViewHorizontalDragRange(View desired) {
        switch (this.mode) {
            case 0 -> {
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.behavior;
                return sideSheet.l + sideSheet.o;
            }
            default -> {
                return super.getViewHorizontalDragRange(desired);
            }
        }
    }

    @Override
    public int getViewVerticalDragRange() {
        switch (this.mode) {
            case 1 -> {
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.behavior;
                return bottomSheet.I ? bottomSheet.T : bottomSheet.G;
            }
            default -> {
                return super.getViewVerticalDragRange();
            }
        }
    }

    /**
     * A change to drag state 1 is forwarded as t(1) or C(1), but only while the behavior's g or K
     * flag is set. All other states are ignored.
     */
    @Override
    public final void onViewDragStateChanged(int state) {
        switch (this.mode) {
            case 0 -> {
                if ((state == 1) && (((SideSheetBehavior) behavior).g)) {
                    ((SideSheetBehavior) this.behavior).t(1);
                }
                return;
            }
            default -> {
                if (state == 1) {
                    if (((BottomSheetBehavior) behavior).K) {
                        ((BottomSheetBehavior) this.behavior).C(1);
                    }
                }
                return;
            }
        }
    }

    /**
     * In mode 0, the margin of the view held by q is rewritten from the moved sheet's left and
     * right edges. In mode 1, the new top is passed to u.
     */
    @Override
    public final void onViewPositionChanged(View changedView, int left, int top) {
        switch (this.mode) {
            case 0 -> {
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.behavior;
                Object linkedView = null;
                if (sideSheet.q != null) {
                    linkedView = sideSheet.q.get();
                }
                if (linkedView != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((View) linkedView).getLayoutParams();
                    if (layoutParams != null) {
                        // The edited params object is reassigned right after this call, so the
                        // view lays out again with the new margin.
                        sideSheet.a_3.setEdgeMargin(layoutParams, changedView.getLeft(), changedView.getRight());
                        ((View) linkedView).setLayoutParams(layoutParams);
                    }
                }
                if (!sideSheet.u.isEmpty()) {
                    sideSheet.a_3.getSlideOffset(left);
                    Iterator iterator = sideSheet.u.iterator();
                    if (!iterator.hasNext()) {
                        return;
                    }

                    LocationUtils.consume(iterator.next());
                    throw null;
                }
                return;
            }
            default -> {
                ((BottomSheetBehavior) this.behavior).u(top);
                return;
            }
        }
    }
}
