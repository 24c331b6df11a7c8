package de.peldatec.dungeoncrawl.android.object;

/**
 * Role of a quest sprite: the person or item solving a quest, or the person giving it. The game
 * dispatches on the ordinal: talking to a solver person (0) or grabbing a solver item (1) solves the
 * quest, talking to the giver (2) tells about it.
 */
public enum QuestSpriteType {
    QUEST_SOLVER_PERSON, QUEST_SOLVER_ITEM, QUEST_GIVER
}
