package de.peldatec.dungeoncrawl.android.meta;

import android.util.Log;
import android.util.Pair;

import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holding multiple player characters.
 */
public class GameStateHolder implements GameSerializable {

  /**
   * Minimum level needed for entering the "Hall of Fame"
   */
  public static final int MIN_LEVEL_FOR_HALL_OF_FAME = 5;
  /**
   * Version number used during serialization
   */
  public static final int SERIALIZATION_VERSION = 10;
  /**
   * All managed characters together with their saved games
   */
  public final Map<PlayerCharacter, byte[]> characters2SaveGameMap = new HashMap<>();
  /**
   * Selected character (if any)
   */
  public PlayerCharacter selectedCharacter = null;
  /**
   * Characters in the "Hall of Fame"
   */
  public final Set<PlayerCharacter> hallOfFameCharacters = new HashSet<>();
  /**
   * Ids of characters that died and that we cannot revive
   */
  public final Set<UUID> perishedCharacterIds = new HashSet<>();
  /**
   * Should we start loading as soon as the game screen was loaded?
   */
  public boolean autoStartAfterLoading = false;
  /**
   * Collected gems
   */
  public int gems = 0;
  /**
   * Stores the gems balance changes together with the gems change timestamp (in milliseconds)
   */
  public final List<Pair<Integer, Long>> gemsBalanceChanges = new ArrayList<>();
  /**
   * The date of the last login
   */
  public LocalDate lastLogin;
  /**
   * The daily bonus day
   */
  public int dailyBonusDay;
  /**
   * Keys of the tutorial messages that have been shown
   */
  public final Set<String> displayedTutorialMessages = new HashSet<>();
  /**
   * Time of the last change of the state in milliseconds, 0 if unknown
   */
  public long lastModifiedTimestamp = 0;
  /**
   * Items in the stash shared by all characters
   */
  public final GlobalStash globalStash = new GlobalStash();
  /**
   * Where the state was loaded from; not saved
   */
  public GameStateSource gameStateDataSource = GameStateSource.FRESHLY_INITIALIZED;

  /**
   * Checks if a key names something, i.e. is neither missing nor empty
   *
   * @param key key to check
   * @return true if yes, false if no
   */
  public static boolean acceptsKey(final String key) {
    return null != key && !key.isEmpty();
  }

  /**
   * Checks if a character has the given name
   *
   * @param name name to look for
   * @param c    character to check
   * @return true if yes, false if no
   */
  public static boolean matchesCharacterName(final String name, final PlayerCharacter c) {
    return c.getName().equals(name);
  }

  /**
   * Checks if a character has the given id
   *
   * @param id id to look for, as text
   * @param c  character to check
   * @return true if yes, false if no
   */
  public static boolean matchesCharacterId(final String id, final PlayerCharacter c) {
    return c.getId().toString().equals(id);
  }

  /**
   * Checks if a character has not reached the given level
   *
   * @param level level to check against
   * @param c     character to check
   * @return true if the character's level is below the given level
   */
  public static boolean matchesCharacterIndex(final int level, final PlayerCharacter c) {
    return c.getLevelForXp() < level;
  }

  /**
   * Checks if two characters have exactly the same content
   *
   * @param c     character
   * @param other other character
   * @return true if yes, false if no
   */
  public static boolean isSameCharacter(final PlayerCharacter c, final PlayerCharacter other) {
    return c.toString().equals(other.toString());
  }

  /**
   * Stores the given instance of a character in place of the equal one held, keeping its saved
   * game
   *
   * @param holder holder of the characters
   * @param c      character to store
   */
  public static void updateCharacter(final GameStateHolder holder, final PlayerCharacter c) {
    holder.setSaveGameFor(c, holder.getSaveGameFor(c));
  }

