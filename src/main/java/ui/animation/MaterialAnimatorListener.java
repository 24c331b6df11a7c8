/*
 * Applies each frame's animated Float to one of three targets, chosen by kind. Kind 0 passes the
 * value to E0.k of a TextInputLayout. Kind 1 turns the value into an alpha for two drawables and
 * redraws view s. Other kinds write it into the state of the BottomSheetBehavior's drawable i.
 */
package ui.animation;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import g6.f;
import g6.g_2;

import k1.l_2;

public final class MaterialAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    // 0: text input expansion, 1: fading of two drawables, else: bottom sheet shape interpolation
    public final int kind;
    public final Object target;

    public MaterialAnimatorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            case 0 -> ((TextInputLayout) target).E0.k((Float) valueAnimator.getAnimatedValue());
            case 1 -> {
                // Scales the value by 255 and truncates: 0.5f gives 127 and 1.0f gives 255.
                int alpha = (int) (((Float) valueAnimator.getAnimatedValue()) * 255.0f);
                l_2 holder = (l_2) target;
                holder.c.setAlpha(alpha);
                holder.d.setAlpha(alpha);
                holder.s.invalidate();
                }
            default -> {
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                g_2 viewHost = ((BottomSheetBehavior<?>) target).i;
                // When i is null, the update is skipped.
                if (viewHost != null) {
                    f viewState = viewHost.j;
                    // Only a changed value sets flag n and invalidates, so frames that repeat a
                    // value cause no redraw.
                    if (viewState.j != floatValue) {
                        viewState.j = floatValue;
                        viewHost.n = true;
                        viewHost.invalidateSelf();
                    }
                }
            }
        }
    }
}
