/*
 * Tests objects against one of two predicates chosen by mode, reading the owner's game. Mode 0
 * passes QuestData to QuestManager.isQuestForLevelProgress. Every other mode decides whether a
 * QuestSprite is shown, using the hero's recorded quest state and the game's maximum level. The
 * and, negate and or overrides return the interface's default compositions for every mode.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.function.Predicate;

public final class QuestSpriteFilter implements Predicate {
    public final int mode;
    public final QuestManager owner;

    public QuestSpriteFilter(final QuestManager owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean test(Object any) {
        switch (mode) {
            case 0:
                return QuestManager.isQuestForLevelProgress(owner, (QuestData) any);
            default:
                final QuestSprite questSprite = (QuestSprite) any;
                final String questId = questSprite.getQuestId();
                final DungeonCrawlGame game = owner.game;
                boolean isVisible = false;
                final AiControllableSprite heroSprite = game.getHeroSprite();
                final QuestData quest = QuestData.forId(questId);
    
                // Without a hero sprite, or with an id that QuestData.forId does not resolve, the
                // sprite stays hidden.
                if (heroSprite != null && quest != null) {
                    final PlayerCharacter hero = (PlayerCharacter) heroSprite.getCharacter();
                    final QuestState state = hero.getQuestId2StateMap().get(questId);
    
                    // if the quest was not started yet and the hero reached the required level or if the quest was finished
                    if ((state == null || !state.started) && game.getMaxLevel() >= quest.getAtLevel() || state != null && state.finished) {
                        isVisible = true;
                    }
                }
    
                return isVisible;
        }
    }

    @Override
    public Predicate and(final Predicate other) {
        return Predicate.super.and(other);
    }

    @Override
    public Predicate negate() {
        switch (mode) {
            case 0:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
        }
        
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(final Predicate other) {
        return Predicate.super.or(other);
    }
}
