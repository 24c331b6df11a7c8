package b0;

import androidx.core.content.ContextCompat;

/**
 * Obfuscated name of androidx.core.content.ContextCompat (the game calls its static
 * checkSelfPermission).
 */
public final class j_2 extends ContextCompat {

    private j_2() {
    }
}
