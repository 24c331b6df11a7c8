/*
 * Turns a DungeonMap into a versioned binary stream and back. writeState always stamps VERSION and
 * emits every section in one fixed order: tile symbols, region rows, messages, chests, rooms,
 * snippet rooms, doors, monsters, NPCs, items, an optional teleporter position, bounds and level.
 * readState reads the same sections in the same order but skips those that older stream versions
 * lack, leaving them empty. It then builds a DungeonMap from the context and copies every
 * collection into it. Any change to the order in one method must be mirrored in the other.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.task.CodecStrategy;
import app.common.util.Point2;
import app.common.util.Rectangle;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deserialize or serialize the state of a map
 *
 */
public final class MapStateSerializer extends CodecStrategy {

    /**
     * Stream version stamped by writeState. readState branches on the version it reads, so
     * sections added later stay readable from older streams only when they are guarded by a
     * matching serialVersion check.
     */
    private static final int VERSION = 6;


    /**
     * Holds the data of a game to deserialize
     */
    public final LevelMapGenerator ctxt;


    /**
     * Constructor
     *
     * @param ctxt holds the data of the game to which the map belongs and which should be deserialized
     */
    public MapStateSerializer(final LevelMapGenerator ctxt) {
        // The context supplies the game that is set on every restored monster, NPC and item, and
        // it is passed to the DungeonMap built in readState.
        this.ctxt = ctxt;
    }


