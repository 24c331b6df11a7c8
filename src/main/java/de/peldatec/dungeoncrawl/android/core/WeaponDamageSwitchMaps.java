/*
 * Maps each critical damage type to a case number: BLEEDING to 1, STUN to 2 and POISON to 3. Any
 * other constant stays 0. The array is sized from values(), and each NoSuchFieldError catch lets
 * the table still build if that constant is absent from the loaded enum, leaving its entry unset.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.WeaponData;

/**
 * Switch map for switch statements over weapon critical damage types
 */
public abstract class WeaponDamageSwitchMaps {
    public static final int[] $SwitchMap$de$peldatec$dungeoncrawl$android$data$WeaponData$CriticalDamageType = new int[WeaponData.CriticalDamageType.values().length];

    static {
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$WeaponData$CriticalDamageType[WeaponData.CriticalDamageType.BLEEDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$WeaponData$CriticalDamageType[WeaponData.CriticalDamageType.STUN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$peldatec$dungeoncrawl$android$data$WeaponData$CriticalDamageType[WeaponData.CriticalDamageType.POISON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
