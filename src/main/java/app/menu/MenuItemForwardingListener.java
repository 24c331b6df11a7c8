/*
 * One class serves two views, chosen by kind and fixed at construction. Both constructors hand a
 * view to the superclass x1_2 and keep the view that later casts rely on. b resolves the d0_2
 * popup from a popup helper, or null when there is none. c and d then act on the menu item or the
 * overflow presenter. Only the overflow kind overrides d; the other kind keeps the superclass
 * behaviour.
 */
package app.menu;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.menu.c_2;
import app.menu.d0_2;
import app.menu.l_2;
import app.menu.x_2;

import l.g_2;
import l.i_2;
import l.j_2;
import l.x1_2;

public final class MenuItemForwardingListener extends x1_2 {

    // 0: forwarding for an action menu item view, 1: forwarding for an overflow button
    public final int kind;
    public final View view;

    public MenuItemForwardingListener(ActionMenuItemView actionMenuItemView) {
        super(actionMenuItemView);
        this.kind = 0;
        this.view = actionMenuItemView;
    }

    /**
     * superView goes to the superclass, but the overflow button is stored as view, so the kind 1
     * branches cast view to i_2.
     */
    public MenuItemForwardingListener(i_2 overflowButton, View superView) {
        super(superView);
        this.kind = 1;
        this.view = overflowButton;
    }

    @Override
    public final d0_2 b() {
        switch (kind) {
            case 0 -> {
                // With no callback v there is no popup; otherwise the helper C on its a field
                // supplies it, and that helper may itself be null.
                c_2 popupCallback = ((ActionMenuItemView) this.view).v;
                if (popupCallback != null) {
                    x_2 popupHelper = ((g_2) popupCallback).a.C;
                    return popupHelper == null ? null : popupHelper.a();
                }
                return null;
            }
            default -> {
                // The helper B comes from the overflow button's presenter m; a null helper yields
                // no popup.
                x_2 overflowPopupHelper = ((i_2) this.view).m.B;
                return overflowPopupHelper == null ? null : overflowPopupHelper.a();
            }
        }
    }

    @Override
    public final boolean c() {
        switch (kind) {
            case 0 -> {
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.view;
                l_2 itemInvoker = actionMenuItemView.t;
                // The popup is fetched only when the invoker accepts item q, and true is returned
                // only if that popup exists and its b() is true.
                if (itemInvoker != null && itemInvoker.a(actionMenuItemView.q)) {
                    d0_2 popup = b();
                    if (popup != null && popup.b()) {
                        return true;
                    }
                }
                return false;
            }
            default -> {
                ((i_2) this.view).m.l();
                return true;
            }
        }
    }

    @Override
    public boolean d() {
        switch (kind) {
            case 1 -> {
                j_2 presenter = ((i_2) this.view).m;
                // A non-null D makes this return false without calling e().
                if (presenter.D != null) {
                    return false;
                }
                presenter.e();
                return true;
            }
            default -> {
                return super.d();
            }
        }
    }
}
