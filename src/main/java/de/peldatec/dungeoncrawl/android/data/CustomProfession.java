package de.peldatec.dungeoncrawl.android.data;

/**
 * The profession a player composes from talents, stats and skills of his own choice instead of
 * taking a predefined template
 */
public class CustomProfession extends ProfessionTemplate {

    /**
     * Creates the custom profession offered besides the predefined ones
     *
     * @return  custom profession
     */
    public static ProfessionTemplate create() {
        final CustomProfession profession = new CustomProfession();

        profession.setName("Custom");
        // composing a character from scratch is for experienced players
        profession.setDifficultyLevel(DifficultyLevel.EXPERT);

        return profession;
    }
}
