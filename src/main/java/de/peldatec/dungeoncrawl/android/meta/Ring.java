package de.peldatec.dungeoncrawl.android.meta;

import java.util.Collection;

/**
 * Represents a ring
 *
 */
public class Ring extends Item {

    /**
     * Rings have no alias
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Gets the default slots this item is located in
     *
     * @param ch
     * @return
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, int slot) {
        // The same collection is returned for every character and slot.
        return EquipmentSlot.RING_LOCATIONS;
    }
}
