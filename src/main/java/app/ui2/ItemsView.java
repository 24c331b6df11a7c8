package app.ui2;

import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ViewCharacterActivity;
import app.dialog.DialogHelper;
import app.cards.ItemCardHelper;
import app.menu.AppUtils;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.CannotEquipException;
import de.peldatec.dungeoncrawl.android.meta.EquipmentSlot;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemEquipException;
import de.peldatec.dungeoncrawl.android.meta.ItemRegistrar;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.ui.BaseActivity;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * View with a character's item details
 */
public final class ItemsView extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Number of the currently selected equipment slot
     */
    public int equipmentSlot;

    /**
     * Number of the latest card table build, used to ignore cards from earlier builds
     */
    private int cardBuildGeneration;

    /**
     * Create a new view
     *
     * @param context parent context
     */
    public ItemsView(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewCharacterActivity getActivity() {
        return (ViewCharacterActivity) getContext();
    }

    @NonNull
    @Override
    public PlayerCharacter getCharacter() {
        return getActivity().character;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // update the display
        AppUtils.runWithCharacter(this);
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
    }

    @Override
    public final void setCharacter(@NonNull final PlayerCharacter character) {
        // Labels are refreshed before the card table is rebuilt.
        updateEquipmentLabels(getCharacter());

        // rebuild the table of item cards
        final PlayerCharacter c = getCharacter();

        final LinearLayout itemsTable = (LinearLayout) findViewById(R.id.itemsTable);

        // clear contents
        while (itemsTable.getChildCount() > 0) {
            // Clearing first keeps repeated calls from adding the same item cards twice.
            itemsTable.removeViewAt(0);
        }
        // add item cards for the character's items, sorted by item
        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());
        final int generation = ++cardBuildGeneration;
        final Map<Item, Pair<Integer, Collection<EquipmentSlot>>> items = c.getItems();

        items.keySet().stream().forEach(new ItemRegistrar(2, c));
        // Entries are sorted by their Item keys, so Item needs a natural ordering. updateItemCards
        // relies on this same order to match cards by position.
        for (final Map.Entry<Item, Pair<Integer, Collection<EquipmentSlot>>> e : items.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toList())) {
                // The card is bound and added only inside the callback, once inflation has
                // produced it.
                inflater.inflate(R.layout.item_card_charview, itemsTable, (view, resid, parent) -> {
                    if (generation != cardBuildGeneration) {
                        return;
                    }
                    final CardView cardView = (CardView) view;

                    bindItemCard(cardView, e, c);
                    itemsTable.addView(cardView);
                });
        }
    }

    /**
     * Update the slot and item name labels
     *
     * @param character current character
     */
    public final void updateEquipmentLabels(@NonNull final PlayerCharacter character) {
        final TextView textViewSlot = findViewById(R.id.textViewSlot);

        // equipmentSlot is 0-based and shown 1-based. Slot 0 displays as 1.
        textViewSlot.setText(getActivity().getString(R.string.label_slot, equipmentSlot + 1));
        // also update displayed equipment item names
        final Item rightHandItem = character.determineItemAt(EquipmentSlot.RIGHT_HAND);
        final Item bodyItem = character.determineItemAt(EquipmentSlot.BODY);
        final Item leftHandItem = character.determineItemAt(EquipmentSlot.LEFT_HAND);
        final Item neckItem = character.determineItemAt(EquipmentSlot.NECK);
        // Empty slots get an empty name so the labels are cleared, not left at earlier text.
        final String rightHandItemName = rightHandItem != null ? rightHandItem.getIdentifiedName() : "";
        final String bodyItemName = bodyItem != null ? bodyItem.getIdentifiedName() : "";
        final String leftHandItemName = leftHandItem != null ? leftHandItem.getIdentifiedName() : "";
        final String neckItemName = neckItem != null ? neckItem.getIdentifiedName() : "";
        final TextView textViewWeapon = findViewById(R.id.textViewWeapon);

        textViewWeapon.setText(rightHandItemName);
        final TextView textViewArmor = findViewById(R.id.textViewArmor);

        textViewArmor.setText(bodyItemName);
        final TextView textViewShield = findViewById(R.id.textViewShield);

        textViewShield.setText(leftHandItemName);
        final TextView textViewNeck = findViewById(R.id.textViewNeck);

        textViewNeck.setText(neckItemName);
        // switch equipment slots when the button is clicked
        final ImageButton switchSlotsButton = findViewById(R.id.switchSlotsButton);

        // Setting the listener replaces any earlier one, so repeated label updates do not stack
        // click handlers.
        switchSlotsButton.setOnClickListener(this::switchSlots);
    }

    /**
     * click handler for the switch slots button
     * switches between equipment slots
     *
     * @param view clicked view
     */
    private void switchSlots(@NonNull final View view) {
        // switch between slot 1 and 2
        equipmentSlot = 1 - equipmentSlot;

        final PlayerCharacter character = getCharacter();

        // The slot number is flipped with 1 - equipmentSlot, which toggles only while it holds 0
        // or 1. The swap happens before the labels refresh, so the number and names shown describe
        // the same slot.
        character.swapItems();
        // update displayed labels with equipment names and slot number the items are from
        updateEquipmentLabels(getCharacter());
        // update also the item card views
        updateItemCards(getCharacter());
        // Marks the activity so it knows equipment changed on this screen.
        getActivity().didChangeEquipment = true;
    }

    /**
     * update the item cards shown in the items table
     *
     * @param character current character
     */
    public final void updateItemCards(@NonNull final PlayerCharacter character) {
        final LinearLayout itemsTable = (LinearLayout) findViewById(R.id.itemsTable);
        int cardNumber = 0;

        // The table holds up to one card per item, built by setCharacter in this same sorted
        // order; cards still being inflated are bound when added. Card n is rebound to the nth
        // sorted entry.
        for (final Map.Entry<Item, Pair<Integer, Collection<EquipmentSlot>>> e : getCharacter().getItems().entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toList())) {
            final CardView card = (CardView) itemsTable.getChildAt(cardNumber++);

            if (card != null) {
                bindItemCard(card, e, character);
            }
        }
    }

    /**
     * Binds the item, its quantity and equipped status to the CardView
     *
     * @param view          cardview to bind item to
     * @param entry         entry for the item
     * @param gameCharacter current character
     */
    public final void bindItemCard(@NonNull final CardView view, @NonNull final Map.Entry<Item, Pair<Integer, Collection<EquipmentSlot>>> entry, @NonNull final PlayerCharacter gameCharacter) {
        final Item i = entry.getKey();

        ItemCardHelper.fillItemCard(view, getActivity(), i);
        final TextView itemAmount = view.findViewById(R.id.itemAmount);

        itemAmount.setText(Integer.toString(entry.getValue().first));
        // The equipped state is read for slot 0 only, whatever equipmentSlot holds.
        final boolean isEquipped = gameCharacter.hasEquippedForSlot(i, 0);
        final CheckBox equipped = view.findViewById(R.id.itemEquipped);

        // hide the equip checkbox for items that cannot be equipped
        if (i.getType().getUsageType() != ItemData.UsageType.EQUIP) {
            // INVISIBLE rather than GONE keeps the space, so cards for non-equippable items keep
            // the same layout.
            final TextView itemEquippedLabel = view.findViewById(R.id.itemEquippedLabel);

            itemEquippedLabel.setVisibility(INVISIBLE);
            equipped.setVisibility(INVISIBLE);
        } else {
            // show if the item has already been equipped or not and allow equipping it
            final TextView itemEquippedLabel = view.findViewById(R.id.itemEquippedLabel);

            itemEquippedLabel.setText(isEquipped ? R.string.label_equipped : R.string.label_notEquipped);
            // we must make sure that the onCheckedChange listener is not called because of a rebind of this view to data
            equipped.setOnCheckedChangeListener(null);
            // Set while no listener is attached, so rebinding does not equip or unequip anything.
            equipped.setChecked(isEquipped);
            // The checkbox is enabled only when the activity allows modifications.
            equipped.setEnabled(getActivity().modificationAllowed);
            // whenever the character equips an item, display the current equipment
            equipped.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                // On a failed equip the alert is shown and the rebind below resets the box from
                // the character's state.
                if (isChecked) {
                    try {
                        gameCharacter.equipItem(i);
                    } catch (ItemEquipException skillEx) {
                        // cannot equip item because the skill is to low
                        DialogHelper.showAlertOnUiThread(this.getActivity(), BaseActivity.getCachedString(getActivity(), R.string.title_skillTooLow), String.format(BaseActivity.getCachedString(getActivity(), R.string.msg_skillTooLow), skillEx.requiredSkill.skill.getL10NName(), skillEx.requiredSkill.minimumBonus));
                    } catch (CannotEquipException sizeEx) {
                        // item is too big to equip
                        DialogHelper.showAlertOnUiThread(this.getActivity(), BaseActivity.getCachedString(getActivity(), R.string.title_itemTooBig), getActivity().getString(R.string.msg_itemTooBig, gameCharacter.getName()));
                    }
                } else {
                    gameCharacter.unequipItem(i);
                }
                getActivity().didChangeEquipment = true;
                // Every card is rebound, not only this one, so all checkboxes match the character
                // after the change.
                updateEquipmentLabels(getCharacter());
                updateItemCards(getCharacter());
            });
        }
    }
}
