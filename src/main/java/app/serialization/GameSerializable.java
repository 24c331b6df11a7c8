package app.serialization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An object that writes its state to a stream and reads it back
 */
public interface GameSerializable {

    /**
     * Read the state of this object from the stream
     *
     * @param in stream to read from
     * @throws IOException if reading fails
     */
    void deserializeFrom(ObjectInputStream in) throws IOException;

    /**
     * Write the state of this object to the stream
     *
     * @param out stream to write to
     * @throws IOException if writing fails
     */
    void serializeTo(ObjectOutputStream out) throws IOException;
}
