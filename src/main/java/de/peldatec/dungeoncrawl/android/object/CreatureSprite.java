package de.peldatec.dungeoncrawl.android.object;

import android.graphics.Bitmap;
import android.util.Log;

import app.spell.AiAction;
import app.spell.AttackAction;
import app.spell.MoveAction;
import app.spell.VolumeLevel;

import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.common.game.object.animation.android.FadeOutAnimation;
import de.peldatec.common.game.object.animation.android.RotationAnimation;
import de.peldatec.dungeoncrawl.android.core.CombatHandler;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.HeroActionConsumer;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.effect.Effect;
import de.peldatec.dungeoncrawl.android.effect.SlowEffect;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.ManaChange;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;

import app.dispatch.DispatchRunnable;

import app.common.util.Point2;
import app.common.util.Rectangle;

import image.LoadedImage;
import graphics.MatrixOperation;

import location.LocationUtils;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

/**
 * A sprite for a creature
 *
 * @param <C> character we use for this sprite
 */
public abstract class CreatureSprite<C extends GameCharacter> extends GameSprite {

    /**
     * Duration of a full 360-degree turn before scaling by the game's duration multiplier.
     */
    public final static int ROTATION_TIME_MS = 400;
    /**
     * Reduction of the maximum hearing distance per wall eventually blocking the sound
     */
    private final static int HEARING_RANGE_REDUCTION_PER_WALL = 3;
    /**
     * Modification to perception per tile distance
     */
    private final static int PERCEPTION_DISTANCE_MOD_PER_TILE = -10;
    /**
     * Modification to perception when our own last action was not silent
     */
    private final static int PERCEPTION_LOUDNESS_MOD = -100;
    /**
     * Key under which the id of the owner is stored.
     */
    public static final String BELONGS_TO = "BelongsTo";
    /**
     * maximum number of last actions to remember
     */
    private final static int MAX_LAST_ACTIONS = 5;
    /**
     * Current version of the serialized data
     */
    private final static int SERIALIZATION_VERSION = 4;
    /**
     * character for this sprite
     */
    private C character;
    /**
     * overlays for the status of the character
     */
    private final transient List<AndroidTile> statusOverlays = new ArrayList<>();
    /**
     * images showing this sprite when moving
     */
    private final transient List<LoadedImage> movementImages = new ArrayList<>();
    /**
     * actions which are queued for execution
     */
    private final transient Deque<AiAction> queuedActions = new ConcurrentLinkedDeque<>();
    /**
     * Last executed actions of this sprite
     */
    private final transient LinkedList<AiAction> lastActions = new LinkedList<>();
    /**
     * game round in which we can execute the next game action
     */
    private int nextActionRound;
    /**
     * message to show next time when the creature is within sight of the hero
     */
    private GameMessage onSightMessage = null;

    /**
     * Determine if the given sprite is detected by this creature in its current location and situation.
     *
     * @param sprite a sprite
     * @return true if the sprite can be seen by us
     */
    public boolean canSee(final GameSprite sprite) {
        final Point2 otherTileLocation = sprite.getTileLocation();
        // can see where the sprite is?
        if (canSee(otherTileLocation)) {
            // creatures sensing life and sprites which are no creatures need no perception check
            if (!this.getCharacter().getSpecialAbilities().contains(SpecialAbility.LIFE_SENSING)
                    && sprite instanceof CreatureSprite) {
                final CreatureSprite<?> creatureSprite = (CreatureSprite<?>) sprite;

                // flag if the creature did something loud in the meantime
                final boolean calledAttention = creatureSprite.getLastAction() != null &&
                        creatureSprite.getLastAction().getVolumeLevel() != VolumeLevel.SILENT;

                // no alarm and no loud action, so have to make perception check
                if (!calledAttention && !this.getCharacter().isAlerted()) {
                    // higher distances make the creature harder to detect
                    final double distance = otherTileLocation.distanceTo(this.getTileLocation()) * 10.0 + -50.0;
                    // perception skill makes the creature easier to detect
                    final int skill = 50 - this.getCharacter().getSkillBonusFor(Skill.forName("Perception"));
                    // lighting at our location
                    final int lighting = -this.getCharacter().getLightingModAt(getTileLocation());

                    // Detection succeeds when hiding result plus distance, skill and lighting
                    // terms sum below 100. Example with lighting term 0: hiding 40, 3 tiles away
                    // (30 - 50 = -20) and Perception bonus 20 (50 - 20 = 30) gives 40 - 20 + 30 =
                    // 50, so the sprite is seen. A higher hiding result or a greater distance
                    // pushes the sum toward 100.
                    return creatureSprite.getCharacter().getLastHidingResult().value + distance + skill + lighting < 100;
                }
            }

            // Reached for life-sensing observers, non-creature sprites, targets whose last action
            // was not silent, and alerted observers. Line of sight alone decides for all of these.
            return true;
        }

        return false;
    }

