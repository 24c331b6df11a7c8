/*
 * Checks RarityParser.parseRarity on "NONE", an "i" prefix for IncreasingWithLevel and a "d"
 * prefix for DecreasingWithLevel. Each result is compared by identity with its enum constant.
 */
package de.peldatec.dungeoncrawl.android.data;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rarity strings of the data files: "none", "i"/"d" prefixes and their refusal. */
@RunWith(RobolectricTestRunner.class)
public class RarityParserTest {

    @Test
    public void parsesBothKindsAndRefusesOthers() {
        assertSame(ItemRarity.IncreasingWithLevel.NONE, RarityParser.parseRarity("NONE"));
        assertSame(ItemRarity.IncreasingWithLevel.C, RarityParser.parseRarity("iC"));
        assertSame(ItemRarity.DecreasingWithLevel.H, RarityParser.parseRarity("dH"));
        // Both a bad prefix and a bad letter after a good prefix must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RarityParser.parseRarity("xA"));
        assertThrows(IllegalArgumentException.class, () -> RarityParser.parseRarity("iZ"));
    }
}
