/*
 * Writes game-log output into the activity's gameLog TextView. A String argument is appended as
 * one HTML line, while a null argument redraws the whole log from the GameLog object.
 * updateGameLog is the entry point: it looks up the view, makes it scrollable and passes the text
 * to a TextViewConsumer, which calls back into appendHtmlLine or showFullLog. Any failure is
 * caught and logged as a warning rather than thrown.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import main.GameActivity;
import app.common.util.Observer;
import app.common.util.TextUtil;

import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Optional;

public final class GameLogObserver implements Observer {
    private void appendToGameLog(GameActivity gameActivity, Object obj, Object gameLog) {
        try {
            TextView textView = (TextView) gameActivity.findViewById(R.id.gameLog);
            // The movement method is set again on each update so the log stays scrollable; if the
            // view is missing, the Optional below skips the write.
            if (textView != null) {
                textView.setMovementMethod(new ScrollingMovementMethod());
            } else {
                textView = null;
            }
            if (obj instanceof String) {
                Optional.ofNullable(textView).ifPresent(new TextViewConsumer(obj, 0));
            } else if (obj == null) {
                Optional.ofNullable(textView).ifPresent(new TextViewConsumer(gameLog, 1));
            } else {
                // The catch below handles this exception, so passing an Integer, for example, only
                // logs a warning and never reaches the caller.
                throw new IllegalStateException("Unknown argument type for Observer: " + obj.getClass().getSimpleName());
            }
        } catch (Exception e) {
            Log.w(GameLogObserver.class.getSimpleName(), "Could not append message to game log", e);
        }
    }

    public static void updateGameLog(GameLogObserver gameLogObserver, GameActivity gameActivity, Object obj, Object gameLog) {
        gameLogObserver.appendToGameLog(gameActivity, obj, gameLog);
    }

    public static void appendHtmlLine(Object obj, TextView textView) {
        appendHtml(obj, textView);
    }

    private static void appendHtml(Object obj, TextView textView) {
        // The leading break tag puts each new entry on its own line below the existing text.
        String str = "<br>" + obj;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.append(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_COMPACT));
        } else {
            textView.append(Html.fromHtml(str));
        }
    }

    public static void showFullLog(Object obj, TextView textView) {
        showFullLogText(obj, textView);
    }

    private static void showFullLogText(Object obj, TextView textView) {
        GameLog gameLog = (GameLog) obj;
        // Clearing first makes this a full redraw, so entries added earlier are not shown twice.
        textView.setText("");
        String join = TextUtil.join("<br>", gameLog.getEntries().toArray());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.append(HtmlCompat.fromHtml(join, HtmlCompat.FROM_HTML_MODE_COMPACT));
        } else {
            textView.append(Html.fromHtml(join));
        }
    }
}