    /**
     * Returns if the creature can hear another creature making noise
     *
     * @param creature the creature making noise
     * @return true if the noise of the creature can be heard
     */
    public boolean canHear(final CreatureSprite<?> creature) {

        // get the positions of this and the other creature
        final Point2 ourLocation = getTileLocation();
        // A creature's last action sets how many tiles away it can be heard. With no action yet,
        // the range is 6.
        final Point2 otherLocation = creature.getTileLocation();
        // hearing range can be modified by move sneakily
        int hearingRange = creature.getLastAction() != null ? creature.getLastAction().getVolumeLevel().hearingRange : 6;
        // active creatures use their own hearing range
        if (isActive()) {
            // An active listener ignores the other creature's volume and uses its own hearing
            // range instead.
            hearingRange = getCharacter().getHearingRange();
        }
        // if the other is too far away not much room for discussions
        if (ourLocation.squaredDistanceTo(otherLocation) <= hearingRange * hearingRange) {
            // reduce the hearing ranges per wall
            hearingRange = Math.max(0, hearingRange - getGame().getOrLoadMap().determineNumWallsBetween(this, creature) * HEARING_RANGE_REDUCTION_PER_WALL);
            // still close enough to hear?
            if (ourLocation.squaredDistanceTo(otherLocation) <= hearingRange * hearingRange) {
                // if you make lots of noise, I will eventually hear it
                // flag if we made/make noise
                final boolean weMadeNoise = getLastAction() != null && getLastAction().getVolumeLevel() != VolumeLevel.SILENT;
                // The walls have already been accounted for here. For example, a range of 6 with
                // one wall leaves 3 tiles, and two walls leave 0, so only the same tile still
                // counts.
                final boolean heMadeNoise = creature.getLastAction() != null && creature.getLastAction().getVolumeLevel() != VolumeLevel.SILENT;

                if (heMadeNoise) {
                    // noise of the other creature is always heard
                    return true;
                } else {
                    // Only unalerted listeners roll. The size term uses integer division, so small
                    // size differences truncate to 0.
                    if (!getCharacter().isAlerted()) {
                        // make perception check
                        // higher distances reduce the perception
                        final int distance = (int) (creature.getTileLocation().distanceTo(this.getTileLocation()) * PERCEPTION_DISTANCE_MOD_PER_TILE);
                        // size reduces perception
                        final int size = getGame().getCombatHandler().determineSizeDifference(this.getCharacter(), creature.getCharacter()) * 20 / 1000;
                        // noisy locations reduce perception
                        final int loudAction = weMadeNoise ? PERCEPTION_LOUDNESS_MOD : 0;
                        // perception skill reduces distance
                        final int skill = this.getCharacter().getSkillBonusFor(Skill.forName("Perception"));
                        // hiding lowers our perception
                        int hiding = creature.getCharacter().getLastHidingResult().value;
                        // Only the part of the hiding result above 75 hurts hearing. For example,
                        // 90 counts as 15, and 60 counts as 0.
                        if (hiding >= 75) {
                            hiding -= 75;
                        } else {
                            hiding = 0;
                        }

                        // roll the check
                        final int pickValue = distance - size - hiding + loudAction;

                        // The check passes only on a maneuver result above 75. For example, 3
                        // tiles away gives -30, and our own noise adds -100 on top.
                        return getGame().getManeuverHandler().rollManeuver(skill, pickValue).value > 75;
                    } else {
                        // An alerted listener within the wall-reduced range always hears, even a
                        // silent creature.
                        return true;
                    }
                }
            }
        }

        // False when the creature is out of the volume range, or when walls shrink the range below
        // the distance.
        return false;
    }

    /**
     * Method to check freedom of movement to a given target tile.
     * May be overwritten, e.g. by floating creatures.
     *
     * @param targetTile target to move to
     */
    public boolean canMoveTo(final Point2 targetTile) {
        if (getCharacter().canMove()) {
            final DungeonCrawlTileMap map = getGame().getOrLoadMap();

            // Both the map bounds and the tile being free are required.
            return map.getMapDefinition().bounds.contains(targetTile) && map.isFreePosition(targetTile);
        } else {
            // A creature that cannot move only "reaches" its own tile. Every other target is
            // refused.
            return targetTile.equals(getTileLocation());
        }
    }

    /**
     * Determine if we can see from a given position has line of sight to another tile in the map.
     * We currently do not take into account light sources here, we assume that the creature has
     * night vision, noctovision, or similar abilities depending on its type.
     *
     * @param fromTile tile to see from
     * @param toTile   tile to see to
     * @return true if both tiles are free spaces and have line of sight to each other, false, otherwise
     */
    public boolean canSeeFrom(final Point2 fromTile, final Point2 toTile) {
        // are the tiles within our range of sight?
        if (fromTile.distanceTo(toTile) <= getCharacter().getVisionRange()) {
            // is there a clear line of sight between us and the tile we try to reach?
            return getGame().getOrLoadMap().isLineOfSightBetween(fromTile, toTile);
        }

        return false;
    }

