package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.MonsterData;

/**
 * Represents a non-player character
 *
 * NPC를 표현하는 클래스
 */
public class NPC extends GameCharacter {

    /**
     * Gets a new instance of this NPC
     *
     * @param game the game the NPC belongs to
     * @return the new NPC instance
     */
    public static NPC createFor(DungeonCrawlGame game) {
        // Every NPC starts with a fixed 50 hits, and nothing else is set.
        final NPC npc = new NPC();

        npc.setGame(game);
        npc.setHits(50);

        return npc;
    }

    /**
     * Gets the AI type of this NPC
     *
     * @return this NPC always uses a passive AI
     */
    @Override
    public MonsterData.AiType getAiType() {
        // Always passive, whatever the situation.
        return MonsterData.AiType.PASSIVE;
    }

    /**
     * Gets the intelligence of this NPC
     *
     * @return
     */
    @Override
    public Intelligence getIntelligence() {
        return Intelligence.NORMAL;
    }

    /**
     * Gets the name of the character to be used as an internal identifier
     *
     * @return
     */
    @Override
    public String getName() {
        // All NPCs share this one identifier.
        return "NPC";
    }
}
