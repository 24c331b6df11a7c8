package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.StaffData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Represents a magic staff instance during the game
 */
public class Staff extends Item {

    /**
     * Creates a new staff instance
     *
     * @param data  data of the staff
     * @return  new staff
     */
    public static Staff createFrom(final StaffData data) {
        final Staff staff = new Staff();

        // Only the name is stored; the stats are looked up from StaffData by name on each call.
        staff.setBaseName(data.getName());

        return staff;
    }

    private Staff() {
        setType(ItemData.ItemType.STAFF);
    }

    /**
     * Fetches the data describing this staff
     *
     * @return  staff data
     */
    public StaffData getStaffData() {
        return StaffData.forName(getBaseName());
    }

    @Override
    public int getBasePrice() {
        return getStaffData().getPrice();
    }

    /**
     * A staff is held in the left hand of the hand set, and a two-handed staff in both hands
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, final int slot) {
        final EquipmentSlot leftHand = slot == 0 ? EquipmentSlot.LEFT_HAND : EquipmentSlot.LEFT_HAND2;
        final EquipmentSlot rightHand = slot == 0 ? EquipmentSlot.RIGHT_HAND : EquipmentSlot.RIGHT_HAND2;

        return getStaffData().getHandsRequired() >= 2 ? Arrays.asList(leftHand, rightHand) : Collections.singleton(leftHand);
    }
}