    /**
     * Move this creature to the given tile, checking first whether the movement is possible
     *
     * @param targetTile   target to move to
     * @param movementType type of movement, determines the sound to play, may be null
     * @return true if the creature was moved
     */
    public boolean moveTo(final Point2 targetTile, final MovementType movementType) {
        return moveTo(targetTile, movementType, GameHost.YES);
    }

    /**
     * Move this creature to the given tile
     *
     * @param targetTile   target to move to
     * @param movementType type of movement, determines the sound to play, may be null
     * @param gameHost     NO to skip the check whether the movement is possible
     * @return true if the creature was moved
     */
    public boolean moveTo(final Point2 targetTile, final MovementType movementType, final GameHost gameHost) {
        // GameHost.NO skips canMoveTo entirely, so the caller must make sure the target tile is
        // valid.
        if (gameHost == GameHost.NO || canMoveTo(targetTile)) {
            // The tile location is set first because the sound volume below is computed from
            // getTileLocation(), which must already be the new tile.
            setTileLocation(targetTile);
            setLocation(getGame().calculatePixelLocationFor(targetTile));

            // play sound for moving
            if (movementType != null) {
                getGame().playSound(movementType.sound, getGame().calculateVolumePercentForTileLocation(getTileLocation(), VolumeLevel.SILENT));
            }

            // zoom the camera towards the new camera position
            moveAndZoomCamera();

            return true;
        }

        return false;
    }

    /**
     * Can this creature see the given tile in the game map?
     *
     * @param targetTile tile to see
     * @return true if the actors sees the tile, false, otherwise
     */
    public boolean canSee(final Point2 targetTile) {
        return canSeeFrom(getTileLocation(), targetTile);
    }

    /**
     * Find the latest end from a set of animations with the given tag
     *
     * @param tag tag to look for
     * @return max remaining duration of animations or 0 for no animations matching the tag
     */
    public long determineEndOfLastAnimationWithTag(final String tag) {
        // An animation that has neither started nor has a delay counts with its full duration. Any
        // other counts only its remaining time. With no matching animations the result is 0.
        return determineAnimationsWithTag(tag).stream()
                .mapToLong(animation -> animation.getDuration()
                        - (!animation.wasStarted() && !animation.hasDelay() ? 0L : animation.getElapsedTime()))
                .max().orElse(0L);
    }

    /**
     * Determine the time to rotation for this sprite
     *
     * @return time in milliseconds
     */
    private int getRotationDuration() {
        // Multiply before dividing so integer math keeps precision. For example, a multiplier of
        // 512 gives 400 * 512 / 1024 = 200 ms.
        return ROTATION_TIME_MS * getGame().getDurationMult1024() / 1024;
    }

    /**
     * Create an animation rotating this creature towards the given direction
     *
     * @param targetTile direction to look at
     * @return animation or null if no rotation is necessary
     */
    public RotationAnimation createRotationAnimationFor(final Point2 targetTile) {
        // no rotation without a direction
        if (targetTile.x != 0 || targetTile.y != 0) {
            // targetTile is used as a direction vector from (0,0), not as a map position. A (0,0)
            // vector yields no rotation.
            float angle = (float) Point2.of(0, 0).angleTo(targetTile) - 90;
            // only rotate if the angle differs noticeably from the current angle
            if (Math.abs(angle - getRotation()) > 5) {
                // determine the angle we calculate from the current angle
                float fromAngle = angle - getRotation();
                // Normalizes to the shorter turn. For example, +270 becomes -90, and -200 becomes
                // +160. The duration is then proportional to the turn: 90 degrees takes a quarter
                // of getRotationDuration(), and because of this step a turn never takes more than
                // half.
                if (Math.abs(fromAngle) > 180) {
                    if (fromAngle < 0) {
                        fromAngle += 360;
                    } else {
                        fromAngle -= 360;
                    }
                }
                // rotate towards target with duration depending on the angle
                final RotationAnimation result = (RotationAnimation) RotationAnimation.createWithDegrees(fromAngle).withDuration(Math.abs((int) fromAngle) * getRotationDuration() / 360);

                return result;
            }
        }

        return null;
    }

    /**
     * Check if we can see and attack the creature with our current equipment
     *
     * @param creatureSprite a creature
     * @return true if we can attack the creature
     */
    public boolean canAttack(final CreatureSprite<?> creatureSprite) {
        return canAttack(creatureSprite.getTileLocation());
    }

