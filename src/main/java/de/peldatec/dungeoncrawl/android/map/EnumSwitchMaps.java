/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small fixed number: one for
 * RoomEquipment.Placement and one for SpecialLocation.LocationType. Each array is sized to its
 * enum's constant count and filled once in the static initializer. A constant with no assigned
 * number keeps the default 0, so a caller can index by ordinal and branch on the result.
 */
package de.peldatec.dungeoncrawl.android.map;

import de.peldatec.dungeoncrawl.android.data.RoomEquipment;
import de.peldatec.dungeoncrawl.android.data.SpecialLocation;

public abstract class EnumSwitchMaps {
    /**
     * Indexed by Placement ordinal: WALL maps to 1, CENTER to 2, and any other placement stays 0.
     */
    public static final int[] $SwitchMap$de$peldatec$dungeoncrawl$android$data$RoomEquipment$Placement = new int[RoomEquipment.Placement.values().length];
    public static final int[] $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType;

    static {
        // Each assignment has its own try. A constant that no longer exists at run time raises
        // NoSuchFieldError only for its own slot, which stays 0, and the remaining entries are
        // still filled.
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$RoomEquipment$Placement[RoomEquipment.Placement.WALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$RoomEquipment$Placement[RoomEquipment.Placement.CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // LocationType numbers run from 1 to 8 in the order START, MERCHANT, MESSAGE, MONSTER,
        // TREASURE, IMAGE, LIGHT, QUEST.
        $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType = new int[SpecialLocation.LocationType.values().length];
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.MERCHANT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.MESSAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.MONSTER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.TREASURE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.IMAGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.LIGHT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$SpecialLocation$LocationType[SpecialLocation.LocationType.QUEST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