    @Override
    public final Object readState(final ObjectInputStream ois) throws IOException {
        final int serialVersion = AppUtils.readSerialVersion(ois);

        AppUtils.checkSerialVersion(serialVersion, VERSION, MapStateSerializer.class);

        int rows = ois.readInt();
        int columns = ois.readInt();
        // Tiles are stored row by row as one char symbol each, so a 3 by 4 map takes 12 chars
        // after the two dimension ints.
        final TileType[][] tiles = new TileType[rows][columns];

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                tiles[r][c] = TileType.fromSymbol(ois.readChar());
            }
        }
        // The second pair of dimensions describes regions. Columns only sizes the preallocated
        // rows, which are then replaced by arrays whose length comes from each row's own stored
        // count.
        rows = ois.readInt();
        columns = ois.readInt();

        final int[][] regions = new int[rows][columns];

        for (int i = 0; i < regions.length; ++i) {
            final int size = ois.readInt();
            final int[] r = new int[size];

            for (int j = 0; j < size; ++j) {
                r[j] = ois.readInt();
            }
            regions[i] = r;
        }
        final Map<Point2, GameMessage> messages = new LinkedHashMap<Point2, GameMessage>();
        int size = ois.readInt();

        for (int i = 0; i < size; ++i) {
            final Point2 p = Point2.of(ois.readInt(), ois.readInt());
            GameMessage m = new GameMessage();

            // Title and text share one flag, and the video URL has a second flag. A message saved
            // without a title is restored with neither title nor text set.
            if (ois.readBoolean()) {
                String title = ois.readUTF();
                String text = ois.readUTF();

                m.setTitle(title);
                m.setText(text);
            }
            if (ois.readBoolean()) {
                m.setVideoUrl(ois.readUTF());
            }
            m.setRepeat(ois.readBoolean());
            messages.put(p, m);
        }


        final Map<Point2, TreasureData> chests = new LinkedHashMap<Point2, TreasureData>();

        if (serialVersion >= 2) {
            // Chests appear from version 2 on. Version 2 stored the count as a single byte read
            // with read(), giving 0 to 255, while version 3 and later store an int.
            int size1 = (serialVersion >= 3 ? ois.readInt() : ois.read());

            for (int i = 0; i < size1; ++i) {
                final Point2 p = Point2.of(ois.readInt(), ois.readInt());
                // Only the treasure type name is stored, so each chest is rebuilt from its type
                // alone. valueOf throws IllegalArgumentException for a name that is not a
                // TreasureType constant.
                final TreasureData.TreasureType treasureType = TreasureData.TreasureType.valueOf(ois.readUTF());

                chests.put(p, TreasureData.createWithType(treasureType));
            }
        }
        final List<Rectangle> rooms = new ArrayList<Rectangle>();

        // Rooms exist from version 4. For a version 4 or 5 stream the snippet rooms, doors,
        // monsters, NPCs and items stay empty, because their sections start at version 6.
        if (serialVersion >= 4) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                rooms.add((Rectangle) Rectangle.pool.readState(ois));
            }
        }
        
        final List<Rectangle> snippetRooms = new ArrayList<Rectangle>();

        if (serialVersion >= 6) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                snippetRooms.add((Rectangle) Rectangle.pool.readState(ois));
            }
        }
        final Map<Point2, TileType> doors = new LinkedHashMap<Point2, TileType>();

        if (serialVersion >= 6) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                final Point2 p = Point2.of(ois.readInt(), ois.readInt());

                doors.put(p, TileType.fromSymbol(ois.readChar()));
            }
        }
        final Map<Point2, MonsterSprite> monsters = new LinkedHashMap<Point2, MonsterSprite>();

        if (serialVersion >= 6) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                final Point2 p = Point2.of(ois.readInt(), ois.readInt());
                // Each sprite is created from the class name written before it and given the game,
                // and only then reads its own fields from the stream. The cast fails if the stored
                // class is not a MonsterSprite.
                final MonsterSprite monster = (MonsterSprite) AppUtils.instantiateClass(ois.readUTF());

                monster.setGame(this.ctxt.game);
                monster.deserializeFrom(ois);
                monsters.put(p, monster);
            }
        }
        final Map<Point2, NPCSprite> npcs = new LinkedHashMap<Point2, NPCSprite>();

        if (serialVersion >= 6) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                final Point2 p = Point2.of(ois.readInt(), ois.readInt());
                final NPCSprite npc = (NPCSprite) AppUtils.instantiateClass(ois.readUTF());

                npc.setGame(this.ctxt.game);
                npc.deserializeFrom(ois);
                npcs.put(p, npc);
            }
        }
        final Map<Point2, GameSprite> items = new LinkedHashMap<Point2, GameSprite>();

        if (serialVersion >= 6) {
            size = ois.readInt();
            for (int i = 0; i < size; ++i) {
                final Point2 p = Point2.of(ois.readInt(), ois.readInt());
                final GameSprite item = (GameSprite) AppUtils.instantiateClass(ois.readUTF());

                item.setGame(this.ctxt.game);
                item.deserializeFrom(ois);
                items.put(p, item);
            }
        }
        final Point2 teleporterPosition;

        // The teleporter flag exists from version 5 on. The && keeps a version 4 stream from
        // consuming a boolean, and a false flag or an older stream leaves the position null.
        if (serialVersion >= 5 && ois.readBoolean()) {
            teleporterPosition = Point2.of(ois.readInt(), ois.readInt());
        } else {
            teleporterPosition = null;
        }
        // Bounds and level are read unconditionally as the last two fields, after all optional
        // sections.
        final Rectangle bounds = (Rectangle) Rectangle.pool.readState(ois);
        final int level = ois.readInt();
        final DungeonMap map = new DungeonMap(this.ctxt, tiles, regions, bounds);

        map.level = level;
        // Each collection is cleared before it is filled, so anything the constructor put there is
        // replaced by the stored entries, which keep their stream order.
        map.messages.clear();
        map.messages.putAll(messages);
        map.chests.clear();
        map.chests.putAll(chests);
        map.rooms.clear();
        map.rooms.addAll(rooms);
        map.snippetRooms.clear();
        map.snippetRooms.addAll(snippetRooms);
        map.doors.clear();
        map.doors.putAll(doors);
        map.monsters.clear();
        map.monsters.putAll(monsters);
        map.npcs.clear();
        map.npcs.putAll(npcs);
        map.items.clear();
        map.items.putAll(items);
        map.teleporterPosition = teleporterPosition;

        return map;
    }


    @Override
    public final void writeState(final ObjectOutputStream oos, final Object data) throws IOException {
        final DungeonMap map = (DungeonMap) data;

        AppUtils.writeSerialVersion(oos, VERSION);

        int rows = map.tiles.length;

        oos.writeInt(rows);

        // The column count comes from the first row, so tiles must have at least one row, and
        // every row is written as that long.
        int columns = map.tiles[0].length;

        oos.writeInt(columns);

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                oos.writeChar(map.tiles[r][c].symbol);
            }
        }
        // Both region dimensions are written, then each row's own length before its values, which
        // the reader uses to size each row.
        oos.writeInt(map.regions.length);
        oos.writeInt(map.regions[0].length);
        for (int[] r : map.regions) {
            oos.writeInt(r.length);
            for (int i : r) {
                oos.writeInt(i);
            }
        }
        oos.writeInt(map.messages.size());
        for (Map.Entry<Point2, GameMessage> m : map.messages.entrySet()) {
            Point2.pool.writeState(oos, m.getKey());
            // The title flag also governs the text: text is written only when a title exists, and
            // both use writeUTF.
            oos.writeBoolean(m.getValue().getTitle() != null);
            if (m.getValue().getTitle() != null) {
                oos.writeUTF(m.getValue().getTitle());
                oos.writeUTF(m.getValue().getText());
            }
            oos.writeBoolean(m.getValue().getVideoUrl() != null);
            if (m.getValue().getVideoUrl() != null) {
                oos.writeUTF(m.getValue().getVideoUrl());
            }
            oos.writeBoolean(m.getValue().isRepeat());
        }
        // The chest count is always written as an int, the version 3 and later layout, and only
        // each chest's type name is saved.
        oos.writeInt(map.chests.size());
        for (Map.Entry<Point2, TreasureData> c : map.chests.entrySet()) {
            Point2.pool.writeState(oos, c.getKey());
            oos.writeUTF(c.getValue().getType().name());
        }
        oos.writeInt(map.rooms.size());
        for (Rectangle r : map.rooms) {
            Rectangle.pool.writeState(oos, r);
        }
        oos.writeInt(map.snippetRooms.size());
        for (Rectangle r : map.snippetRooms) {
            Rectangle.pool.writeState(oos, r);
        }
        oos.writeInt(map.doors.size());
        for (Map.Entry<Point2, TileType> d : map.doors.entrySet()) {
            Point2.pool.writeState(oos, d.getKey());
            oos.writeChar(d.getValue().symbol);
        }
        oos.writeInt(map.monsters.size());
        for (Map.Entry<Point2, MonsterSprite> m : map.monsters.entrySet()) {
            Point2.pool.writeState(oos, m.getKey());
            // The runtime class name precedes each sprite's own data, so readState can instantiate
            // the same class before the sprite reads itself back.
            AppUtils.writeClassName(oos, m.getValue());
            m.getValue().serializeTo(oos);
        }
        oos.writeInt(map.npcs.size());
        for (Map.Entry<Point2, NPCSprite> n : map.npcs.entrySet()) {
            Point2.pool.writeState(oos, n.getKey());
            AppUtils.writeClassName(oos, n.getValue());
            n.getValue().serializeTo(oos);
        }
        oos.writeInt(map.items.size());
        for (Map.Entry<Point2, GameSprite> i : map.items.entrySet()) {
            Point2.pool.writeState(oos, i.getKey());
            AppUtils.writeClassName(oos, i.getValue());
            i.getValue().serializeTo(oos);
        }
        // A boolean flag tells whether a teleporter position follows; when the position is null,
        // only the flag is written.
        oos.writeBoolean(map.teleporterPosition != null);
        if (map.teleporterPosition != null) {
            Point2.pool.writeState(oos, map.teleporterPosition);
        }
        Rectangle.pool.writeState(oos, map.bounds);
        oos.writeInt(map.level);
    }
}
