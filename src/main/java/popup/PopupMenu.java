package popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;

import app.common.util.Point2;
import gameaction.GameActionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A menu of actions, spells or items shown at a position of the game screen; the chosen entry is
 * handed to a {@link GameActionListener}
 */
public final class PopupMenu {

    /**
     * game whose activity shows the menu
     */
    public final DungeonCrawlGame game;

    /**
     * Create a menu
     *
     * @param game game whose activity shows the menu
     */
    public PopupMenu(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Show the menu on the UI thread; nothing is shown without entries
     *
     * @param entries  entries to choose from
     * @param listener listener told about the chosen entry
     * @param showAt   screen position to show the menu at
     */
    public void show(final Collection<? extends PopupEntry> entries, final GameActionListener listener, final Point2 showAt) {
        if (entries.isEmpty()) {
            return;
        }

        final Activity activity = this.game.getContext();
        final List<PopupEntry> items = new ArrayList<>(entries);

        activity.runOnUiThread(() -> showNow(activity, items, listener, showAt));
    }

    /**
     * Show the menu as a list dialog placed at the given position
     */
    private static void showNow(final Activity activity, final List<PopupEntry> items, final GameActionListener listener, final Point2 showAt) {
        final ArrayAdapter<PopupEntry> adapter = new ArrayAdapter<PopupEntry>(activity, android.R.layout.select_dialog_item, items) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                final PopupEntry entry = getItem(position);
                final Drawable icon = entry.getIconResId() != 0 ? activity.getResources().getDrawable(entry.getIconResId(), activity.getTheme()) : null;

                view.setText(entry.getName());
                view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                view.setCompoundDrawablePadding(view.getPaddingLeft());

                return view;
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setAdapter(adapter, (dialogInterface, which) -> listener.onGameAction(items.get(which), showAt))
                .create();
        final Window window = dialog.getWindow();

        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();

            params.gravity = Gravity.TOP | Gravity.START;
            params.x = showAt.x;
            params.y = showAt.y;
            window.setAttributes(params);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
