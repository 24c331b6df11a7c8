package de.peldatec.dungeoncrawl.android.free;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: boots the launcher activity the way Android would, lets its loading finish and writes
 * a screenshot of the title screen (launch.png), one of each dialog shown on top of it
 * (launch-dialogN.png) and the view trees with ids, bounds, text and enabled state
 * (launch-views.txt) to target/screenshots. Run by name (mvn -q test -Dtest=LaunchApp); it is the
 * host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        final Activity activity = GameHarness.launch();
        final File dir = new File("target/screenshots");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "launch-views.txt"))) {
            draw(activity.getWindow().getDecorView(), new File(dir, "launch.png"));
            dump(activity.getWindow().getDecorView(), "", out);
            // the dialogs the player sees on top of the title screen, oldest first
            int n = 0;
            for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    n++;
                    draw(dialog.getWindow().getDecorView(), new File(dir, "launch-dialog" + n + ".png"));
                    out.println("dialog " + n + ":");
                    dump(dialog.getWindow().getDecorView(), "", out);
                }
            }
        }
        System.out.println("Launched " + activity.getClass().getName() + "; wrote " + dir.getAbsolutePath());
        GameHarness.close();
    }

    private static void draw(final View root, final File file) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(final View view, final String indent, final PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (final RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        final String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom() + "]"
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (view.isEnabled() ? "" : " (disabled)") + text);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
