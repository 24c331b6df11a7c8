/*
 * Feeds each consumed element, with four stored objects, to one static helper chosen by mode: room
 * equipment placement on a DungeonMap, talent or gender cards in character creation, or skill rows
 * for the upgrade controller or the skill view. The four fields have no fixed type; each mode
 * casts them to what its helper needs.
 */
package de.peldatec.dungeoncrawl.android.map;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldatec.dungeoncrawl.android.data.RoomEquipment;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Gender;

import app.common.util.Point2;

import java.util.function.Consumer;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.charactercreation.CharacterCreationActivity;

import app.character.ui.SkillUpgradeController;

import app.ui2.SkillViewHelper;

import main.GameActivity;

/**
 * Passes each consumed element to the action selected by its mode.
 */
public final class MapConsumer implements Consumer {
    public final int mode;
    /**
     * An equipment definition in mode 0 and a layout inflater in every other mode.
     */
    public final Object context;
    /**
     * An Integer in mode 0 and the LinearLayout that receives the new views in the other modes.
     */
    public final Object container;
    /**
     * A Point2 in mode 0, a TextView in modes 1 and 3, a GameActivity in mode 2 and a
     * PlayerCharacter in the rest.
     */
    public final Object extra;
    public final Object target;

    /**
     * The arguments come in a different order than the fields: target first and mode last.
     */
    public MapConsumer(final Object target, final Object context, final Object container, final Object extra, final int mode) {
        this.mode = mode;
        this.target = target;
        this.context = context;
        this.container = container;
        this.extra = extra;
    }

    @Override
    public void accept(final Object o) {
        // Each mode casts the fields to its own types, so building the consumer with objects for
        // another mode fails here with a ClassCastException, once per element.
        switch (this.mode) {
            case 0:
                DungeonMap.placeEquipment((DungeonMap) this.target, (RoomEquipment) this.context, (Integer) this.container, (Point2) this.extra, (RoomEquipment.TileDefinition) o);
                break;
            case 1:
                CharacterCreationActivity.addTalentCard(
                        (CharacterCreationActivity) this.target,
                        (LayoutInflater) this.context,
                        (LinearLayout) this.container,
                        (TextView) this.extra,
                        (Talent) o);
                break;
            case 2:
                CharacterCreationActivity.addGenderCard(
                        (CharacterCreationActivity) this.target,
                        (LayoutInflater) this.context,
                        (LinearLayout) this.container,
                        (GameActivity) this.extra,
                        (Gender) o);
                break;
            case 3:
                SkillUpgradeController.doAddSkill(
                        (SkillUpgradeController) this.target,
                        (AsyncLayoutInflater) this.context,
                        (LinearLayout) this.container,
                        (TextView) this.extra,
                        (Skill) o);
                break;
            // Any mode above 3 adds skill rows through SkillViewHelper.
            default:
                SkillViewHelper.addSkillRow(
                        (SkillViewHelper) this.target,
                        (AsyncLayoutInflater) this.context,
                        (LinearLayout) this.container,
                        (PlayerCharacter) this.extra,
                        (Skill) o);
                break;
        }
    }
}
