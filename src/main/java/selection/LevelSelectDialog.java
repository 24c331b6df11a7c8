package selection;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * A dialog listing entries, e.g. levels or characters, for the player to choose one
 */
public final class LevelSelectDialog {

    private LevelSelectDialog() {
    }

    /**
     * Create the dialog
     *
     * @param activity activity showing the dialog
     * @param title    title of the dialog
     * @param entries  entries to choose from, shown by their text
     * @param onChosen called with the chosen entry and its position in the list
     * @return dialog, ready to be shown
     */
    public static AlertDialog create(final Activity activity, final String title, final List<?> entries, final BiConsumer onChosen) {
        final String[] names = new String[entries.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(entries.get(i));
        }

        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> onChosen.accept(entries.get(which), which))
                .create();
    }
}
