/*
 * Declares a callback that combines two object arguments into one result.
 */
package app.callbacks;

import y7.a_2;

public interface BinaryFunction extends a_2 {
    Object combine(Object first, Object second);
}
