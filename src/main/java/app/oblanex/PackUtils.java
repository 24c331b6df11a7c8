/*
 * Static helpers for pack handling: reading a little-endian 16-bit value, hashing a list of files
 * into one digest, and checking status codes for retry and for transitions that are not allowed.
 * It also holds four shared Sequence instances and a cached shared-state slot.
 */
package app.oblanex;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public abstract class PackUtils {
    public static final Sequence sequenceA = new Sequence(4);
    public static final Sequence sequenceB = new Sequence(5);
    public static final Sequence sequenceC = new Sequence(6);
    public static final Sequence sequenceD = new Sequence(7);
    public static SharedState cachedInstance;

    /**
     * Reads two bytes as an unsigned little-endian value from 0 to 65535; for example, bytes 0x34
     * then 0x12 give 0x1234, which is 4660. The caller must make sure offset + 1 lies inside the
     * array.
     */
    public static int readUnsignedShort(int offset, byte[] data) {
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8;
    }

    // Digest of all files, encoded as URL-safe Base64 without padding or line breaks
    public static String computeSha256(List<File> files) throws IOException, NoSuchAlgorithmException {
        // Every file goes into one digest in list order, so the same files in a different order
        // give a different hash.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        for (File file : files) {
            InputStream inputStream = new FileInputStream(file);
            try {
                int read;
                do {
                    read = inputStream.read(buffer);
                    // Only positive counts are hashed, and the read loop stops only at end of
                    // stream (-1).
                    if (read > 0) {
                        messageDigest.update(buffer, 0, read);
                    }
                } while (read != -1);
            } catch (Throwable throwable) {
                // A failed read still closes the stream. Any error from close is swallowed so that
                // the first error is the one thrown.
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
                throw throwable;
            }
            inputStream.close();
        }
        return Base64.encodeToString(messageDigest.digest(), 11);
    }

    /**
     * Returns true only for statuses 2, 3 and 7.
     */
    public static boolean isRetryable(int status) {
        boolean result;
        if (status == 2 || status == 7 || status == 3) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Statuses 4 and 5 may move only to themselves, and 6 may move only to 6 or 5. Status 3 may
     * not move to 1, 2, 7 or 8, and 2 may not move to 1 or 8. For example, (3, 2) is incompatible
     * but (2, 3) is not.
     */
    public static boolean isIncompatibleTransition(int from, int to) {
        boolean result = false;
        if ((from == 5) && (to != 5)) return true;
        if ((from == 6) && (to != 6) && (to != 5)) return true;
        if ((from == 4) && (to != 4)) return true;
        if ((from == 3) && ((to == 2) || (to == 7) || (to == 1) || (to == 8))) {
            return true;
        }
        // Any start status not handled above, 2 excepted, is never treated as incompatible.
        if (from != 2) {
            return result;
        }
        result = to == 1 || to == 8;
        return result;
    }
}
