package de.peldatec.dungeoncrawl.android.object;

import app.common.util.Point2;
import app.common.util.Rectangle;
import app.util.AppUtils;

import de.peldatec.common.game.object.CollisionDetectionParameters;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import location.LocationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import app.serialization.GameSerializable;

/**
 * Base for map sprites. It keeps at most one skill check result per character and skill, and a
 * tile location that is cached and serialized alongside the pixel location.
 */
public abstract class GameSprite extends AndroidSprite {
    private static final int SERIALIZATION_VERSION = 3;

    // animations of at most this duration (in ms) are cut short while the sprite is not visible
    private final static int MAX_SHORT_ANIMATION_DURATION = 2500;
    private final Collection<SkillCheckResult> skillCheckResults = new ArrayList<>();
    private Point2 tileLocation = null;

    public abstract boolean canMoveThrough();

    public abstract boolean canSeeThrough();

    public abstract int getCoverDefenseBonus();

    /**
     * Copies a sprite to tile (x, y), converted to pixels by the game. The copy starts invisible
     * and, through clone(), with no skill check results.
     */
    public static <T extends GameSprite> T cloneSprite(T sprite, int x, int y) {
        final GameSprite clone = sprite.clone();

        clone.setGame(sprite.getGame());
        final Point2 pixelLocation = sprite.getGame().calculatePixelLocationFor(Point2.of(x, y));
        clone.setLocation(pixelLocation.x, pixelLocation.y);
        clone.setCollisionDetectionParameters(
                new CollisionDetectionParameters(
                        false,
                        2
                )
        );
        clone.setVisibilityState(VisibilityState.INVISIBLE);

        return (T) clone;
    }

    public boolean isHidden() {
        return false;
    }

    public abstract boolean isMobile();

    /**
     * Records the check against the character's current rank in that skill.
     */
    public void addSkillCheckResultFor(PlayerCharacter character, Skill skill, int result) {
        this.addSkillCheckResultFor(character, skill, character.getSkillRankFor(skill), result);
    }

