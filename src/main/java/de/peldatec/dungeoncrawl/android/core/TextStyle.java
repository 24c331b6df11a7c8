/*
 * Styles for text, each pairing a tag name with an attribute string. STANDARD has neither, and
 * BOLD uses tag b with empty attributes.
 */
package de.peldatec.dungeoncrawl.android.core;

public enum TextStyle {
    STANDARD(null, null),
    BOLD("b", ""),
    RED("font", "color='red'"),
    YELLOW("font", "color='yellow'"),
    GREEN("font", "color='green'");
    
    public final String attributes;
    public final String tagName;

    /**
     * The tag name comes first in the parameters, the reverse of the field declaration order.
     */
    private TextStyle(String str, String str2) {
        this.tagName = str;
        this.attributes = str2;
    }
}
