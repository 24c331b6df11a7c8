package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * Provides the AI that plays a hero during auto-play. The AI fits the spells the character has
 * learned most, and it is kept until another character or a new level of the character asks for
 * it.
 */
public final class HeroAiHandlerFactory {

    /**
     * signature spells of the special hero AIs, in the order they are preferred on equal ranks
     */
    private static final String[] SIGNATURE_SPELLS = {"Bless", "Rage", "Mark Prey", "Magic Shield", "Slow",
            "Holy Aura", "Poisoned Weapon", "Luck", "Displacement"};

    /**
     * character the current AI was chosen for
     */
    private PlayerCharacter character;
    /**
     * level of the character when the current AI was chosen
     */
    private int level;
    /**
     * AI chosen for the character, null if none was chosen yet
     */
    private HeroCombatPlanner handler;

    /**
     * Drops the chosen AI if it was chosen for another character or for a lower level
     *
     * @param ch character that is to be played
     */
    public void checkCharacter(final PlayerCharacter ch) {
        if (this.character != ch || this.level != ch.getLevel()) {
            this.character = ch;
            this.level = ch.getLevel();
            this.handler = null;
        }
    }

    /**
     * Get the AI that plays the given character
     *
     * @param ch character that is to be played
     * @return hero AI for the character
     */
    public HeroCombatPlanner forCharacter(final PlayerCharacter ch) {
        this.checkCharacter(ch);
        if (this.handler == null) {
            this.handler = createFor(ch);
        }
        return this.handler;
    }

    /**
     * Create the AI for the signature spell the character has most ranks in, or the plain hero AI
     * if the character knows none of them
     */
    private static HeroCombatPlanner createFor(final PlayerCharacter ch) {
        final DungeonCrawlGame game = ch.getGame();
        String best = null;
        int bestRanks = 0;

        for (final String spellName : SIGNATURE_SPELLS) {
            final int ranks = ch.getSkillRankFor(Spell.forName(spellName));

            if (ranks > bestRanks) {
                best = spellName;
                bestRanks = ranks;
            }
        }
        if (best == null) {
            return new HeroCombatPlanner(game);
        }
        switch (best) {
            case "Bless":
                return new HeroCombatAi(game);
            case "Rage":
                return new HeroSpecialActionSelector(game);
            case "Mark Prey":
                return new HeroSpellCombatAi(game);
            case "Magic Shield":
                return new MageCombatAi(game);
            case "Slow":
                return new WizardCombatAi(game);
            case "Holy Aura":
                return new SpellCombatAi(game, 0);
            case "Poisoned Weapon":
                return new SpellCombatAi(game, 1);
            case "Luck":
                return new SpellCombatAi(game, 2);
            default:
                return new SpellCombatAi(game, 3);
        }
    }
}