    /**
     * The read order must mirror serializeTo: super data, version, result count, results, then
     * tile location.
     */
    @Override
    public void deserializeFrom(ObjectInputStream serStr) throws IOException {
        super.deserializeFrom(serStr);
        // in the first serialized version we did not save any skill check results
        if (DungeonCrawlTileMap.getSerializationVersion() <= 1) {
            return;
        }
        final int resultVersion = AppUtils.readSerialVersion(serStr);

        AppUtils.checkSerialVersion(resultVersion, SERIALIZATION_VERSION, this.getClass());
        final int count = serStr.readInt();

        // Cleared so that restored results replace, rather than add to, any already present.
        this.skillCheckResults.clear();
        for (int i = 0; i < count; ++i) {
            final SkillCheckResult skillCheckResult = new SkillCheckResult();

            skillCheckResult.deserializeFrom(serStr);
            this.skillCheckResults.add(skillCheckResult);
        }
        // Version 2 always wrote the tile coordinates. Version 3 puts a presence flag first so
        // that a null tile location can round-trip.
        if (resultVersion >= 2) {
            if (resultVersion >= 3) {
                if (serStr.readBoolean()) {
                    this.tileLocation = Point2.of(serStr.readInt(), serStr.readInt());
                } else {
                    this.tileLocation = null;
                }
            } else {
                this.tileLocation = Point2.of(serStr.readInt(), serStr.readInt());
            }
        }
        // Convert the pixel location to tile coordinates in case we still deserialize an old format.
        // The 'tileLocation' is only serialized from version 2 onwards.
        else {
            // Formats before version 2 have no tile data, so it is derived from the pixel location
            // that super.deserializeFrom has just restored.
            this.tileLocation = DungeonCrawlGame.calculateTileLocationFor(this.getLocation(), 64);
        }
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    /**
     * Matches on character id and skill name and returns null when no result was recorded.
     */
    public SkillCheckResult getSkillCheckResultFor(GameCharacter pc, Skill skill) {
        return this.skillCheckResults.stream()
                .filter(scr -> scr.getCharacterId().equals(pc.getId()))
                .filter(scr -> scr.getSkillName().equals(skill.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * This is the live list, so changes made through it change the sprite's state.
     */
    public Collection<SkillCheckResult> getSkillCheckResults() {
        return this.skillCheckResults;
    }

    /**
     * While nothing is cached, this needs getGame() to be set to convert the pixel location.
     */
    public Point2 getTileLocation() {
        // we calculate the tile location lazily
        if (this.tileLocation == null) {
            this.tileLocation = this.getGame().calculateTileLocationFor(this.getLocation());
        }

        return this.tileLocation;
    }

    @Override
    public boolean isInViewport(Rectangle viewport) {
        return LocationUtils.isInViewport(this, viewport);
    }

    /**
     * Uses the character's current rank, so a new check becomes allowed once that rank rises.
     */
    public boolean isSkillCheckAllowedFor(PlayerCharacter pc, Skill skill) {
        return this.isSkillCheckAllowedFor(pc, skill, pc.getSkillRankFor(skill));
    }

    public void removeSkillCheckResultFor(GameCharacter character, Skill skill) {
        this.skillCheckResults.removeIf(scr -> scr.getCharacterId().equals(character.getId())
                && scr.getSkillName().equals(skill.getName()));
    }

    @Override
    public void serializeTo(ObjectOutputStream serStr) throws IOException {
        super.serializeTo(serStr);
        AppUtils.writeSerialVersion(serStr, SERIALIZATION_VERSION);
        serStr.writeInt(this.skillCheckResults.size());
        for (SkillCheckResult skillCheckResult : this.skillCheckResults) {
            skillCheckResult.serializeTo(serStr);
        }
        // The flag comes before the coordinates, matching the version 3 read. deserializeFrom
        // reads them back as two ints.
        serStr.writeBoolean(this.tileLocation != null);
        if (this.tileLocation != null) {
            Point2.pool.writeState(serStr, this.tileLocation);
        }
    }

    @Override
    public void setLocation(Point2 pos) {
        LocationUtils.setLocation(this, pos);
    }

    /**
     * The argument must not be null. The map is only told about real changes, and a sprite not yet
     * on a map just updates its cache.
     */
    public void setTileLocation(Point2 tileLocation) {
        if (!tileLocation.equals(this.tileLocation)) {
            this.tileLocation = tileLocation;

            final DungeonCrawlTileMap map = getGame().getMap();

            if (map != null) {
                map.invalidateVisibleFields();
                // update the sprite's position within the map
                map.updateGameSpritePositionFor(this);
            }
        }
    }

    /**
     * While the sprite is active but invisible, animations of up to 2500 ms are cut to 1 ms or
     * less so that they end at once. A 2000 ms animation becomes 1 ms, a 0 ms one stays 0, and a
     * 3000 ms one runs in full.
     */
    @Override
    public void update(long updateDuration) {
        // adjust animation durations if the object is active but not visible
        if (this.isActive() && !this.isVisible()) {
            for (int i = this.getAnimations().size() - 1; i >= 0; --i) {
                final Animation animation = this.getAnimations().get(i);

                // shorten all short animations to at most 1ms so that they end right away
                if (animation.getDuration() <= MAX_SHORT_ANIMATION_DURATION) {
                    animation.withDuration(Math.min(1L, animation.getDuration()));
                }
            }
        }

        super.update(updateDuration);
    }

    /**
     * A result of 100 or more counts as success, so 99 fails. Without any recorded result this is
     * false.
     */
    public boolean wasSkillCheckResultSuccessfulFor(GameCharacter pc, Skill s) {
        return Optional.ofNullable(this.getSkillCheckResultFor(pc, s))
                .map(scr -> scr.getResult() >= 100)
                .orElse(Boolean.FALSE);
    }

    /**
     * Add the most recent result of a skill check a game character made for a specific skill
     *
     * @param pc     game character that did the skill check
     * @param s      skill that was used for the check
     * @param result result of the check
     */
    public void addSkillCheckResultFor(GameCharacter pc, Skill s, int skillRank, int result) {
        // Removing first keeps a single result per character and skill, so the newest check
        // replaces the older one.
        this.removeSkillCheckResultFor(pc, s);
        this.skillCheckResults.add(SkillCheckResult.createFor(pc, s, skillRank, result));
    }

    @Override
    public DungeonCrawlGame getGame() {
        return (DungeonCrawlGame) super.getGame();
    }

    /**
     * A check is allowed again only when none is recorded or the rank has risen since. A check
     * made at rank 3 can be retried at rank 4.
     */
    public boolean isSkillCheckAllowedFor(GameCharacter pc, Skill skill, int skillRank) {
        final SkillCheckResult scr = this.getSkillCheckResultFor(pc, skill);

        return null == scr || scr.getSkillRanks() < skillRank;
    }

    @Override
    public GameSprite clone() {
        // The shallow copy would share the final results list with the original. Reflection is
        // needed to give the copy its own empty list.
        final GameSprite result = (GameSprite) super.clone();

        // we have to reset the skill check result field
        try {
            // The name must match the field declaration. After a rename, cloning fails at runtime
            // with IllegalStateException.
            final Field f = GameSprite.class.getDeclaredField("skillCheckResults");

            f.setAccessible(true);
            f.set(result, new ArrayList<>());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Clone failed due to illegal access", e);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Clone failed due to incorrect field", e);
        }

        return result;
    }


    /**
     * Equality and hash code use only character id and skill name, not ranks or result, which
     * matches the one-result-per-pair rule.
     */
    public static class SkillCheckResult implements GameSerializable {
        private static final int SERIALIZATION_VERSION = 1;
        /**
         * id of the character that made the skill check
         */
        private java.util.UUID characterId;
        /**
         * name of the skill the check was made for
         */
        private String skillName;
        /**
         * number of ranks the skill was used for when the skill check was made
         */
        private int skillRanks;
        /**
         * result of the skill check
         */
        private int result;

        /**
         * Constructor for the persistence framework
         */
        public SkillCheckResult() {
        }

        /**
         * Create a new result for a skill check
         *
         * @param pc     game character that made the check
         * @param skill  skill that was used for the check
         * @param result result of the check
         */
        public static SkillCheckResult createFor(GameCharacter pc, Skill skill, int skillRanks, int result) {
            return new SkillCheckResult(pc.getId(), skill.getName(), skillRanks, result);
        }

        /**
         * Create a new result for a skill check
         *
         * @param uuid      id of the game character that made the check
         * @param skillName name of the skill that was used for the check
         * @param skillRanks number of ranks in the skill
         * @param result    result of the check
         */
        private SkillCheckResult(UUID uuid, String skillName, int skillRanks, int result) {
            this.characterId = uuid;
            this.skillName = skillName;
            this.skillRanks = skillRanks;
            this.result = result;
        }

        @SuppressWarnings("all")
        public boolean canEqual(final Object other) {
            return other instanceof GameSprite.SkillCheckResult;
        }

        @Override
        public void deserializeFrom(ObjectInputStream serStr) throws IOException {
            // The field order must match serializeTo. The id is stored as its string form.
            AppUtils.checkSerialVersion(AppUtils.readSerialVersion(serStr), SERIALIZATION_VERSION, this.getClass());
            this.characterId = UUID.fromString(serStr.readUTF());
            this.skillName = serStr.readUTF();
            this.skillRanks = serStr.readInt();
            this.result = serStr.readInt();
        }

        @Override
        @SuppressWarnings("all")
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof GameSprite.SkillCheckResult)) return false;
            final GameSprite.SkillCheckResult other = (GameSprite.SkillCheckResult) o;
            if (!other.canEqual((Object) this)) return false;
            final java.lang.Object this$characterId = this.getCharacterId();
            final java.lang.Object other$characterId = other.getCharacterId();
            if (this$characterId == null ? other$characterId != null : !this$characterId.equals(other$characterId))
                return false;
            final java.lang.Object this$skillName = this.getSkillName();
            final java.lang.Object other$skillName = other.getSkillName();
            if (this$skillName == null ? other$skillName != null : !this$skillName.equals(other$skillName))
                return false;
            return true;
        }

        @SuppressWarnings("all")
        public java.util.UUID getCharacterId() {
            return this.characterId;
        }

        @SuppressWarnings("all")
        public int getResult() {
            return this.result;
        }

        @SuppressWarnings("all")
        public String getSkillName() {
            return this.skillName;
        }

        @SuppressWarnings("all")
        public int getSkillRanks() {
            return this.skillRanks;
        }

        @Override
        @SuppressWarnings("all")
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final java.lang.Object $characterId = this.getCharacterId();
            result = result * PRIME + ($characterId == null ? 43 : $characterId.hashCode());
            final java.lang.Object $skillName = this.getSkillName();
            result = result * PRIME + ($skillName == null ? 43 : $skillName.hashCode());
            return result;
        }

