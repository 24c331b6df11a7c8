package app.ui2;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.cardview.widget.CardView;

import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ViewCharacterActivity;
import app.helper.MapUtil;
import app.menu.AppUtils;

import de.peldatec.dungeoncrawl.android.core.CharacterPredicate2;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.MapConsumer;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * View with a character's skills
 */
public final class SkillViewHelper extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Inflater of the most recent update; cards from earlier updates are not added
     */
    private AsyncLayoutInflater currentInflater;

    /**
     * Create a new view
     *
     * @param context parent context
     */
    public SkillViewHelper(@NonNull final Context context) {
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
        final LinearLayout skillsTable = findViewById(R.id.skillsTable);

        // clear table contents, so repeated calls do not add the same cards twice
        while (skillsTable.getChildCount() > 0) {
            skillsTable.removeViewAt(0);
        }

        // add a card for each skill the character can learn, in the skills' natural order
        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());
        currentInflater = inflater;

        Skill.getNamedValues().values().stream().filter(new CharacterPredicate2(14, character)).sorted().forEach(new MapConsumer(this, inflater, skillsTable, character, 4));
    }

    /**
     * Inflate a card for the given skill and add it to the table
     *
     * @param view        skills view
     * @param inflater    inflater for the card
     * @param skillsTable table to add the card to
     * @param character   character whose skill ranks are shown
     * @param skill       skill to show
     */
    public static void addSkillRow(final SkillViewHelper view, final AsyncLayoutInflater inflater, final LinearLayout skillsTable, final PlayerCharacter character, final Skill skill) {
        inflater.inflate(R.layout.skill_card, skillsTable, (card, resid, parent) -> {
            // skip cards from an earlier update that has been superseded
            if (view.currentInflater != inflater) {
                return;
            }
            MapUtil.setSkillRow(view.getActivity(), (CardView) card, character, skill);
            skillsTable.addView(card);
        });
    }
}
