package de.peldatec.dungeoncrawl.android.map;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.serialization.GameSerializable;
import app.ui.BaseActivity;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.GameMessageData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.CRC32;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/**
 * Encapsulates a game message to explain a part of the game's functions
 */
@Data
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
public class GameMessage implements GameSerializable {

    /**
     * Written ahead of the fields by serializeTo and checked first by deserializeFrom. Change it
     * whenever the field layout written below changes.
     */
    private final static int SERIALIZATION_VERSION = 1;

    /**
     * Title of the message
     */
    String title;
    /**
     * Text of the message
     */
    String text;
    /**
     * URL to a video to use for the message
     */
    String videoUrl;
    /**
     * Should the message be shown more than once?
     */
    boolean repeat = true;
    /**
     * an id that uniquely identifies a message
     */
    transient Integer id;

    /**
     * Create a game message instance from the game message data
     *
     * @param gameMessageData   game message data to use
     * @return                  constructed game message
     */
    public static GameMessage createFrom(final GameMessageData gameMessageData) {
        // Title and text are resource names looked up through the game activity, so this needs a
        // GameActivity registered with the ServiceLocator. The video URL and the repeat flag are
        // copied as given.
        final GameMessage gameMessage = new GameMessage();

        // fetch the help text's resource entries using the activity's context
        final BaseActivity gameActivity = ServiceLocator.instance.get(GameActivity.class);

        gameMessage.setTitle(gameActivity.getStringByName(gameMessageData.getTitleRes()));
        gameMessage.setText(gameActivity.getStringByName(gameMessageData.getTextRes()));
        gameMessage.setVideoUrl(gameMessageData.getVideoUrl());
        gameMessage.setRepeat(gameMessageData.isRepeat());

        return gameMessage;
    }

    /**
     * Has the message been shown before?
     *
     * @return  true if the message had been shown before, else false
     */
    public boolean wasShownBefore() {
        final DungeonCrawlGame game = ServiceLocator.instance.get(DungeonCrawlGame.class);

        // Shown state is keyed by class and id. The id depends only on title and text, so two
        // messages with equal title and text count as the same message.
        return game.wasObjectShownBefore(this.getClass(), this.getId());
    }

    /**
     * Gets the id of a game message.
     * Id is calculated over title and text.
     *
     * @return game message id
     */
    public int getId() {
        // build a unique id from title and text
        if (this.id == null) {
            // Computed once and cached, so set title and text before the id is first read. A null
            // title or text enters the checksum as "null", and the cast keeps only the low 32 bits
            // of the CRC, so the id may be negative.
            final CRC32 checksum = new CRC32();
            checksum.update((this.title + "#" + this.text).getBytes());
            this.id = (int) checksum.getValue();
        }

        return this.id;
    }

    @Override
    public void deserializeFrom(ObjectInputStream ois) throws IOException {
        // read a version number and check it
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(ois), SERIALIZATION_VERSION, this.getClass());

        // Each nullable string is preceded by a presence flag because writeUTF cannot write null.
        // The read order must match serializeTo exactly. The id is not stored and is derived again
        // from title and text.
        this.title = ois.readBoolean() ? ois.readUTF() : null;
        this.text = ois.readBoolean() ? ois.readUTF() : null;
        this.videoUrl = ois.readBoolean() ? ois.readUTF() : null;
        this.repeat = ois.readBoolean();
    }

    @Override
    public void serializeTo(ObjectOutputStream oos) throws IOException {
        // write a version number
        AppUtils.writeSerialVersion(oos, SERIALIZATION_VERSION);

        // writeUTF fails for strings whose modified UTF-8 form exceeds 65535 bytes.
        if (null != this.title) {
            oos.writeBoolean(true);
            oos.writeUTF(this.title);
        } else {
            oos.writeBoolean(false);
        }
        if (null != this.text) {
            oos.writeBoolean(true);
            oos.writeUTF(this.text);
        } else {
            oos.writeBoolean(false);
        }
        if (null != this.videoUrl) {
            oos.writeBoolean(true);
            oos.writeUTF(this.videoUrl);
        } else {
            oos.writeBoolean(false);
        }
        oos.writeBoolean(this.repeat);
    }
}
