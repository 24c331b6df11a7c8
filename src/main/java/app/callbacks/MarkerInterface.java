/*
 * Declares an empty interface that adds no methods to a_2.
 */
package app.callbacks;

import y7.a_2;

public interface MarkerInterface extends a_2 {
}