  /**
   * Finds a name that is unused by any character
   *
   * @param desiredName name we would like to have
   * @return a name that is unused by any character
   */
  private String determineFreeNameFor(final String desiredName) {
    // if the name is already used, try to find a free name
    if (this.characters2SaveGameMap.keySet().stream().anyMatch(c -> c.getName().equals(desiredName))) {
      if (Character.isDigit(desiredName.substring(desiredName.length() - 1).charAt(0))) {
        // name ends in a number, increase that number in order to find a free name
        final StringBuilder numberString = new StringBuilder();

        // Collects the trailing digits from right to left, e.g. "Hero 12" gives "12".
        for (int i = desiredName.length() - 1; i >= 0 && Character.isDigit(desiredName.charAt(i)); --i) {
          numberString.insert(0, desiredName.charAt(i));
        }

        final long number = Long.parseLong(numberString.toString());

        // Replaces the trailing number with the next one and retries until a name is free, e.g.
        // "Hero 9" is taken, so "Hero 10" is tried next. A digit run beyond the long range makes
        // parseLong throw.
        return this.determineFreeNameFor(desiredName.substring(0, Math.max(Math.min(desiredName.length() - numberString.length(), desiredName.length()), 0)) + (number + 1));
      }

      // A name without a trailing number gets " 2". If "Hero 2" is also taken, the next call sees
      // the trailing digit and tries "Hero 3".
      return this.determineFreeNameFor(desiredName + " 2");
    }

    return desiredName;
  }

  /**
   * Add a character with empty save game to our list
   *
   * @param c character to add
   */
  public void addCharacter(final PlayerCharacter c) {
    // HashMap.put keeps the old key object when an equal key exists, so removing first makes c
    // itself the key. Any previous save game for it is replaced by an empty one.
    this.removeActiveCharacter(c);
    this.characters2SaveGameMap.put(c, new byte[0]);
    this.selectedCharacter = c;
  }

  /**
   * Adds some gems and records the balance change
   *
   * @param gems gems to add; can be negative
   */
  public void modifyGems(final int gems) {
    // A zero change is not recorded in the balance history.
    if (0 == gems) {
      return;
    }

    this.gems += gems;
    this.getGemsBalanceChanges().add(Pair.create(gems, System.currentTimeMillis()));
  }

