/*
 * A coordinator layout behavior that positions its child through layoutChild, then records the
 * child's top and left on a tl helper and calls its a(). An offset stored in pendingOffset before
 * a layout is handed to that helper on the next layout and then reset to zero.
 */
package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import behavior.LayoutBehavior;

import com.google.android.gms.internal.ads.tl;

public abstract class ViewOffsetBehavior extends LayoutBehavior {
   public tl offsetHelper;
   public int pendingOffset = 0;

   public ViewOffsetBehavior() {
   }

   @Override
   public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
      this.layoutChild(parent, child, layoutDirection);
      // The helper is built on the first layout only and kept, so later layouts reuse the instance
      // made for the first child passed in.
      if (this.offsetHelper == null) {
         this.offsetHelper = new tl(child);
      }

      // remember the view's laid out position before applying the offset
      tl helper = this.offsetHelper;
      View view = (View) helper.d;
      helper.a = view.getTop();
      helper.b = view.getLeft();
      this.offsetHelper.a();
      int offset = this.pendingOffset;
      // Zero means nothing is queued; a nonzero offset is written to field c only when it differs,
      // skipping a second a() call for an equal value.
      if (offset != 0) {
         tl pendingHelper = this.offsetHelper;
         if (pendingHelper.c != offset) {
            pendingHelper.c = offset;
            pendingHelper.a();
         }

         this.pendingOffset = 0;
      }

      return true;
   }

   /**
    * Subclasses can override this to place the child another way before the offset step runs.
    */
   public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
      parent.q(child, layoutDirection);
   }

   public ViewOffsetBehavior(int i) {
   }
}
