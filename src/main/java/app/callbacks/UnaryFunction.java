/*
 * Declares a callback that maps one object argument to an object result.
 */
package app.callbacks;

import y7.a_2;

public interface UnaryFunction extends a_2 {
    Object apply(Object input);
}