    /**
     * Can we attack from our current position a target which can be reached from a free position with the given weapon?
     *
     * @param targetTile tile we try to attack
     * @return true if the target can be attacked, false, otherwise
     */
    public boolean canAttack(final Point2 targetTile) {
        return canAttackWithWeapon(targetTile, this.getCharacter().getWeaponData());
    }

    /**
     * Can we attack from our current position a target which can be reached from a free position with the given weapon?
     *
     * @param targetTile tile we try to attack
     * @param weaponData data of the weapon to use
     * @return true if the target can be attacked, false, otherwise
     */
    public boolean canAttackWithWeapon(final Point2 targetTile, final WeaponData weaponData) {
        // An obstruction of 100 or more blocks the attack completely, even within range.
        return this.getCharacter().canAttack() &&
                getTileLocation().distanceTo(targetTile) <= weaponData.getAttackRange() &&
                getGame().getCombatHandler().determineObstruction(
                        getTileLocation(),
                        targetTile,
                        weaponData
                ) < 100;
    }

    /**
     * Check if this is the owner of the given creature
     *
     * @param creature a creature
     * @return true if this actor is the owner of the given other actor
     */
    public boolean isOwnerOf(final CreatureSprite<?> creature) {
        // The owner id is compared as a string. A creature without an owner id is never owned.
        return this.getCharacter().getId().toString().equals(creature.getOwnerId());
    }

    @Override
    public boolean isMobile() {
        return true;
    }

    @Override
    public boolean canSeeThrough() {
        return true;
    }

    @Override
    public boolean canMoveThrough() {
        return false;
    }

    /**
     * Call to move the camera to the location of this sprite
     */
    public void moveAndZoomCamera() {
    }

    @Override
    public int getCoverDefenseBonus() {
        // cover bonus grows with the body size of the creature
        return (int) (getCharacter().getBodySize().sizeFactor * 40);
    }

    /**
     * Is the given creature next to us AND do we use a ranged weapon?
     *
     * @param creature a creature
     * @return true if the creature is next to us and we use a ranged weapon
     */
    public boolean usesRangedWeaponAndIsNextTo(final CreatureSprite<?> creature) {
        return CombatHandler.isNextTo(this, creature) && getCharacter().getWeaponData().isRangedWeapon();
    }

    /**
     * Add the given action at the end of the queue.
     *
     * @param queuedAction action to queue
     */
    public void addQueuedAction(final AiAction queuedAction) {
        queuedActions.add(queuedAction);
    }

    /**
     * Set the current character
     * @param character character to set
     */
    public void setCharacter(final C character) {
        this.character = character;
        // The back-link ties the character to this sprite. A null character throws
        // NullPointerException here.
        character.setSprite(this);
    }
    /**
     * Get the character of this sprite
     *
     * @return character
     */
    public C getCharacter() {
        return this.character;
    }

    public String getNameForGameLog() {
        return character.getL10NName();
    }

    /**
     * Is the distance to another creature within the melee range of that creature?
     *
     * @param otherCreature other creature
     * @return true if we are within the melee range of the other creature
     */
    public boolean isInMeleeRangeOf(final CreatureSprite<?> otherCreature) {
        // melee weapons define their own range, otherwise the adjacent tiles count
        final float effectiveRange = otherCreature.getCharacter().getWeaponData().isMeleeWeapon() ? otherCreature.getCharacter().getWeaponData().getRange() : 1.5f;

        // The default of 1.5 includes diagonal neighbours, which are about 1.41 tiles away, but
        // nothing two tiles off.
        return getTileLocation().distanceTo(otherCreature.getTileLocation()) <= effectiveRange;
    }

    /**
     * Can this sprite see that sprite with the given weapon?
     *
     * @param otherSprite other sprite to reach
     * @param weaponData  data of the weapon used by the sprite
     * @return true if the target is within reach, false, otherwise
     */
    public boolean isInRangeOfWeapon(final GameSprite otherSprite, final WeaponData weaponData) {
        return weaponData != null && getTileLocation().distanceTo(otherSprite.getTileLocation()) <= weaponData.getAttackRange() && canSee(otherSprite);
    }

    /**
     * Determine if we use a weapon that has more effective range
     * @param otherCreature another creature
     * @return true if we have a longer range weapon and moving away from the other creature would get us out of its range
     */
    public boolean hasLongerRangedWeaponAndCanGetOutOfRangeOf(final CreatureSprite<?> otherCreature) {

        // All of these must hold together. Example: at distance 2 our weapon needs a range of at
        // least 3.5, and the other weapon a range below 3.
        return getCharacter().getIntelligence().ordinal() >= 2 &&
                // we are within reach of the other creature's weapon
                otherCreature.isInRangeOfWeapon(this, otherCreature.getCharacter().getWeaponData()) &&
                // we have a weapon with a higher range
                getCharacter().getWeaponData().getRange() >= getTileLocation().distanceTo(otherCreature.getTileLocation()) + 1.5 &&
                // and if we move away from the other creature, we can use that weapon
                getTileLocation().distanceTo(otherCreature.getTileLocation()) + 1.0 > otherCreature.getCharacter().getWeaponData().getRange() ?
                true :
                false;
    }

