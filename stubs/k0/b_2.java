package k0;

import androidx.core.util.Pair;

/**
 * Obfuscated name of androidx.core.util.Pair: the real pair, with its two values also under the
 * obfuscated field names.
 */
public final class b_2 extends Pair<Object, Object> {
    /** The first value (first). */
    public final Object a;
    /** The second value (second). */
    public final Object b;

    public b_2(final Object first, final Object second) {
        super(first, second);
        this.a = first;
        this.b = second;
    }
}
