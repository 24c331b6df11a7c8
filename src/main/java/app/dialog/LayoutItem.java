package app.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

/**
 * A selectable card: a click checks it, and a checked card is highlighted
 */
public class LayoutItem extends FrameLayout {

    /**
     * background of a checked card
     */
    private static final int CHECKED_COLOR = Color.rgb(0x2E, 0x6B, 0x30);

    /**
     * is the item checked?
     */
    public boolean checked;
    /**
     * how a click changes the checked state
     */
    public SelectionMode mode = SelectionMode.TOGGLE;
    /**
     * card shown by the item
     */
    private CardView content;
    /**
     * background of the card while it is not checked
     */
    private ColorStateList uncheckedColor;
    /**
     * listener told about changes of the checked state
     */
    private ItemToggleListener listener;

    /**
     * Create an item
     *
     * @param context context of the item
     */
    public LayoutItem(final Context context) {
        super(context);
        setOnClickListener(view -> onItemClicked());
    }

    /**
     * Show the given card in this item
     *
     * @param card card to show
     */
    public void setContent(final CardView card) {
        removeAllViews();
        this.content = card;
        this.uncheckedColor = card.getCardBackgroundColor();
        // the card must not consume the clicks meant for the item
        card.setClickable(false);
        setLayoutParams(card.getLayoutParams() != null ? card.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showCheckedState();
    }

    /**
     * Set the listener told about changes of the checked state
     *
     * @param listener listener, or null for none
     */
    public void setOnCheckedChangeListener(final ItemToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Check or uncheck the item; the listener is told if the state changes
     *
     * @param checked new state
     */
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            showCheckedState();
            if (this.listener != null) {
                this.listener.onToggle(this, checked);
            }
        }
    }

    /**
     * A click toggles the item, or selects it in its parent
     */
    private void onItemClicked() {
        if (!isEnabled()) {
            return;
        }
        if (this.mode == SelectionMode.SELECT) {
            if (getParent() instanceof ViewGroup) {
                final ViewGroup parent = (ViewGroup) getParent();

                for (int i = 0; i < parent.getChildCount(); i++) {
                    final View sibling = parent.getChildAt(i);

                    if (sibling != this && sibling instanceof LayoutItem) {
                        ((LayoutItem) sibling).setChecked(false);
                    }
                }
            }
            setChecked(true);
        } else {
            setChecked(!this.checked);
        }
    }

    /**
     * Highlight the card while the item is checked
     */
    private void showCheckedState() {
        if (this.content != null) {
            if (this.checked) {
                this.content.setCardBackgroundColor(CHECKED_COLOR);
            } else {
                this.content.setCardBackgroundColor(this.uncheckedColor);
            }
        }
    }
}
