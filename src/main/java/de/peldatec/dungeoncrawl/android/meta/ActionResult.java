package de.peldatec.dungeoncrawl.android.meta;

/**
 * A change an action makes to a character, such as damage or a change of mana
 */
public interface ActionResult {

    /**
     * Checks if the result changes nothing
     *
     * @return true if yes, false if no
     */
    boolean isEmpty();

    /**
     * Returns the text describing the result in the game log
     *
     * @return  log text
     */
    Object toLogOutput();
}