    /**
     * Check if this sprite attacked the given sprite with its last action
     *
     * @param attacker another sprite
     * @return true if the given sprite was attacked
     */
    public boolean isAttacking(final CreatureSprite<?> attacker) {
        if (getLastAction() instanceof AttackAction) {
            return attacker.equals(((AttackAction) getLastAction()).target
            );
        } else {
            return false;
        }
    }

    /**
     * determine the free fields around this creature
     *
     * @return set of free field tile locations
     */
    public Set<Point2> getFreeFieldsAround() {
        final DungeonCrawlTileMap map = getGame().getOrLoadMap();
        final Point2 ourTileLocation = getTileLocation();

        return Arrays.stream(Direction.values())
                .map(direction -> direction.offset.plus(ourTileLocation))
                .filter(map::isFreePosition)
                .collect(Collectors.toSet());
    }

    /**
     * Add the symbol for an effect to this sprite
     *
     * @param overlayImageId id of the resource image to use
     */
    private void addStatusOverlay(final String overlayImageId) {
        Objects.requireNonNull(overlayImageId, "Overlay image id must not be null");

        // At most one overlay per image id. Adding the same effect twice leaves a single tile.
        if (!this.statusOverlays.stream().anyMatch(tile -> overlayImageId.equals(tile.getLoadedImage().id))) {
            final LoadedImage image = (LoadedImage) this.getGame().getResourceManager().cachedBitmaps.get(overlayImageId);

            // A missing image only logs a warning. The effect then has no overlay, and nothing
            // else fails.
            if (image != null) {
                final AndroidTile tile = AndroidTile.createWith(image);

                tile.setParent(this);
                tile.setZ(0.2f);
                this.statusOverlays.add(tile);
            }
            else {
                Log.w(getClass().getSimpleName(), "Could not find image " + overlayImageId);
            }
        }
    }

    /**
     * Queued actions for this sprite
     *
     * @return list of queued actions
     */
    public List<AiAction> getQueuedActions() {
        // Returns a read-only snapshot. Later queue changes are not reflected in it, and it cannot
        // be used to modify the queue.
        return Collections.unmodifiableList(new ArrayList<>(queuedActions));
    }

    /**
     * Check if we have currently an action queued.
     *
     * @return true if we have an action in the action queue
     */
    public boolean hasQueuedAction() {
        return !queuedActions.isEmpty();
    }

    /**
     * Retrieves and immediately removes the first action of this sprite, or null if this sprite's queue is empty.
     *
     * @return queued action or null if none is queued
     */
    public AiAction pollQueuedAction() {
        return queuedActions.poll();
    }

    /**
     * Retrieves but does not remove the first action of this sprite.
     *
     * @return queued action or null if none is queued
     */
    public AiAction peekQueuedAction() {
        return queuedActions.peek();
    }

    /**
     * Returns the number of game rounds to pass between executions of actions of this sprite
     *
     * @return number of game rounds
     */
    public int getNumberOfRoundsPerAction() {
        // A SlowEffect doubles the pace: an action every 2 rounds instead of every round.
        return 1 + (this.getCharacter().hasEffectOfType(SlowEffect.class) ? 1 : 0);
    }

    /**
     * Check if we can execute a new action in the current round
     *
     * @return true if we can execute a new action in the current round
     */
    public boolean canExecuteNewAction() {
        return getGame().getGameRounds() >= nextActionRound;
    }

    /**
     * Make sure that the next action is not executed before the next game round
     */
    public void atEndOfGameRound() {
        final int nextRound = getGame().getGameRounds() + 1;

        // Max keeps a later round already set by executeNextAction. With a SlowEffect that round
        // is 2 ahead, and this call must not pull it back to 1.
        this.nextActionRound = Math.max(this.nextActionRound, nextRound);
    }

    /**
     * Check if we have an enemy that attacked us last round
     *
     * @return the attacker if we have one in our vicinity
     */
    public AiControllableSprite<?> findAnyAttackingEnemySprite() {
        // return hero if he is attacking us
        if (this instanceof MonsterSprite && getGame().getHeroSprite() != null && this.equals(getGame().getHeroSprite().getEnemyOfAttackLastRound())) {

            // The hero is checked first, and only when this sprite is a monster. Otherwise the
            // first active monster that attacked us wins.
            return getGame().getHeroSprite();
        } else {
            final List<MonsterSprite> activeMonsterSprites = getGame().getOrLoadMap().getActiveMonsterSprites();

            for (int i = 0; i < activeMonsterSprites.size(); i++) {
                final MonsterSprite sprite = activeMonsterSprites.get(i);

                if (this.equals(sprite.getEnemyOfAttackLastRound())) {
                    return sprite;
                }
            }
        }

        return null;
    }

