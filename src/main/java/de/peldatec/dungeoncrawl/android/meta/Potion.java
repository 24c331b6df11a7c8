package de.peldatec.dungeoncrawl.android.meta;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a potion item
 */
public class Potion extends Item implements Consumable {

    /**
     * how many hits/mana a potion restores per potency
     */
    private static final int REFRESH_PER_POTENCY = 20;

    /**
     * Creates a new instance based on a potion data record
     *
     * @param data
     *
     * @return
     */
    public static Potion createFrom(final PotionData data) {
        // Only the name is stored. Potency, type, price and image are looked up from PotionData by
        // that name on every call.
        final Potion potion = new Potion();

        potion.setBaseName(data.getName());

        return potion;
    }

    private Potion() {
        // The item type is fixed at construction and the constructor is private, so potions come
        // only from createFrom.
        setType(ItemData.ItemType.POTION);
    }

    /**
     * Applies a healing potion to the given character
     *
     * @param ch
     *
     * @return
     */
    private List<ActionResult> applyHealingTo(final GameCharacter ch) {
        // For example, potency 2 gives 40, applied as damage of -40 hits.
        final int hits = determineRefresh();
     // 음수를 ApplyTo 하면 힐링되는 로직을 이용
        final ActionResult res = ch.apply(Damage.create().withHits(-hits));

        return Collections.singletonList(res);
    }

    /**
     * Applies a mana refreshing potion to the given character
     *
     * @param ch
     *
     * @return
     */
    private List<ActionResult> applyManaRefreshTo(final GameCharacter ch) {
        final int stamina = determineRefresh();
        // A negative mana use restores mana, in the same way as the negative hits in
        // applyHealingTo.
        final ActionResult res = ch.useMana(-stamina);

        return Collections.singletonList(res);
    }

    /**
     * Applies a regeneration potion to the given character
     *
     * @param ch
     *
     * @return
     */
    private List<ActionResult> applyRegenerationTo(final GameCharacter ch) {
        final List<ActionResult> res = new ArrayList<>();

        // The healing result comes first, then mana. Both use the same amount.
        res.addAll(applyHealingTo(ch));
        res.addAll(applyManaRefreshTo(ch));

        return res;
    }

    /**
     * Gets the amount of hits/mana this potion restores
     *
     * @return
     */
    public int determineRefresh() {
        // For example, potency 3 restores 3 * 20 = 60 hits or mana.
        return REFRESH_PER_POTENCY * getPotency();
    }

    /**
     * Potions have no alias
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Gets the base price of this potion
     *
     * @return
     */
    @Override
    public int getBasePrice() {
        return getPotionData().getPrice();
    }

    /**
     * Gets the default slots this item is located in.
     * Returns an empty collection because this item is not equipable
     *
     * @param ch
     *
     * @return
     */
    @Override
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter ch, int slot) {
        // Empty because potions are consumed, not equipped.
        return Collections.emptySet();
    }

    @Override
    public String getImageName() {
        return (getPotionData().getImageName() != null ? getPotionData().getImageName() : super.getImageName());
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
                .append("\"><table><tr><td valign='top'>").append(BaseActivity.getCachedString(activity, R.string.label_name)).append(":</td><td>")
                .append(getIdentifiedName()).append("</td></tr><tr><td valign='top'>")
                .append(BaseActivity.getCachedString(activity, R.string.label_effect)).append(":</td><td>")
                .append(getL10NEffect()).append("</td></tr>");

        buf.append("</table></body></html>");

        return buf.toString();
    }

    /**
     * Gets the effect of the item as L10N String
     *
     * @return
     */
    private String getL10NEffect() {
        final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

        // depending on the type of potion we return a different String
        switch (getPotionType()) {
            // healing potion?
            case HEALING:
                // The first count picks the plural form and the second fills in the number.
                return activity.getResources().getQuantityString(R.plurals.msg_healsNHits, determineRefresh(), determineRefresh());

            // mana potion?
            case MANA:
                return activity.getResources().getQuantityString(R.plurals.msg_restoresNMana, determineRefresh(), determineRefresh());

            // regeneration potion?
            case REGENERATION:
                // Regeneration restores the same amount of hits and mana.
                return String.format(BaseActivity.getCachedString(activity, R.string.msg_healsNHitsAndNMana), determineRefresh(), determineRefresh());
        }

        // implement this for other potions
        throw new IllegalStateException("Potion type " + getPotionType() + " not yet implemented!");
    }

    /**
     * Gets the potency of the potion, which describes the strength of its effect
     *
     * @return
     */
    public int getPotency() {
        return PotionData.forName(getBaseName()).getPotency();
    }

    /**
     * Fetches the data describing this potion
     *
     * @return
     */
    public PotionData getPotionData() {
        return PotionData.forName(getBaseName());
    }

    /**
     * Gets the specific potion type of this item
     *
     * @return
     */
    public PotionData.PotionType getPotionType() {
        return PotionData.forName(getBaseName()).getPotionType();
    }

	@Override
	public List<ActionResult> consumeBy(GameCharacter ch) {
		// Must cover the same types as getL10NEffect. Any other type throws.
		switch (getPotionType()) {
		// healing potion?
		case HEALING:
			return applyHealingTo(ch);

		// mana potion?
		case MANA:
			return applyManaRefreshTo(ch);

		// regeneration potion?
		case REGENERATION:
			return applyRegenerationTo(ch);
		}
		// implement this for other potions
		throw new IllegalStateException("Potion type " + getPotionType() + " not yet implemented!");
	}
}
