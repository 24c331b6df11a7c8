/*
 * Tests objects against one fixed int, and the variant selects a static matcher. The matchers
 * include development-data level checks, room-equipment checks, character index, rarity and slot
 * matches, and shop-tab filters for armor, shields, potions, weapons and light sources. In every
 * case the int is passed first and the object, cast to the variant's type, second.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.RoomEquipment;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.meta.EquipmentSlot;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.meta.Rarity;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;

import app.charactercreation.CharacterCreationActivity;
import app.shop.PurchasingTab;

import java.util.function.Predicate;

import java.util.Map;

public final class IndexedPredicate implements Predicate<java.lang.Object> {

    public final int variant;
    public final int index;

    /**
     * The constructor takes the index before the variant, the reverse of the field declaration
     * order, so callers must not swap the two ints.
     */
    public IndexedPredicate(int index, int variant) {
        this.variant = variant;
        this.index = index;
    }

    @Override
    public final boolean test(java.lang.Object o) {
        // The case values are sparse: 0 to 2, 6, 13 and 14 have no case of their own.
        switch (variant) {
            case 3:
                // Variants 3, 10 and 11 all cast to DevelopmentData but call three different
                // matchers, so the same index is judged differently depending on the variant.
                return ProfessionTemplate.isActiveAt(index, (ProfessionTemplate.DevelopmentData) o);
            case 4:
                // Variants 4 and 5 both take RoomEquipment but call different matchers, and each
                // one interprets the int its own way.
                return RoomEquipment.isValidForLevel(index, (RoomEquipment) o);
            case 5:
                return RoomEquipment.isValidForRoomSize(index, (RoomEquipment) o);
            case 7:
                return GameStateHolder.matchesCharacterIndex(index, (PlayerCharacter) o);
            case 8:
                return Item.matchesRarity(index, (Rarity) o);
            case 9:
                return CombatFormulas.matchesFormula(index, (RarityHolder) o);
            case 10:
                return PlayerCharacter.matchesDevelopmentLevel(index, (ProfessionTemplate.DevelopmentData) o);
            case 11:
                return PlayerCharacter.matchesNextDevelopmentLevel(index, (ProfessionTemplate.DevelopmentData) o);
            case 12:
                return PlayerCharacter.matchesSlot(index, (EquipmentSlot) o);
            case 15:
                // Variants 15 to 18, together with the default branch, form the shop filters; each
                // casts to its own data type.
                return PurchasingTab.filterArmor(index, (ArmorData) o);
            case 16:
                return PurchasingTab.filterShield(index, (ShieldData) o);
            case 17:
                return PurchasingTab.filterPotion(index, (PotionData) o);
            case 18:
                return PurchasingTab.filterWeapon(index, (WeaponData) o);
            // Any variant without a case, including negative values, uses the light-source
            // matcher.
            default:
                // Passing anything other than LightSourceData here throws ClassCastException.
                return PurchasingTab.filterLightSource(index, (LightSourceData) o);
        }
    }

}
