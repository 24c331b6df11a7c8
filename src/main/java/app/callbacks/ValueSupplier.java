/*
 * Declares a callback that returns an object when called with no arguments.
 */
package app.callbacks;

import y7.a_2;

public interface ValueSupplier extends a_2 {
    Object get();
}