    /**
     * Execute the given action
     *
     * @param action action to execute
     * @return executed action
     */
    public AiAction execute(final AiAction action) {
        Log.d(getClass().getSimpleName(), getCharacter().getId() + " is executing game action " + action + " in round " + getGame().getGameRounds());

        // actions lasting several steps stay at the front of the queue
        if (action.getRemainingSteps() > 1) {
            this.queuedActions.addFirst(action);
        }

        return action.execute();
    }

    /**
     * Execute the next action in the queue, if we can do so in the current game round
     *
     * @return true if we can execute further actions
     */
    public boolean executeNextAction() {
        boolean result = true;

        if (canExecuteNewAction()) {
            // The next-round gate below is set whether or not an action ran. A failed or missing
            // action still uses up this creature's turn.
            final AiAction nextAction = queuedActions.poll();
            final AiAction executedAction = nextAction != null ? execute(nextAction) : null;

            // A missing action, or an action whose execute returned null, discards the whole
            // remaining queue. No later action is tried.
            if (executedAction == null) {
                // stop as soon as no action was there or could be executed successfully
                clearQueuedActions();
                result = false;
            } else {
                // Newest first, capped at MAX_LAST_ACTIONS. getLastAction peeks index 0 and
                // getBeforeLastAction reads index 1, so the order must stay most-recent-first.
                lastActions.addFirst(executedAction);

                while (lastActions.size() > MAX_LAST_ACTIONS) {
                    lastActions.removeLast();
                }
            }

            // determine in which game round we want the next action
            this.nextActionRound = getGame().getGameRounds() + getNumberOfRoundsPerAction();
        }

        return result;
    }

    /**
     * Clear all queued actions in this sprite.
     */
    public void clearQueuedActions() {
        this.queuedActions.clear();
    }

    /**
     * Returns the last executed action or null if no action was executed so far
     *
     * @return last action or null if none was executed
     */
    public AiAction getLastAction() {
        return this.lastActions.peek();
    }

    /**
     * Returns the action executed before the last action or null if not at least two actions were executed so far
     *
     * @return the one before last action or null if none exists
     */
    public AiAction getBeforeLastAction() {
        return this.lastActions.size() >= 2 ? this.lastActions.get(1) : null;
    }

    /**
     * Get the creature this sprite attacked last round
     *
     * @return the creature we attacked last round or null if we did not attack last round
     */
    public CreatureSprite<?> getEnemyOfAttackLastRound() {
        final AiAction lastAction = getLastAction();

        if (lastAction instanceof AttackAction) {
            return ((AttackAction) lastAction).target;
        }

        return null;
    }

