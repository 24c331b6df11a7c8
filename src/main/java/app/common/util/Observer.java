package app.common.util;

/**
 * An object told about the changes of an {@link Observable}. The observable delivers each change
 * to the observer on the UI thread.
 */
public interface Observer {
}
