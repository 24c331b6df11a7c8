/*
 * Packs one of several callbacks into a single Consumer: the constructor stores an int kind and a
 * target object, and accept switches on the kind, casts the target and the argument to the types
 * that branch expects and hands both to one handler. Kinds 0 through 8 each have their own branch;
 * every other value, negative ones included, reaches the gems-dialog branch. Nothing checks that
 * target and argument match the kind, so a wrong pairing surfaces as a ClassCastException when
 * accept runs, not when the object is built.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.view.View;

import main.GameActivity;
import app.charactercreation.ShopActivity;
import app.character.ui.CharacterScreenCallbacks;
import app.dungeon.shop.GemsPurchaseDialog;
import app.shop.SpecialShopView;
import app.common.util.Point2;

import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.SpecialShopOffers;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSpriteType;

import java.util.function.Consumer;

import java.util.Objects;

public final class ActionConsumer implements Consumer {
    /**
     * Set once at construction and final, so one instance always runs the same branch; see accept
     * for which kind needs which target and argument types.
     */
    public final int kind;
    public final Object target;

    public ActionConsumer(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(final Object obj) {
        switch (kind) {
            case 0:
                // Kind 0 expects a TaskDispatcher as target whose own target is a GameLoopUpdater;
                // the monster sprite passed in is removed from the map that this game returns.
                final MonsterSprite sprite = (MonsterSprite) obj;
                ((GameLoopUpdater) ((app.task.TaskDispatcher) target).target).game.getOrLoadMap().removeSprite(sprite);
                break;
            case 1:
                final QuestData questData = (QuestData) obj;
                final DungeonCrawlGame game = ((QuestManager) target).game;
                final DungeonCrawlTileMap map = game.getOrLoadMap();
                final GameDataLoader resourceManager = game.getResourceManager();
                final QuestData.QuestGiverData questGiver = questData.getQuestGiver();
                final AndroidTile tile = resourceManager.getTile(questGiver.getImage());
                // A missing tile stops the branch with a NullPointerException that names the
                // image, before any sprite is built or added to the map.
                Objects.requireNonNull(tile, "Could not determine tile for " + questGiver.getImage());
                // The quest-giver sprite is made from the tile's image and the quest id, then
                // cloned at the giver's x and y, and that positioned copy is what the map
                // receives.
                map.addGameSprite((QuestSprite) GameSprite.cloneSprite(QuestSprite.createFor(game, tile.getImage(), questData.getId(), QuestSpriteType.QUEST_GIVER), questGiver.getX(), questGiver.getY()));
                break;
            case 2:
                GameDataLoader.applyMusicState((SoundManager) target, (Music) obj);
                break;
            case 3:
                final DungeonMap dungeonMap = (DungeonMap) target;
                DungeonMap.visitPoint((Point2) obj, dungeonMap);
                break;
            case 4:
                GameStateHolder.updateCharacter((GameStateHolder) target, (PlayerCharacter) obj);
                break;
            case 5:
                MonsterCharacter.grantKillXpTo(
                        (MonsterCharacter) target,
                        (HeroSprite) obj);
                break;
            case 6:
                GameActivity.scheduleQuestNotificationIfNeeded((NotificationPermissionHelper) target, (DungeonCrawlGame) obj);
                break;
            case 7:
                GameActivity.onHallOfFameCharacterFound((GameActivity) target, (PlayerCharacter) obj);
                break;
            case 8:
                ShopActivity.passCharacter((ShopActivity) target, (CharacterScreenCallbacks) obj);
                break;
            // Every kind from 9 upward lands here.
            default:
                GemsPurchaseDialog.refreshRewardButton((GemsPurchaseDialog) this.target, (View) obj);
                break;
        }
    }

    @Override
    public final Consumer andThen(final Consumer after) {
        // Only delegates to the interface default, so the returned consumer runs this accept first
        // and then after with the same argument.
        return Consumer.super.andThen(after);
    }
}