    /**
     * Was the given tile the destination of the move executed before the last action?
     *
     * @param tileLocation given tile location
     * @return true if the action before the last one was a move to the given tile
     */
    public boolean wasPreviousDestination(final Point2 tileLocation) {
        // False when fewer than two actions were executed, or when the one before last was not a
        // move.
        final Boolean result = Optional.ofNullable(getBeforeLastAction())
                .filter(action -> action instanceof MoveAction)
                .map(action -> (MoveAction) action)
                .map(moveAction -> moveAction.target.equals(tileLocation))
                .orElse(Boolean.FALSE);

        return result.booleanValue();
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    @Override
    public void setLocation(final Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    @Override
    public boolean isInViewport(final Rectangle viewport) {
        return LocationUtils.isInViewport(this, viewport);
    }

    @Override
    public void moveBy(final float x, final float y) {
        // A zero move neither moves the sprite nor touches the camera.
        if (x != 0 || y != 0) {
            super.moveBy(x, y);

            this.moveAndZoomCamera();
        }
    }

    /**
     * Paint the monster sprite.
     * We paint the status overlays on top of it.
     *
     * @param g graphics context to use for painting
     * @param x x-position to draw the sprite at
     * @param y y-position to draw the sprite at
     */
    @Override
    public void paint(final PaintCanvas g, final int x, final int y) {
        super.paint(g, x, y);

        if (!getStatusOverlays().isEmpty()) {
            paintStatusOverlays(g);
        }
    }

    /**
     * Paint the status overlays next to the creature
     *
     * @param g graphics context to use for painting
     */
    synchronized private void paintStatusOverlays(final PaintCanvas g) {
        final int numOverlays = statusOverlays.size();

        if (numOverlays == 0) {
            return;
        }

        // Up to 3 overlays sit in one row. From 4 on, the columns are round(n / 2). For example, 5
        // overlays give 3 columns, laid out as rows of 3 and 2.
        float scale = numOverlays <= 2 ? 0.75f : 0.6f;
        final int numRows = Math.round((float) numOverlays / (numOverlays < 4 ? 1 : 2));
        int currentRow = 1;
        int currentColumn = 1;

        // paint the effects
        for (int i = 0; i < numOverlays; i++) {
            try {
                final AndroidTile overlay = statusOverlays.get(i);
                final int mw = overlay.getWidth();
                final int mh = overlay.getHeight();
                // Each row is centred horizontally on the sprite. Row 1 sits at the bottom edge,
                // and further rows stack upward.
                final float atX = mw * scale * (currentColumn - 1) + (getWidth() - mw * numRows * scale) / 2.0f;
                final float atY = getHeight() * 1.0f - mh * scale * currentRow;

                overlay.setScale(scale);

                // paint the overlay on top of the sprite
                paint(g, overlay.getLoadedImage().bitmap, overlay.calculateAndSetPaintMatrix((int) atX, (int) atY, MatrixOperation.NO_ROTATE));

                // next column/row
                currentColumn++;
                if (currentColumn > numRows) {
                    currentRow++;
                    currentColumn = 1;
                }

            } catch (final IndexOutOfBoundsException | NullPointerException e) {
                // no images to paint for the effect
            }
        }
    }

    /**
     * Update the status overlays to visualize the current character's status
     * unrelated to equipment.
     */
    public synchronized void updateStatusOverlaysFromEffectsAndDamage() {
        final Set<String> activeSymbols = new HashSet<>();

        for (Effect effect : this.getCharacter().getActiveEffects()) {
            String overlayImageId = effect.getOverlayImageId();
            if (overlayImageId != null) {
                addStatusOverlay(overlayImageId);
                activeSymbols.add(overlayImageId);
            }
        }

        if (this.getCharacter().getDamageTaken().getBleeding() > 0) {
            String overlayImageId = WeaponData.CriticalDamageType.BLEEDING.getOverlayImageId();
            addStatusOverlay(overlayImageId);
            activeSymbols.add(overlayImageId);
        }
        if (this.getCharacter().getDamageTaken().getPoison() > 0) {
            String overlayImageId = WeaponData.CriticalDamageType.POISON.getOverlayImageId();
            addStatusOverlay(overlayImageId);
            activeSymbols.add(overlayImageId);
        }
        if (this.getCharacter().isStunned()) {
            String overlayImageId = WeaponData.CriticalDamageType.STUN.getOverlayImageId();
            addStatusOverlay(overlayImageId);
            activeSymbols.add(overlayImageId);
        }

        // remove all status overlays that are not active
        for (int i = this.statusOverlays.size() - 1; i >= 0; i--) {
            if (!activeSymbols.contains(this.statusOverlays.get(i).getLoadedImage().id.toString())) {
                this.statusOverlays.remove(i);
            }
        }
    }

    /**
     * Get all status overlays
     *
     * @return status overlays
     */
    public List<AndroidTile> getStatusOverlays() {
        return this.statusOverlays;
    }

    /**
     * Get all movement images for this creature
     *
     * @return list with movement images
     */
    public List<LoadedImage> getMovementImages() {
        return movementImages;
    }

    /**
     * Get the last executed actions of this sprite.
     * The action at position 0 is the last action executed (most recent).
     *
     * @return list of last actions
     */
    private LinkedList<AiAction> getLastActions() {
        return this.lastActions;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        // The read order must mirror serializeTo exactly: superclass data, version, character
        // class name and data, movement image ids, next action round, then the optional on-sight
        // message. Changing one side without the other corrupts every later field.
        super.deserializeFrom(in);

        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());

        // first read character, then we can populate the images for the sprite
        this.character = (C) AppUtils.instantiateClass(in.readUTF());
        this.character.deserializeFrom(in);
        // Game and sprite back-links are not part of the stream and must be restored here, before
        // the character is used.
        this.character.setGame(getGame());
        this.character.setSprite(this);

        // Movement images exist only from version 2, the next action round from version 3 and the
        // on-sight message from version 4. For older saves, nextActionRound keeps whatever value
        // the field already holds.
        if (version >= 2) {
            this.movementImages.clear();

            for (int nImages = in.readInt(); nImages > 0; --nImages) {
                final Object id;

                try {
                    id = in.readObject();
                } catch (final ClassNotFoundException e) {
                    throw new IOException(e);
                }

                final Bitmap image = this.getGame().loadImageById(id);

                // A movement image that cannot be loaded aborts the whole load with an
                // IOException. It is not skipped.
                if (image == null) {
                    throw new IOException("Can't load image for id " + id);
                } else {
                    this.movementImages.add(LoadedImage.create(id, image));
                }
            }
        }

        if (version >= 3) {
            this.nextActionRound = in.readInt();
        }

        // Reset first, so that saves older than version 4, or saves whose flag is false, end up
        // with no message rather than a leftover one.
        this.onSightMessage = null;

        if (version >= 4 && in.readBoolean()) {
            this.onSightMessage = new GameMessage();
            this.onSightMessage.deserializeFrom(in);
        }
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);

        AppUtils.writeClassName(out, this.character);
        this.character.serializeTo(out);

        // The count is written before the ids because deserializeFrom reads the count first and
        // loops on it.
        out.writeInt(this.getMovementImages().size());

        for (LoadedImage image : getMovementImages()) {
            out.writeObject(image.id);
        }

        out.writeInt(nextActionRound);

        out.writeBoolean(onSightMessage != null);
        if (onSightMessage != null) {
            onSightMessage.serializeTo(out);
        }
    }

