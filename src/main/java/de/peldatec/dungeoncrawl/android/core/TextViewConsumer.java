/*
 * Delivers a log argument to a TextView once Optional.ifPresent supplies the view. Kind 0 appends
 * the argument as one HTML line; any other kind treats it as a GameLog and rewrites the view with
 * all its entries.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.widget.TextView;

import java.util.function.Consumer;

public final class TextViewConsumer implements Consumer {
    public final int kind;
    public final Object argument;

    @Override
    public final Consumer andThen(Consumer consumer) {
        // Neither branch acts, so andThen behaves as in the plain Consumer interface.
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
        return Consumer.super.andThen(consumer);
    }

    public TextViewConsumer(Object argument, int i) {
        this.kind = i;
        this.argument = argument;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                GameLogObserver.appendHtmlLine(this.argument, (TextView) obj);
                return;
            default:
                // The argument must be a GameLog here, or the cast in showFullLogText fails.
                GameLogObserver.showFullLog(this.argument, (TextView) obj);
                return;
        }
    }
}
