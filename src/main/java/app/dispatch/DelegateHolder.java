/*
 * Holds one Delegate in a final field set at construction.
 */
package app.dispatch;

import app.task.Delegate;

public final class DelegateHolder {
    public final Delegate delegate;

    public DelegateHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}