        @Override
        public void serializeTo(ObjectOutputStream serStr) throws IOException {
            AppUtils.writeSerialVersion(serStr, SERIALIZATION_VERSION);
            // A null characterId or skillName cannot be written here.
            serStr.writeUTF(this.characterId.toString());
            serStr.writeUTF(this.skillName);
            serStr.writeInt(this.skillRanks);
            serStr.writeInt(this.result);
        }

        @SuppressWarnings("all")
        public void setCharacterId(final java.util.UUID characterId) {
            this.characterId = characterId;
        }

        @SuppressWarnings("all")
        public void setResult(final int result) {
            this.result = result;
        }

        @SuppressWarnings("all")
        public void setSkillName(final String skillName) {
            this.skillName = skillName;
        }

        @SuppressWarnings("all")
        public void setSkillRanks(final int skillRanks) {
            this.skillRanks = skillRanks;
        }

        @Override
        @SuppressWarnings("all")
        public String toString() {
            return "GameSprite.SkillCheckResult(characterId=" + this.getCharacterId() + ", skillName=" + this.getSkillName() + ", skillRanks=" + this.getSkillRanks() + ", result=" + this.getResult() + ")";
        }
    }

    /**
     * @param skillCheckResult result of a skill check
     * @return true if the check succeeded
     */
    public static Boolean evaluateSkillCheck(final SkillCheckResult skillCheckResult) {
        return skillCheckResult.getResult() >= 100;
    }

    /**
     * @param pc               game character
     * @param skillCheckResult result of a skill check
     * @return true if the character made the check
     */
    public static boolean matchesCharacter(final GameCharacter pc, final SkillCheckResult skillCheckResult) {
        return skillCheckResult.getCharacterId().equals(pc.getId());
    }
}
