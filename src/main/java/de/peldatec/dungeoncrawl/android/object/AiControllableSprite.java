package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.dungeoncrawl.android.core.CombatHandler;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.AiControllableCharacter;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;

import app.common.util.Point2;
import app.common.util.Rectangle;
import app.spell.AiAction;

import location.LocationUtils;

import image.LoadedImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Creature sprites which can be controlled by the AI.
 */
public abstract class AiControllableSprite<C extends AiControllableCharacter> extends CreatureSprite<C> {

    /**
     * Determines the enemy sprite this sprite should deal with
     *
     * @return enemy sprite
     */
    public abstract CreatureSprite<?> determineEnemySprite();

    /**
     * Determines the combat action this sprite should execute against a target
     *
     * @param target target sprite we want to attack
     * @param aiMode AI mode during the battle
     * @return combat action
     */
    public abstract AiAction determineCombatActionAgainst(final CreatureSprite<?> target, AiMode aiMode);

    /**
     * Is the given sprite an enemy of this sprite?
     *
     * @param sprite sprite to check
     * @return true if it is an enemy, else false
     */
    public boolean isEnemyOf(final GameSprite sprite) {
        final boolean result;

        // Non-creature sprites are never enemies, and a PASSIVE sprite treats nothing as an enemy.
        if (sprite instanceof CreatureSprite && this.getCharacter().getAiType() != MonsterData.AiType.PASSIVE) {
            final C playerCharacter = this.getCharacter();
            final GameCharacter otherCharacter = ((CreatureSprite<?>) sprite).getCharacter();

            // Creatures are enemies only when their AI types differ and neither is PASSIVE, so two
            // creatures sharing an AI type never fight each other.
            result = otherCharacter.getAiType() != playerCharacter.getAiType() &&
                    otherCharacter.getAiType() != MonsterData.AiType.PASSIVE;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Is the given sprite a friend of this sprite?
     *
     * @param sprite sprite to check
     * @return true if it is a friend, else false
     */
    public boolean isFriendOf(final GameSprite sprite) {
        final boolean result;

        if (sprite instanceof CreatureSprite && this.getCharacter().getAiType() != MonsterData.AiType.PASSIVE) {
            final C playerCharacter = this.getCharacter();
            final GameCharacter otherCharacter = ((CreatureSprite<?>) sprite).getCharacter();

            // This sprite is not PASSIVE here, so a matching AI type also rules out a PASSIVE
            // friend; a sprite passed to its own method counts as its own friend.
            result = otherCharacter.getAiType() == playerCharacter.getAiType();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Determines a list of enemies which this sprite currently can detect and are currently seen, heard or clearly visible.
     *
     * @param type           AI type of enemies to search for
     * @param visibilityMode visibility level
     * @return list of enemies, may be empty; enemies outside melee range are ordered by cover (less covered first),
     * then enemies are ordered by distance (closest first) and finally by damage taken (most wounded first)
     */
    public List<AiControllableSprite<?>> determineDetectedEnemySpritesOrderedByDistanceAndCover(final MonsterData.AiType type, final VisibilityState visibilityMode) {
        final Point2 myPosition = this.getTileLocation();
        final CombatHandler combatHandler = this.getGame().getCombatHandler();
        final Collection<? extends AiControllableSprite<?>> creatures = this.getGame().getOrLoadMap().determineCreatureSpritesWithAiType(type);

        List<AiControllableSprite<?>> result = Collections.emptyList();

        // list all creatures potential enemies which are seen or heard
        for (final AiControllableSprite<?> creature : creatures) {
            // Seeing always counts and the target must be alive. Visibility above 0.5 counts only
            // in SEEN_OR_HEARD_OR_VISIBILITY mode. Hearing counts in every mode except SEEN, and
            // only if a path exists; the path search runs last, so it only runs when the creature
            // can be heard.
            if (creature.getCharacter().isAlive() && (
                    this.canSee(creature) ||
                            visibilityMode == VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY && creature.getVisibility() > 0.5f ||
                            visibilityMode != VisibilityState.SEEN && this.canHear(creature) && this.getGame().getMovementHandler().findPath(this, creature) != null
            )) {
                // An identity check against the shared empty list, so the list is allocated only
                // once the first creature is found. With no detections the immutable empty list is
                // returned, and callers must not add to it.
                if (result == Collections.EMPTY_LIST) {
                    // if we have at least one enemy we need a list to possible store more enemies
                    result = new ArrayList<>();
                }
                result.add(creature);
            }
        }

        // now sort them by cover, then by distance
        final WeaponData weaponData = this.getCharacter().getWeaponData();
        // Cover is compared only when both creatures are 2 or more tiles away. For example,
        // creatures at distances 3 and 5 with cover bonuses 10 and 0 sort the one at 5 first. If
        // only one creature is within 2 tiles, distance decides and that creature comes first. If
        // both are within 2 tiles, or the distances are equal, the one with more hits taken comes
        // first.
        Collections.sort(result, (c1, c2) -> {
            final double distanceOfA = c1.getTileLocation().distanceTo(myPosition),
                    distanceOfB = Math.sqrt(c2.getTileLocation().squaredDistanceTo(myPosition));

            // first compare by cover, if no enemy is in melee range
            if (distanceOfA >= 2d && distanceOfB >= 2d) {
                final int coverDefenseBonusToA = combatHandler.determineCoverDefenseBonus(myPosition, c1.getTileLocation(), weaponData);
                final int coverDefenseBonusToB = combatHandler.determineCoverDefenseBonus(myPosition, c2.getTileLocation(), weaponData);

                if (coverDefenseBonusToA != coverDefenseBonusToB) {
                    return Integer.compare(coverDefenseBonusToA, coverDefenseBonusToB);
                }
            }

            // then compare by distance, unless both enemies are in melee range
            if (distanceOfA != distanceOfB && !(distanceOfA < 2d && distanceOfB < 2d)) {
                return Double.compare(distanceOfA, distanceOfB);
            }

            // if distance or cover doesn't matter, prefer those which are severely wounded
            return -Integer.compare(c1.getCharacter().getDamageTaken().getHits(), c2.getCharacter().getDamageTaken().getHits());
        });

        return result;
    }

    /**
     * Determines whether this creature sprite is in the viewport area
     *
     * @return is in viewport?
     */
    @Override
    public boolean isInViewport(final Rectangle viewportArea) {
        return LocationUtils.isInViewport(this, viewportArea);
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    @Override
    public void setLocation(Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    /**
     * Load the images of the sprite again, e.g. after the size of the tiles changed.
     */
    public void refreshImage() {
        final LoadedImage image = getLoadedImage();

        if (image != null) {
            setImage(LoadedImage.create(image.id, getGame().loadImageById(image.id)));
        }
        getMovementImages().replaceAll(movementImage -> LoadedImage.create(movementImage.id, getGame().loadImageById(movementImage.id)));
    }

    @Override
    public C getCharacter() {
        // Unchecked cast: the stored character must be a C, or callers fail with a
        // ClassCastException.
        return (C) super.getCharacter();
    }
}
