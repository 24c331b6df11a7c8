package app.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.charactercreation.CharacterCreationActivity;

/**
 * Watches the character name input of the character creation: every kind refreshes the save and
 * continue buttons once the text has changed
 */
public final class TextChangeWatcher implements TextWatcher {

    public final CharacterCreationActivity activity;
    public final int kind;

    public TextChangeWatcher(final CharacterCreationActivity activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
        // the buttons follow the text once it has changed
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
        // the buttons follow the text once it has changed
    }

    @Override
    public void afterTextChanged(final Editable text) {
        this.activity.updateSaveAndContinueButtons();
    }
}
