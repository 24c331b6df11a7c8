package de.peldatec.dungeoncrawl.android.meta;

import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Collection;
import java.util.Collections;

import main.GameActivity;

/**
 * Represents an armor instance during the game
 */
public class Armor extends Item {

    /**
     * Created lazily on first request, then reused.
     */
    private static Armor NO_ARMOR;

    /**
     * Creates a new armor instance
     *
     * @param data  data of the armor
     * @return  new armor
     */
    public static Armor createFrom(final ArmorData data) {
        final Armor armor = new Armor();

        // Only the name is stored; the stats are looked up from ArmorData by name on each call.
        armor.setBaseName(data.getName());

        return armor;
    }

    /**
     * Gets the singleton representing no armor
     *
     * @return  no armor
     */
    public static Armor getNoArmor() {
        if (NO_ARMOR == null) {
            NO_ARMOR = createFrom(ArmorData.forName("No Armor"));
        }

        return NO_ARMOR;
    }

    private Armor() {
        setType(ItemData.ItemType.ARMOR);
    }

    /**
     * Fetches the data describing this armor
     *
     * @return  armor data
     */
    public ArmorData getArmorData() {
        return ArmorData.forName(getBaseName());
    }

    @Override
    public int getBasePrice() {
        return getArmorData().getPrice();
    }

    /**
     * Armor is worn on the body, whatever the slot index
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, final int slot) {
        return Collections.singleton(EquipmentSlot.BODY);
    }

    @Override
    public String getImageName() {
        // Falls back to the item's default image when the data names none.
        return getArmorData().getImageName() != null ? getArmorData().getImageName() : super.getImageName();
    }

    @Override
    public String getL10NDescriptionAsHtml() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
        final StringBuilder buf = new StringBuilder("<html><head/><body bgcolor=\"#")
                .append(String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF))
                .append("\"><table><tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_armor)).append(":</td><td>")
                .append(getIdentifiedName()).append("</td></tr><tr><td valign='top'>")
                .append(BaseActivity.getCachedString(activity, R.string.label_defenseBonus)).append(":</td><td>")
                .append(getArmorData().getDefenseMod() + getBonus()).append("</td></tr>");

        // if we have a skill penalty, add it
        if (getArmorData().getSkillMod() != 0) {
            buf.append("<tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_skillPenalty)).append(":</td><td>")
               .append(getArmorData().getSkillMod()).append("</td></tr>");
        }

        return buf.append(getL10NAbilitiesDescriptionAsHtml()).append("</table></body></html>").toString();
    }
}
