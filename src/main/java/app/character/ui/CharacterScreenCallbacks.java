package app.character.ui;

import app.charactercreation.BaseTutorialActivity;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

// callbacks giving access to the current activity and character
public interface CharacterScreenCallbacks {
    /**
     * Implementers supply the hosting activity and the character that the screen reads and
     * replaces.
     */
    public BaseTutorialActivity getActivity();
    public void refresh();
    public PlayerCharacter getCharacter();
    public void setCharacter(PlayerCharacter character);
}
