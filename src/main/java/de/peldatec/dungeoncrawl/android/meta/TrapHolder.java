package de.peldatec.dungeoncrawl.android.meta;

/**
 * An object on the map that can carry a trap, such as a door or a chest
 */
public interface TrapHolder {

    /**
     * Returns the trap of the object
     *
     * @return  trap data
     */
    TrapData getTrapData();

    /**
     * Checks if the object carries an armed trap
     *
     * @return true if yes, false if no
     */
    boolean isArmed();
}
