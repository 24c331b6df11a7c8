package de.peldatec.dungeoncrawl.android.object;

/**
 * Role of a quest sprite: the person giving a quest, or the item or person solving it.
 */
public enum QuestSpriteType {
    QUEST_GIVER, QUEST_SOLVER_ITEM, QUEST_SOLVER_PERSON
}
