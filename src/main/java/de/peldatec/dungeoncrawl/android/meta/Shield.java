package de.peldatec.dungeoncrawl.android.meta;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Collection;

/**
 * Represents a shield instance during the game
 *
 */
public class Shield extends Item {

    /**
     * Created lazily on first request, then reused.
     */
    private static Shield NO_SHIELD;

    /**
     * Creates a new shield instance
     *
     * @param data
     * @return
     */
    public static Shield createFrom(final ShieldData data) {
        final Shield shield = new Shield();

        // Only the name is stored. Price, image and stats are looked up from ShieldData by name on
        // each call.
        shield.setBaseName(data.getName());

        return shield;
    }

    /**
     * Gets the singleton representing no shield
     *
     * @return
     */
    public static Shield getNoShield() {
        if (NO_SHIELD == null) {
            // Built from the "No Shield" record on the first call and returned on every later one.
            NO_SHIELD = createFrom(ShieldData.forName("No Shield"));
        }

        return NO_SHIELD;
    }

    private Shield() {
        setType(ItemData.ItemType.SHIELD);
    }

    /**
     * Shields have no alias
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Gets the base price of this shield
     *
     * @return the price from the shield data
     */
    @Override
    public int getBasePrice() {
        return getShieldData().getPrice();
    }

    /**
     * Gets the default slots this item is located in
     *
     * @param ch
     * @return
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, int slot) {
        // Slot 0 and every other slot get different location sets.
        return (slot == 0 ? EquipmentSlot.FIRST_SLOT_SHIELD_LOCATIONS : EquipmentSlot.OTHER_SLOT_SHIELD_LOCATIONS);
    }

    @Override
    public String getImageName() {
        // Falls back to the item's default image when the data names none.
        return (getShieldData().getImageName() != null ? getShieldData().getImageName() : super.getImageName());
    }

    /**
     * Gets the L10N item description
     *
     * @return
     */
    @Override
    public String getL10NDescriptionAsHtml() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
        final StringBuilder buf = new StringBuilder("<html><head/><body bgcolor=\"#")
                .append(String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF))
                .append("\"><table><tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_shield)).append(":</td><td>")
                .append(getIdentifiedName()).append("</td></tr><tr><td valign='top'>")
                .append(BaseActivity.getCachedString(activity, R.string.label_defenseBonus)).append(":</td><td>")
                .append(BaseActivity.getCachedString(activity, R.string.label_upTo)).append(" ")
                .append(getShieldData().getDefenseMod()).append("</td></tr>");

        // if we have a skill penalty, add it
        if (getShieldData().getSkillMod() != 0) {
            // This row appears only when the skill modifier is non-zero.
            buf.append("<tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_skillPenalty)).append(":</td><td>")
               .append(getShieldData().getSkillMod()).append("</td></tr>");
        }

        // hands required
        buf.append("<tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_handsRequired)).append(":</td><td>").append(getShieldData().getHandsRequired()).append("</td></tr>");
        buf.append("<tr></table></body></html>");

        return buf.toString();
    }

    /**
     * Fetches the data describing this shield
     *
     * @return
     */
    public ShieldData getShieldData() {
        return ShieldData.forName(getBaseName());
    }
}
