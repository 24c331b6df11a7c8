/*
 * Settle work for a sheet is deferred to the next animation frame by posting a runnable, built
 * once in the constructor, on the sheet's view. mode is fixed by the constructor chosen: 0 pairs a
 * SideSheetBehavior with a DispelFinishAction, and 1 pairs a BottomSheetBehavior with a
 * DeferredViewTask. postSettle records the requested state and posts only while settlePosted is
 * false.
 */
package sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.WeakHashMap;

import action.DispelFinishAction;
import compat.ViewCompatTags;
import coordinator.ViewBehavior;
import app.ui.deferred.DeferredViewTask;

public final class SheetSettleHelper {
    public final int mode;
    public final ViewBehavior behavior;
    public final Runnable settleRunnable;
    /**
     * This holds the last state given to postSettle. It is overwritten even when no new post
     * happens.
     */
    public int settleState;
    /**
     * This is set after posting. While it is true, postSettle only updates settleState and posts
     * nothing further.
     */
    public boolean settlePosted;

    public SheetSettleHelper(SideSheetBehavior behavior) {
        mode = 0;
        this.behavior = behavior;
        settleRunnable = new DispelFinishAction(this, 11);

    }

    public final void postSettle(int state) {
        switch (mode) {
            case 0 -> {
                SideSheetBehavior sideSheet = (SideSheetBehavior) behavior;
                // Nothing is recorded or posted when p is null or its referenced view is gone; the
                // bottom-sheet branch checks U the same way.
                if ((sideSheet.p == null) || (sideSheet.p.get() == null)) {
                    return;
                } else {
                    settleState = state;
                    if (!settlePosted) {
                        View sheetView = (View) sideSheet.p.get();
                        Runnable runnable = settleRunnable;
                        WeakHashMap tags = ViewCompatTags.tags;
                        // The cast matches the DispelFinishAction built by the side-sheet
                        // constructor, just as the bottom-sheet branch casts to the
                        // DeferredViewTask it was given.
                        sheetView.postOnAnimation((DispelFinishAction) runnable);
                        settlePosted = true;
                    }
                    return;
                }
            }
            default -> {
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) behavior;
                if ((bottomSheet.U == null) || (bottomSheet.U.get() == null)) {
                    return;
                } else {
                    settleState = state;
                    if (!settlePosted) {
                        View sheetView = (View) bottomSheet.U.get();
                        Runnable runnable = settleRunnable;
                        WeakHashMap tags = ViewCompatTags.tags;
                        sheetView.postOnAnimation((DeferredViewTask) runnable);
                        settlePosted = true;
                    }
                    return;
                }
            }
        }
    }

    public SheetSettleHelper(BottomSheetBehavior behavior) {
        super();
        this.mode = 1;
        this.behavior = behavior;
        this.settleRunnable = new DeferredViewTask(this, 0);
    }
}
