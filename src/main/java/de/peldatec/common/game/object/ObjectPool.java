package de.peldatec.common.game.object;

import app.common.util.Dimension;
import app.common.util.Point2;
import app.common.util.Rectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads the state of the pooled value objects (dimensions, points and rectangles)
 * and obtains the instances through their caches when reading.
 */
public final class ObjectPool {

    /**
     * kind of the pooled objects: 1 = {@link Dimension}, 2 = {@link Point2}, 3 = {@link Rectangle}
     */
    public final int kind;

    /**
     * Create the pool for a kind of objects.
     *
     * @param kind 1 = {@link Dimension}, 2 = {@link Point2}, 3 = {@link Rectangle}
     */
    public ObjectPool(final int kind) {
        this.kind = kind;
    }

    /**
     * Write the state of an object of this pool's kind.
     *
     * @param out    stream to write to
     * @param object object to write
     * @throws IOException if writing fails
     */
    public void writeState(final ObjectOutputStream out, final Object object) throws IOException {
        switch (this.kind) {
            case 1: {
                final Dimension dimension = (Dimension) object;

                out.writeInt(dimension.width);
                out.writeInt(dimension.height);
                break;
            }
            case 2: {
                final Point2 point = (Point2) object;

                out.writeInt(point.x);
                out.writeInt(point.y);
                break;
            }
            default: {
                final Rectangle rectangle = (Rectangle) object;

                Point2.pool.writeState(out, rectangle.location);
                Dimension.pool.writeState(out, rectangle.size);
                break;
            }
        }
    }

    /**
     * Read the state of an object of this pool's kind, as written by {@link #writeState(ObjectOutputStream, Object)}.
     *
     * @param in stream to read from
     * @return the object read
     * @throws IOException if reading fails
     */
    public Object readState(final ObjectInputStream in) throws IOException {
        switch (this.kind) {
            case 1:
                return Dimension.obtain(in.readInt(), in.readInt());
            case 2:
                return Point2.of(in.readInt(), in.readInt());
            default:
                return Rectangle.create((Point2) Point2.pool.readState(in), (Dimension) Dimension.pool.readState(in));
        }
    }
}
