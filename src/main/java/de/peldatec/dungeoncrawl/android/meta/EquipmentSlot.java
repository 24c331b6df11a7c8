package de.peldatec.dungeoncrawl.android.meta;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Places on a body where items are equipped. The hands come in two sets: the primary set (index 0)
 * holds the items in use and the secondary set (index 1) the items to switch to.
 */
public enum EquipmentSlot {

    RIGHT_HAND(0),
    LEFT_HAND(0),
    RIGHT_HAND2(1),
    LEFT_HAND2(1),
    BODY(null),
    NECK(null);

    /**
     * a light source carried in the primary hand set
     */
    public static final Collection<EquipmentSlot> HAND_PRIMARY = Collections.unmodifiableSet(EnumSet.of(LEFT_HAND));
    /**
     * a light source carried in the secondary hand set
     */
    public static final Collection<EquipmentSlot> HAND_SECONDARY = Collections.unmodifiableSet(EnumSet.of(LEFT_HAND2));
    /**
     * a light source that is worn, not carried in hand
     */
    public static final Collection<EquipmentSlot> NOT_IN_HAND = Collections.unmodifiableSet(EnumSet.of(NECK));
    /**
     * places of a shield in the primary hand set
     */
    public static final Collection<EquipmentSlot> FIRST_SLOT_SHIELD_LOCATIONS = Collections.unmodifiableSet(EnumSet.of(LEFT_HAND));
    /**
     * places of a shield in the secondary hand set
     */
    public static final Collection<EquipmentSlot> OTHER_SLOT_SHIELD_LOCATIONS = Collections.unmodifiableSet(EnumSet.of(LEFT_HAND2));
    /**
     * places of a ring
     */
    public static final Collection<EquipmentSlot> RING_LOCATIONS = Collections.unmodifiableSet(EnumSet.of(NECK));

    /**
     * index of the hand set the slot belongs to, {@code null} for slots outside the hands
     */
    public final Integer index;

    EquipmentSlot(final Integer index) {
        this.index = index;
    }
}