    /**
     * Set the message to show when the creature is seen by the hero
     *
     * @param onSightMessage message to show or null for none
     */
    public void setOnSightMessage(final GameMessage onSightMessage) {
        this.onSightMessage = onSightMessage;
    }

    /**
     * Get the message to show when the creature is seen by the hero
     *
     * @return message or null if none is defined
     */
    public GameMessage getOnSightMessage() {
        return onSightMessage;
    }

    @Override
    public void setTransparency(final float transparency) {
        super.setTransparency(transparency);

        // The message is shown once, as soon as transparency drops to 0.5 or below, and is then
        // cleared.
        if (transparency <= 0.5f && getOnSightMessage() != null) {
            getGame().showGameMessage(getOnSightMessage());
            this.onSightMessage = null;
        }
    }

    /**
     * Does this creature have an owner?
     *
     * @return true if the owner id is not null
     */
    public boolean hasOwner() {
        return getOwnerId() != null;
    }

    /**
     * Get the id of the owner of this creature.
     *
     * @return id or null if this creatures has no owner.
     */
    public String getOwnerId() {
        return (String) getAttribute(BELONGS_TO);
    }

    /**
     * Set the id of the owner of this creature.
     *
     * @param ownerId id of owner to set or null to indicate that the creature belongs to nobody
     */
    public void setOwnerId(final String ownerId) {
        // Null removes the attribute, so hasOwner() returns false again.
        if (ownerId == null) {
            removeAttribute(BELONGS_TO);
        } else {
            addAttribute(BELONGS_TO, ownerId);
        }
    }

    /**
     * Show an animation for a change of the remaining number of hp's.
     * The change is either shown as damage or healing effect.
     *
     * @param damage a change of hp, either negative, then damage is shown, or positive
     */
    public void showDamageChangeAnimationFor(final Damage damage) {
        if (!damage.isEmpty()) {
            final EffectFactory effectFactory = EffectFactory.getInstance(getGame());

            Collections.singleton(damage).stream().forEach(new HeroActionConsumer(4, effectFactory, this));
        }
    }

    /**
     * Show an animation for a change of the mana.
     * The change is either shown as positive or negative number.
     *
     * @param manaChange a change of mana
     */
    public void showManaChangeAnimationFor(final ManaChange manaChange) {
        if (!manaChange.isEmpty()) {
            final EffectFactory effectFactory = EffectFactory.getInstance(getGame());

            Collections.singleton(manaChange).stream().forEach(new HeroActionConsumer(4, effectFactory, this));
        }
    }

    /**
     * Play an animation for the death of this sprite and manage the object's destruction
     */
    public void showDeathAnimation() {
        final EffectFactory effectFactory = EffectFactory.getInstance(getGame());
        SoundEffect sound = SoundEffect.OPPONENT_FALLS;

        // use specific death sound if specified for monster
        if (this instanceof MonsterSprite) {
            // A monster's own death sound replaces the default. A null death sound keeps the
            // default.
            final MonsterData monsterData = ((MonsterSprite) this).getCharacter().getMonsterData();

            if (monsterData.getDeathSound() != null) {
                sound = monsterData.getDeathSound();
            }
        }

        {
            // Sound and fade-out start only after every current animation has ended. The fade
            // lasts 1000 ms, scaled by the duration multiplier.
            final long delay = determineEndOfLastAnimation();
            final Point2 tileLocation = getTileLocation();
            final DungeonCrawlGame game = effectFactory.game;

            addAnimation(EffectFactory.createSoundAnimation(sound, game.calculateVolumePercentForTileLocation(tileLocation), 1).withStartDelay(delay));
            addAnimation(FadeOutAnimation.create().withStartDelay(delay).withDuration(1000 * game.getDurationMult1024() / 1024).withPostFinishAction(new DispatchRunnable(12, effectFactory, this)));
        }
    }
}
