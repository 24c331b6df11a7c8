package de.peldatec.dungeoncrawl.android.meta;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Collection;

/**
 * Represents light sources like torches
 *
 */
public class LightSource extends Item {

    /**
     * Created on first use and shared afterwards. Every caller gets the same instance, so a change
     * to it is seen everywhere.
     */
    private static LightSource TORCH;

    private LightSource() {
        this.setType(ItemData.ItemType.LIGHT_SOURCE);
    }

    /**
     * Returns the default torch
     *
     * @return torch object
     */
    public static LightSource getTorch() {
        if (null == TORCH) {
            // Only the base name is set, so the torch has no abilities and counts as identified.
            TORCH = LightSource.createFrom(LightSourceData.forName("Torch"));
        }

        return TORCH;
    }

    /**
     * Creates a {@link LightSource} from an already instantiated {@link LightSourceData}
     *
     * @param lightSourceData object describing the light source
     * @return created light source
     */
    public static LightSource createFrom(final LightSourceData lightSourceData) {
        final LightSource result = new LightSource();

        result.setBaseName(lightSourceData.getName());

        return result;
    }

    /**
     * Returns the data object for this light source
     *
     * @return data for this light source
     */
    public LightSourceData getLightSourceData() {
        // The data is looked up by base name on every call, so the base name must match a
        // LightSourceData entry.
        return LightSourceData.forName(this.getBaseName());
    }

    /**
     * Returns the light range of the light source
     *
     * @return light range
     */
    public int getRange() {
        return LightSourceData.forName(this.getBaseName()).getRange();
    }

    /**
     * Returns whether this light source needs to be carried in hand
     *
     * @return {@code true} if required hand is more than 0
     */
    public boolean isCarriedInHand() {
        return LightSourceData.forName(this.getBaseName()).getHandsRequired() > 0;
    }

    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter a, final int index) {
        // An item carried in hand goes to the primary hand for index 0 and to the secondary hand
        // for any other index. All other light sources use NOT_IN_HAND.
        return isCarriedInHand() ? index == 0 ? EquipmentSlot.HAND_PRIMARY : EquipmentSlot.HAND_SECONDARY : EquipmentSlot.NOT_IN_HAND;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public int getBasePrice() {
        return this.getLightSourceData().getPrice();
    }

    @Override
    public String getImageName() {
        // Falls back to the image of the item type when the data names no image.
        return this.getLightSourceData().getImageName() != null ? this.getLightSourceData().getImageName() : super.getImageName();
    }

    @Override
    public String getL10NDescriptionAsHtml() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // Unlike Item, this builds a complete HTML document that includes range and hands
        // required.
        return "<html><head/><body bgcolor=\"#" + String.format("%06x", activity.getResources().getColor(R.color.lightBackground) & 0xFFFFFF) + "\"><table><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_name) + ":</td><td>" + this.getIdentifiedName() + "</td></tr><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_range) + ":</td><td>" + this.getLightSourceData().getRange() + "</td></tr><tr><td valign='top'>" +
                BaseActivity.getCachedString(activity, R.string.label_handsRequired) + ":</td><td>" + this.getLightSourceData().getHandsRequired() + "</td></tr></table></body></html>";
    }
}
