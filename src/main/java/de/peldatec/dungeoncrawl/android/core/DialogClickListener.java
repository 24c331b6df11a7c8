package de.peldatec.dungeoncrawl.android.core;

import android.content.DialogInterface;

import app.charactercreation.BaseTutorialActivity;
import app.dungeon.shop.GemsPurchaseDialog;

/**
 * A consolidated dialog click listener class for different listeners
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

        /**
         * Type of listener
         */
        public final int type;
        /**
         * The listener's target
         */
        public final Object target;

        /**
         * Create a new listener
         *
         * @param target    listener's target
         * @param type      type of listener (1: BaseTutorialActivity.onRestartDialogClick, default: GemsPurchaseDialog.dismissDialog)
         */
        public DialogClickListener(final Object target, final int type) {
            this.type = type;
            this.target = target;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The target must be of the class its type expects or the cast throws
            // ClassCastException; any type other than 1 is treated as a GemsPurchaseDialog.
            switch (type) {
            case 1:
                BaseTutorialActivity.onRestartDialogClick((BaseTutorialActivity) target, dialog, which);
                break;
            default:
                GemsPurchaseDialog.dismissDialog((GemsPurchaseDialog) target, dialog, which);
            }
        }
    }