  /**
   * Cleanup "Hall of Fame" characters with level less than a given level
   *
   * @param level minimum level a "Hall of Fame" character must have to be kept
   */
  public void cleanUpHallOfFameCharacterWithLevelLessThan(final int level) {
    // Ids are collected first, so every Hall of Fame entry sharing a removed id is dropped, not
    // just the low-level instance.
    final Set<UUID> removedCharacterIds = this.getHallOfFameCharacters().stream()
            .filter(c -> c.getLevelForXp() < level)
            .map(PlayerCharacter::getId)
            .collect(Collectors.toSet());

    // Dropped characters count as perished, the same as a low-level death in markCharacterAsDead.
    this.perishedCharacterIds.addAll(removedCharacterIds);
    this.getHallOfFameCharacters().removeIf(c -> removedCharacterIds.contains(c.getId()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deserializeFrom(final ObjectInputStream in) throws IOException {
    final int version = AppUtils.readSerialVersion(in);

    // we cannot load higher versions
    AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, GameStateHolder.class);

    // The holder may be reused, so old entries are cleared. A count of zero or less reads no rows.
    this.characters2SaveGameMap.clear();

    for (int row = in.readInt(); row > 0; --row) {
      final PlayerCharacter c = new PlayerCharacter();

      c.deserializeFrom(in);

      // A negative stored length throws NegativeArraySizeException.
      final byte[] saveGame = new byte[in.readInt()];

      in.readFully(saveGame);

      this.characters2SaveGameMap.put(c, saveGame);
    }

    // When the flag is false, no character is selected after this load.
    this.selectedCharacter = null;
    if (in.readBoolean()) {
      if (version < 2) {
        // Versions before 2 stored an int here. It is read only to skip past it.
        in.readInt();
      } else if (version >= 6) {
        // since version 6 we store character ids
        final UUID characterId = UUID.fromString(in.readUTF());

        // for now we select the first entry with the matching key
        this.selectedCharacter = this.characters2SaveGameMap.keySet().stream().filter(c -> c.getId().equals(characterId)).findFirst().orElse(null);
      } else {
        // up to version 5 we stored character names
        final String characterName = in.readUTF();

        // for now we select the first entry with the matching key
        this.selectedCharacter = this.characters2SaveGameMap.keySet().stream().filter(c -> c.getName().equals(characterName)).findFirst().orElse(null);
      }
    }

    // added in version 3
    this.hallOfFameCharacters.clear();
    // Streams older than version 3 leave the Hall of Fame empty.
    if (version >= 3) {
      for (int row = in.readInt(); row > 0; --row) {
        final PlayerCharacter c = new PlayerCharacter();

        c.deserializeFrom(in);

        // we must not have two characters with the same content (which shouldn't happen, because it
        // would mean that we elected the same character twice into the Hall of Fame)
        if (!this.hallOfFameCharacters.stream().anyMatch(hofC -> c.toString().equals(hofC.toString()))) {
          this.hallOfFameCharacters.add(c);
        }
      }
    }

    // added in version 7
    this.perishedCharacterIds.clear();
    if (version >= 7) {
      for (int row = in.readInt(); row > 0; --row) {
        final UUID id = UUID.fromString(in.readUTF());

        this.perishedCharacterIds.add(id);
      }
    }

    // added in version 4
    if (version >= 4) {
      // For older versions this field and the ones below keep their current values instead of
      // being reset.
      this.autoStartAfterLoading = in.readBoolean();
    }

    // added in version 5
    if (version >= 5) {
      this.gems = in.readInt();
    }

    // added in version 8
    this.gemsBalanceChanges.clear();
    if (version >= 8) {
      for (int row = in.readInt(); row > 0; --row) {
        final int change = in.readInt();
        final long timestamp = in.readLong();

        this.gemsBalanceChanges.add(Pair.create(change, timestamp));
      }
    }

    // added in version 9
    if (version >= 9) {
      if (in.readBoolean()) {
        // Read as year, month, day, matching the write order in serializeTo. If the flag is false,
        // lastLogin is left unchanged.
        this.lastLogin = LocalDate.of(in.readInt(), in.readInt(), in.readInt());
      }

      this.dailyBonusDay = in.readInt();
    }

    // added in version 10
    this.displayedTutorialMessages.clear();
    if (version >= 10) {
      for (int row = in.readInt(); row > 0; --row) {
        this.displayedTutorialMessages.add(in.readUTF());
      }

      this.lastModifiedTimestamp = in.readLong();
      this.globalStash.deserializeFrom(in);
    }

    // remove those characters from the Hall of Fame that have not reached the required level
    this.cleanUpHallOfFameCharacterWithLevelLessThan(MIN_LEVEL_FOR_HALL_OF_FAME);
  }

  /**
   * Returns the currently selected character or a character if we have some.
   * Returns null if no character exists yet
   *
   * @return selected character
   */
  public PlayerCharacter determineSelectedCharacter() {
    PlayerCharacter result = this.selectedCharacter;

    if (null == result) {
      if (this.characters2SaveGameMap.isEmpty()) {
        result = null;
      } else {
        // The fallback takes whatever HashMap iteration yields first, not the oldest character.
        // Unlike getSelectedCharacter, a selected character no longer in the map is still
        // returned.
        result = this.characters2SaveGameMap.keySet().iterator().next();
      }
    }

    return result;
  }

  /**
   * Find a character from the Hall of Fame with a given id
   *
   * @param id id of the character to search for
   * @return character found; can be null
   */
  public PlayerCharacter findHallOfFameCharacterWithId(final UUID id) {
    return this.getHallOfFameCharacters().stream().filter(c -> id.equals(c.getId())).findAny().orElse(null);
  }

  /**
   * Find a character from the list of active characters with a given id
   *
   * @param id id of the character to search for
   * @return character found; can be null
   */
  public PlayerCharacter findPlayerCharacterWithId(final UUID id) {
    return this.getPlayerCharacters().stream().filter(c -> id.equals(c.getId())).findAny().orElse(null);
  }

  /**
   * Get the current daily bonus day
   *
   * @return the daily bonus day
   */
  public int getDailyBonusDay() {
    return this.dailyBonusDay;
  }

  /**
   * Gets collected gems; can be negative
   *
   * @return collected gems
   */
  public int getGems() {
    return this.gems;
  }

  /**
   * Gets the gems balance changes including the timestamp for each change
   *
   * @return gems balance changes
   */
  public List<Pair<Integer, Long>> getGemsBalanceChanges() {
    return this.gemsBalanceChanges;
  }

  /**
   * Returns the "Hall of Fame" List
   *
   * @return the "Hall of Fame" List
   */
  public Set<PlayerCharacter> getHallOfFameCharacters() {
    return this.hallOfFameCharacters;
  }

  /**
   * Returns the last login date
   *
   * @return the last login date; can be null
   */
  public LocalDate getLastLogin() {
    return this.lastLogin;
  }

  /**
   * Gets ids of characters that are dead and that we cannot revive
   *
   * @return ids of characters that are dead and that we cannot revive
   */
  public Set<UUID> getPerishedCharacterIds() {
    return this.perishedCharacterIds;
  }

  /**
   * Returns the active characters we currently manage
   *
   * @return the active characters we currently manage
   */
  public Set<PlayerCharacter> getPlayerCharacters() {
    // This is the live key set: removing from it removes the character and its save game, and
    // adding to it is unsupported.
    return this.characters2SaveGameMap.keySet();
  }

  /**
   * Number of (active) characters
   *
   * @return number of characters
   */
  public int getPlayerCharactersCount() {
    return this.characters2SaveGameMap.size();
  }

  /**
   * Gets the saved game data for a character
   *
   * @param c character for which to get the save game
   * @return serialized game data
   */
  public byte[] getSaveGameFor(final PlayerCharacter c) {
    // Returns null for a character that is not active, and an empty array for one added via
    // addCharacter without a save yet.
    return this.characters2SaveGameMap.get(c);
  }

  /**
   * Returns the explicitly selected character, if it still exists.
   * If there is no select character or it has been removed, return <code>null</code>.
   *
   * @return selected character or <code>null</code>
   */
  public PlayerCharacter getSelectedCharacter() {
    PlayerCharacter result = null;

    if (null != this.selectedCharacter) {
      if (this.getPlayerCharacters().contains(this.selectedCharacter)) {
        // found the selected character
        result = this.selectedCharacter;
      }
    }

    return result;
  }

  /**
   * Should we start automatically after loading?
   *
   * @return start automatically if <code>true</code>
   */
  public boolean isAutoStartAfterLoading() {
    return this.autoStartAfterLoading;
  }

  /**
   * Is no character stored in us?
   *
   * @return <code>true</code> if there are no active characters, no "Hall of Fame" characters and no perished character ids
   */
  public boolean isEmpty() {
    return this.getPlayerCharacters().isEmpty() && this.getHallOfFameCharacters().isEmpty() && this.getPerishedCharacterIds().isEmpty();
  }

  /**
   * Marks a character as dead
   *
   * @param c character to mark as dead
   */
  public void markCharacterAsDead(final PlayerCharacter c) {
    this.removeActiveCharacter(c);

    // if the character has reached a high enough level, enter it into the "Hall of Fame", else remember the id
    if (c.getLevelForXp() >= MIN_LEVEL_FOR_HALL_OF_FAME) {
      // Hall of Fame characters are not put into the perished ids, which keeps them revivable.
      this.getHallOfFameCharacters().add(c);
    } else {
      this.getPerishedCharacterIds().add(c.getId());
    }
  }

  /**
   * Remove a character from our list
   *
   * @param c character to remove
   */
  public void removeActiveCharacter(final PlayerCharacter c) {
    this.characters2SaveGameMap.remove(c);
  }

  /**
   * Remove a character from the "Hall of Fame"
   *
   * @param c character to remove
   */
  public void removeCharacterFromHallOfFame(final PlayerCharacter c) {
    this.getHallOfFameCharacters().remove(c);
    // The id is recorded as perished even if c was not in the Hall of Fame.
    this.getPerishedCharacterIds().add(c.getId());
  }

  /**
   * Revive a character from the 'Hall of Fame'
   *
   * @param c character to revive
   */
  public void revive(final PlayerCharacter c) {
    c.revive();
    // The free-name check looks only at active characters, not at Hall of Fame names.
    c.setName(this.determineFreeNameFor(c.getName()));
    // This also makes the revived character the selected one.
    this.addCharacter(c);
    this.hallOfFameCharacters.remove(c);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void serializeTo(final ObjectOutputStream out) throws IOException {
    // Fields are written in exactly the order deserializeFrom reads them, each one after the last.
    // A new field should be appended at the end, SERIALIZATION_VERSION raised, and its read
    // guarded by "version >= N" so older saves still load.
    out.writeInt(SERIALIZATION_VERSION);
    // fixed marker value following the version
    out.writeInt(Integer.MAX_VALUE);

    out.writeInt(this.characters2SaveGameMap.size());
    // Write order follows HashMap iteration, so characters may come back in a different order
    // after a load. Nothing may rely on that order.
    for (final Map.Entry<PlayerCharacter, byte[]> data : new HashSet<Map.Entry<PlayerCharacter, byte[]>>(this.characters2SaveGameMap.entrySet())) {
      data.getKey().serializeTo(out);
      out.writeInt(data.getValue().length);
      out.write(data.getValue());
    }

    Log.d(GameStateHolder.class.getSimpleName(), "Serialized " + this.characters2SaveGameMap.size() + " active characters");

    // A presence flag is written first. The id follows only when a character is selected, and is
    // matched by id on load since version 6.
    out.writeBoolean(this.selectedCharacter != null);

    if (null != this.selectedCharacter) {
      // starting with version 6, we write the character id
      out.writeUTF(this.selectedCharacter.getId().toString());
    }

    out.writeInt(this.hallOfFameCharacters.size());
    // Each character is serialized in the loop's update clause, so the body stays empty.
    for (final Iterator<PlayerCharacter> i = this.hallOfFameCharacters.iterator(); i.hasNext(); i.next().serializeTo(out)) {
      // just iterate
    }

    Log.d(GameStateHolder.class.getSimpleName(), "Serialized " + this.hallOfFameCharacters.size() + " characters from the Hall of Fame");

    out.writeInt(this.perishedCharacterIds.size());
    for (final UUID id : this.perishedCharacterIds) {
      out.writeUTF(id.toString());
    }

    Log.d(GameStateHolder.class.getSimpleName(), "Serialized " + this.perishedCharacterIds.size() + " perished character ids");

    out.writeBoolean(this.autoStartAfterLoading);

    out.writeInt(this.gems);

    out.writeInt(this.gemsBalanceChanges.size());
    // Each entry is an int change followed by a long timestamp, matching the read loop.
    for (final Pair<Integer, Long> dataPoint : this.gemsBalanceChanges) {
      out.writeInt(dataPoint.first);
      out.writeLong(dataPoint.second);
    }

    // A presence flag is written first, then year, month and day only when a date is set.
    out.writeBoolean(null != this.lastLogin);

    if (null != this.lastLogin) {
      out.writeInt(this.lastLogin.getYear());
      out.writeInt(this.lastLogin.getMonthValue());
      out.writeInt(this.lastLogin.getDayOfMonth());
    }

    out.writeInt(this.dailyBonusDay);

    out.writeInt(this.displayedTutorialMessages.size());
    for (final String key : this.displayedTutorialMessages) {
      out.writeUTF(key);
    }

    out.writeLong(this.lastModifiedTimestamp);
    this.globalStash.serializeTo(out);
  }

  /**
   * Should we start automatically after loading?
   *
   * @param autoStartAfterLoading start automatically after loading?
   */
  public void setAutoStartAfterLoading(boolean autoStartAfterLoading) {
    this.autoStartAfterLoading = autoStartAfterLoading;
  }

  /**
   * Sets the daily bonus day
   *
   * @param dailyBonusDay day of the daily bonus
   */
  public void setDailyBonusDay(int dailyBonusDay) {
    this.dailyBonusDay = dailyBonusDay;
  }

  /**
   * Set the date of the last login
   *
   * @param lastLogin date of the last login
   */
  public void setLastLogin(LocalDate lastLogin) {
    this.lastLogin = lastLogin;
  }

  /**
   * Sets saved game data for a character; this will move the character into the list of active characters
   * if it is not already in there
   *
   * @param c        the character for which to set the save game
   * @param saveGame serialized game data
   */
  public void setSaveGameFor(final PlayerCharacter c, final byte[] saveGame) {
    // Removing first makes the passed instance the map key rather than an equal one already
    // stored.
    this.removeActiveCharacter(c);
    this.characters2SaveGameMap.put(c, saveGame);
  }

  /**
   * Explicitly set a character as selected character
   *
   * @param selectedCharacter character to select
   */
  public void setSelectedCharacter(PlayerCharacter selectedCharacter) {
    this.selectedCharacter = selectedCharacter;
  }

  /**
   * Keys of the tutorial messages that have been shown
   *
   * @return keys of the shown tutorial messages; changes to the set change the state
   */
  public Set<String> getDisplayedTutorialMessages() {
    return this.displayedTutorialMessages;
  }

  /**
   * Time of the last change of the state
   *
   * @return time in milliseconds, 0 if unknown
   */
  public long getLastModifiedTimestamp() {
    return this.lastModifiedTimestamp;
  }

  /**
   * Sets the time of the last change of the state
   *
   * @param lastModifiedTimestamp time in milliseconds
   */
  public void setLastModifiedTimestamp(final long lastModifiedTimestamp) {
    this.lastModifiedTimestamp = lastModifiedTimestamp;
  }

  /**
   * Where the state was loaded from
   *
   * @return source of the state
   */
  public GameStateSource getGameStateDataSource() {
    return this.gameStateDataSource;
  }

  /**
   * Sets where the state was loaded from
   *
   * @param gameStateDataSource source of the state
   */
  public void setGameStateDataSource(final GameStateSource gameStateDataSource) {
    this.gameStateDataSource = gameStateDataSource;
  }

  /**
   * Sets the collected gems, e.g. after merging with another state
   *
   * @param gems collected gems
   */
  public void setGems(final int gems) {
    this.gems = gems;
  }

  /**
   * The stash shared by all characters
   *
   * @return global stash
   */
  public GlobalStash getGlobalStash() {
    return this.globalStash;
  }

  /**
   * Loads this holder from a saved game state; a state without data leaves the holder unchanged
   *
   * @param state saved game state
   * @throws IOException if the data cannot be read
   */
  public void load(final SavedGameState state) throws IOException {
    if (null != state.bytes && state.bytes.length > 0) {
      AppUtils.deserializeGzipInto(state.bytes, this);
    }
    this.gameStateDataSource = state.source;
  }

  /**
   * Saves this holder into a new saved game state, marking it as changed now
   *
   * @return saved game state
   */
  public SavedGameState save() {
    this.lastModifiedTimestamp = System.currentTimeMillis();

    return SavedGameState.fromBytes(AppUtils.serializeGzip(this), this.gameStateDataSource);
  }
}
