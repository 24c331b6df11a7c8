/*
 * Mutable pair of a keyline's offset and size, held as public floats.
 */
package app.carousel;

public final class Keyline {
    public float offset;
    public float size;
}
