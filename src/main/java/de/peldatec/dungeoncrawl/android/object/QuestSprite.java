package de.peldatec.dungeoncrawl.android.object;

import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.map.GameMessage;

import image.LoadedImage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A person or an item on the map which gives or solves a quest.
 */
public class QuestSprite extends GameSprite {
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * id of the quest this sprite belongs to
     */
    private String questId;
    /**
     * role of the sprite in its quest
     */
    private QuestSpriteType type;
    /**
     * message to show when the hero touches the sprite, may be null
     */
    private GameMessage onTouchMessage;

    /**
     * Create a quest sprite.
     *
     * @param game    game the sprite belongs to
     * @param image   image of the sprite
     * @param questId id of the quest
     * @param type    role of the sprite in its quest
     * @return created sprite
     */
    public static QuestSprite createFor(final DungeonCrawlGame game, final Object image, final String questId, final QuestSpriteType type) {
        final QuestSprite result = new QuestSprite();

        result.setGame(game);
        result.setImage((LoadedImage) image);
        result.questId = questId;
        result.type = type;

        return result;
    }

    /**
     * @return role of the sprite in its quest
     */
    public QuestSpriteType getType() {
        return this.type;
    }

    /**
     * @return id of the quest this sprite belongs to
     */
    public String getQuestId() {
        return this.questId;
    }

    /**
     * @return message to show when the hero touches the sprite, null for none
     */
    public GameMessage getOnTouchMessage() {
        return this.onTouchMessage;
    }

    /**
     * @param onTouchMessage message to show when the hero touches the sprite, null for none
     */
    public void setOnTouchMessage(final GameMessage onTouchMessage) {
        this.onTouchMessage = onTouchMessage;
    }

    @Override
    public boolean canMoveThrough() {
        return false;
    }

    @Override
    public boolean canSeeThrough() {
        return true;
    }

    @Override
    public int getCoverDefenseBonus() {
        return 30;
    }

    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeUTF(this.questId);
        out.writeUTF(this.type.name());
        out.writeBoolean(this.onTouchMessage != null);
        if (this.onTouchMessage != null) {
            this.onTouchMessage.serializeTo(out);
        }
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(in), SERIALIZATION_VERSION, getClass());
        this.questId = in.readUTF();
        this.type = QuestSpriteType.valueOf(in.readUTF());
        this.onTouchMessage = null;
        if (in.readBoolean()) {
            this.onTouchMessage = new GameMessage();
            this.onTouchMessage.deserializeFrom(in);
        }
    }
}
