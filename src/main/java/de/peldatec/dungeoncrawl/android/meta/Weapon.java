package de.peldatec.dungeoncrawl.android.meta;

import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Arrays;
import java.util.Collection;

import main.GameActivity;

/**
 * Represents a weapon instance during the game
 */
public class Weapon extends Item {

    /**
     * Created lazily on first request, then reused.
     */
    private static Weapon BARE_FIST;

    /**
     * Creates a new weapon instance
     *
     * @param data  data of the weapon
     * @return  new weapon
     */
    public static Weapon createFrom(final WeaponData data) {
        final Weapon weapon = new Weapon();

        // Only the name is stored; the stats are looked up from WeaponData by name on each call.
        weapon.setBaseName(data.getName());

        return weapon;
    }

    /**
     * Gets the weapon used when no weapon is equipped
     *
     * @return  bare fist
     */
    public static Weapon getBareFist() {
        if (BARE_FIST == null) {
            BARE_FIST = createFrom(WeaponData.forName("Bare Fist"));
        }

        return BARE_FIST;
    }

    private Weapon() {
        setType(ItemData.ItemType.WEAPON);
    }

    /**
     * Fetches the data describing this weapon
     *
     * @return  weapon data
     */
    public WeaponData getWeaponData() {
        return WeaponData.forName(getBaseName());
    }

    /**
     * Gets the damage multiplier of the weapon, raised by 10 percent per level of Brutal
     *
     * @return  damage multiplier
     */
    public float getDamageMultiplier() {
        return getWeaponData().getDamageMultiplier() * (1 + findAbilityLevelForName("Brutal") / 10f);
    }

    /**
     * A weapon requires its specialization skill with the weapon's minimum skill bonus
     *
     * @return  skill requirement, {@code null} for a weapon without specialization
     */
    @Override
    public GameMode getSkillRequirement() {
        final String specialization = getWeaponData().getSpecialization();

        return specialization == null ? null : new GameMode(Skill.forName(specialization), getWeaponData().getMinSkillBonus());
    }

    @Override
    public int getBasePrice() {
        return getWeaponData().getPrice();
    }

    /**
     * A weapon goes to the right hand of the hand set, and a two-handed weapon to both hands
     *
     * @param ch    character to carry the weapon
     * @param slot  index of the hand set
     * @return  slots for the weapon
     * @throws CannotEquipException if the weapon is too big for the character
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, final int slot) {
        final int hands = getWeaponData().getNumHandsRequiredFor(ch);

        if (hands == Integer.MAX_VALUE) {
            throw new CannotEquipException(getBaseName() + " is too big for " + ch.getName());
        }

        final EquipmentSlot rightHand = slot == 0 ? EquipmentSlot.RIGHT_HAND : EquipmentSlot.RIGHT_HAND2;
        final EquipmentSlot leftHand = slot == 0 ? EquipmentSlot.LEFT_HAND : EquipmentSlot.LEFT_HAND2;

        return hands == 2 ? Arrays.asList(rightHand, leftHand) : Arrays.asList(rightHand);
    }

    @Override
    public String getImageName() {
        // Falls back to the item's default image when the data names none.
        return getWeaponData().getImageName() != null ? getWeaponData().getImageName() : super.getImageName();
    }

    @Override
    public String getL10NDescriptionAsHtml() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        return "<html><head/><body bgcolor=\"#" + String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF) + "\"><table><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_weapon) + ":</td><td>" + getIdentifiedName() + "</td></tr><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_range) + ":</td><td>" + getWeaponData().getAttackRange() + "</td></tr><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_handsRequired) + ":</td><td>" + getWeaponData().getHandsRequired() + "</td></tr>" +
                getL10NAbilitiesDescriptionAsHtml() + "</table></body></html>";
    }
}
