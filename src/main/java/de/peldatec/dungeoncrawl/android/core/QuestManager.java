package de.peldatec.dungeoncrawl.android.core;

import app.dialog.DialogHelper;

import de.peldatec.common.game.object.animation.android.FadeOutAnimation;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import e.j_2;
import x5.b_2;

import java.util.Optional;

/**
 * Handles actions taken with respect to Quests
 *
 */
public final class QuestManager {

    public final DungeonCrawlGame game;

    public QuestManager(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Show the quest sprite's message, if any, on the UI thread and mark the quest as solved.
     *
     * @param hero  hero touching the quest sprite
     * @param questSprite  Quest sprite being touched
     */
    public final void solveQuest(final HeroSprite hero, final QuestSprite questSprite) {
        final GameMessage msg = questSprite.getOnTouchMessage();

        if (msg != null) {
            // The dialog is shown on the UI thread; the quest is marked solved right away below,
            // without waiting for it.
            this.game.getContext().runOnUiThread(() -> showSolveQuestMessage(this, msg, questSprite));
        }

        // set the quest to solved
        final String questId = questSprite.getQuestId();
        final QuestState questState = hero.getCharacter().getQuestStateFor(questId);
        questState.finished = true;
    }

    /**
     * Make the quest sprite fade out and remove it afterwards
     *
     * @param questSprite   quest sprite to fade out
     */
    public final void removeQuestSpriteWithAnimation(final QuestSprite questSprite) {
        // getDurationMult1024 is a scale in 1024ths: 1024 gives 2000 ms and 512 gives 1000 ms.
        // Multiplying before dividing keeps integer precision.
        questSprite.addAnimation(FadeOutAnimation.create().
                withDuration(this.game.getDurationMult1024() * 2000 / 1024).
                withPostFinishAction(() -> removeQuestSpriteAfterFadeOut(this, questSprite)));
        questSprite.setActive(true);
    }

    /**
     * Get the message for the quest reward, if available
     *
     * @param quest quest to get message for
     * @return  present if a message is available
     */
    public static Optional<GameMessage> determineQuestRewardMessageFor(final QuestData quest) {
        return QuestManager.buildQuestRewardMessage(quest);
    }

    private static Optional<GameMessage> buildQuestRewardMessage(final QuestData quest) {
        return Optional.ofNullable(quest.getQuestGiver().getQuestRewardMessage()).
                map(GameMessage::createFrom);
    }

    /**
     * Get the message for the quest giver, if available
     *
     * @param quest quest to get message for
     * @return  present if a message is available
     */
    public static Optional<GameMessage> determineQuestGiverMessageFor(final QuestData quest) {
        return QuestManager.buildQuestGiverMessage(quest);
    }

    private static Optional<GameMessage> buildQuestGiverMessage(final QuestData quest) {
        return Optional.ofNullable(quest.getQuestGiver().getAssignQuestMessage()).
                map(GameMessage::createFrom);
    }

    private void showSolveQuest(final GameMessage msg, final QuestSprite questSprite) {
        final DungeonCrawlGame game = this.game;
        final b_2 builder = game.createDialogFromGameMessage(msg);

        if (builder != null) {
            final j_2 dialog = builder.a();

            dialog.setOnDismissListener((dlg) -> game.getQuestsHandler().removeQuestSpriteWithAnimation(questSprite));
            DialogHelper.addOkButtonAndShow(game.getContext(), dialog);
        }
    }

    public static boolean hasMissingQuestGiver(final DungeonCrawlTileMap map, final QuestData quest) {
        return hasMissingQuestGiverFor(map, quest);
    }

    /**
     * True when no QuestSprite on the map has the quest's id, including when the map has no quest
     * sprites at all.
     */
    private static boolean hasMissingQuestGiverFor(final DungeonCrawlTileMap map, final QuestData quest) {
        return map.getGameSprites().stream()
                .filter(sprite -> sprite instanceof QuestSprite)
                .map(sprite -> (QuestSprite)sprite)
                .noneMatch(sprite -> matchesQuestGiver(quest, sprite));
    }

    private static boolean matchesQuestGiver(final QuestData quest, final QuestSprite sprite) {
        return quest.getId().equals(sprite.getQuestId());
    }

    private boolean isInLevelProgress(final QuestData quest) {
        final DungeonCrawlGame game = this.game;

        // Half-open range: with whenReachingLevel 3 and atLevel 5, max levels 3 and 4 qualify but
        // 5 does not.
        return game.getMaxLevel() >= quest.getWhenReachingLevel() &&
               game.getMaxLevel() < quest.getAtLevel();
    }

    public static boolean isQuestForLevelProgress(final QuestManager manager, final QuestData quest) {
        return manager.isInLevelProgress(quest);
    }

    /**
     * Get the hero's state for a quest
     *
     * @param hero  hero
     * @param quest quest to check
     * @return  the hero's quest state for the quest
     */
    public static QuestState isNewQuestAvailable(final HeroSprite hero, final QuestData quest) {
        return findQuestState(hero, quest);
    }

    private static QuestState findQuestState(final HeroSprite hero, final QuestData quest) {
        return hero.getCharacter().getQuestStateFor(quest.getId());
    }

    public static boolean isQuestStateNew(final QuestState questState) {
        return isNotDone(questState);
    }

    private static boolean isNotDone(final QuestState questState) {
        return !questState.started;
    }

    public static boolean isQuestGiverFor(final QuestData quest, final QuestSprite questSprite) {
        return matchesQuestGiver(quest, questSprite);
    }

    public static void showSolveQuestMessage(final QuestManager manager, final GameMessage msg, final QuestSprite questSprite) {
        manager.showSolveQuest(msg, questSprite);
    }

    public static void removeQuestSpriteAfterFadeOut(final QuestManager manager, final QuestSprite questSprite) {
        manager.removeQuestSprite(questSprite);
    }

    private void removeQuestSprite(final QuestSprite questSprite) {
        this.game.getOrLoadMap().removeSprite(questSprite);
    }
}
