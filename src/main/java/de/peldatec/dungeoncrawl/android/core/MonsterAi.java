package de.peldatec.dungeoncrawl.android.core;

import app.spell.AiAction;
import app.spell.BoltAction;
import app.spell.MoveAction;
import app.spell.MoveResult;
import app.spell.MultiAction;
import app.spell.PushBackAction;
import app.spell.RestAction;
import app.spell.SpellCastAction;
import app.spell.SwitchWeaponAction;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.effect.DistractionEffect;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.AiControllableCharacter;
import de.peldatec.dungeoncrawl.android.meta.BodySize;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.AiMode;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;
import app.common.util.Rectangle;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implementation of AI controlled monster actions
 */
public final class MonsterAi extends AiCombatPlanner {

    /**
     * constructor
     *
     * @param game reference to the game
     */
    public MonsterAi(DungeonCrawlGame game) {
        super(game);
    }

    /**
     * Determine the next action for a given monster
     *
     * @param monsterSprite monster sprite
     * @return action
     */
    public AiAction determineMonsterAction(final MonsterSprite monsterSprite) {
        // try to get the enemy if there is one
        final CreatureSprite enemySprite = monsterSprite.determineEnemySprite();
        final MonsterCharacter monsterCharacter = monsterSprite.getCharacter();
        final AiAction aiAction;

        // is the monster alive?
        if (monsterCharacter.isAlive()) {
            // a decoy just rests
            if (monsterCharacter.getType().contains("Decoy")) {
                aiAction = new RestAction(monsterSprite);
            // if there is no enemy the monster follows its owner
            } else if (null == enemySprite) {
                // follow the owner if present
                final String ownerId = monsterSprite.getOwnerId();

                // A null action means the monster does nothing this turn.
                aiAction = ownerId != null ? this.determineFollowOwnerAction(ownerId, monsterSprite) : null;
            // out of sight or earshot -> be prepared and calm down
            } else if (!monsterSprite.canSee(enemySprite) && !monsterSprite.canHear(enemySprite)) {
                // do we still have an queued action?
                if (monsterSprite.hasQueuedAction()) {
                    aiAction = monsterSprite.pollQueuedAction();
                // otherwise reload or wait
                } else if (monsterCharacter.canReload()) {
                    // Reloading is used only when no queued action remains.
                    aiAction = new MultiAction(3, monsterSprite);
                // all done, just wait
                } else {
                    // A deactivated monster stays idle until another monster that sees an enemy
                    // activates it again through the alert step below.
                    monsterSprite.getCharacter().calmDown();
                    monsterSprite.setActive(false);

                    aiAction = null;
                }
            } else {
                // determine the action against the enemy sprite
                aiAction = this.determineActionAgainst(monsterSprite, enemySprite, AiMode.SMART);
            }
        // if the monster is no longer alive there is nothing to do
        } else {
            aiAction = null;
        }

        return aiAction;
    }

    /**
     * Decide whether a monster tries to keep its distance to the enemy
     *
     * @param monsterCharacter monster character
     * @return true if the monster should keep its distance
     */
    public static boolean shouldKeepDistance(final MonsterCharacter monsterCharacter) {
        // The keep-distance chance falls by 1% per level from 80% and never drops below 30%. Level
        // 0 gives 0.8, level 20 gives 0.6, and any level of 50 or more gives the 0.3 floor. Each
        // call rolls again, so two calls in one decision can disagree.
        return Math.random() < Math.max(0.3, 0.8 - monsterCharacter.getLevel() * 0.01);
    }

    /**
     * Determine action against a specific enemy creature
     *
     * @param monsterSprite monster sprite ai is running for
     * @param enemySprite   the enemy against whom the action will be executed
     * @param aiMode        specifies the mode of play
     * @return action
     */
    public final AiAction determineActionAgainst(final MonsterSprite monsterSprite, final CreatureSprite enemySprite, final AiMode aiMode) {
        final MonsterCharacter monsterCharacter = monsterSprite.getCharacter();
        final DungeonCrawlGame game = this.game;
        final AiPathPlanner aiMovementHandler = game.getMovementHandler();

        // We saw the enemy
        if (monsterSprite.canSee(enemySprite)) {
            // hidden thieves will be spotted
            enemySprite.getCharacter().cancelStalking(monsterCharacter);
            // alert the monster
            monsterSprite.getCharacter().alert();
            // try to alert other monsters
            final DungeonCrawlTileMap map = game.getOrLoadMap();
            final Rectangle room = map.findRoomAt(monsterSprite.getTileLocation());
            // Outside a room the tile set is empty, so only monsters that can hear this one are
            // alerted.
            final Set<Point2> roomTiles = null != room ? new HashSet<>(room.points()) : Collections.emptySet();

            // When the monster stands in a room, it passes both filters itself. This only repeats
            // its own alert and keeps it active.
            map.getMonsterSprites().stream()
                    // either they are in the same room or they can hear the attacker
                    .filter(currentMonsterSprite -> roomTiles.contains(currentMonsterSprite.getTileLocation()) ||
                            currentMonsterSprite.canHear(monsterSprite)
                    )
                    // don't alert monsters of another AI type
                    .filter(currentMonsterSprite -> currentMonsterSprite.getCharacter().getAiType() == monsterSprite.getCharacter().getAiType())
                    // activate and alert them
                    .forEach(currentMonsterSprite -> {
                        currentMonsterSprite.setActive(true);
                        currentMonsterSprite.getCharacter().alert();
                    });

            // The monster is panicked and tries to run away from its enemy
            if (monsterCharacter.isPanicked()) {
                // some panicked monsters cannot move
                final AiAction aiAction;

                if (monsterCharacter.canMove()) {
                    // we need to move to a different tile
                    aiAction = aiMovementHandler.findSideStepAction(monsterSprite, enemySprite);
                } else {
                    aiAction = null;
                }

                return aiAction;
            // a stunned monster also tries to get away from its enemy
            } else if (monsterCharacter.isStunned()) {
                // some stunned monsters cannot move
                final AiAction aiAction;

                if (monsterCharacter.canMove()) {
                    // we need to move to a different tile
                    aiAction = aiMovementHandler.findSideStepAction(monsterSprite, enemySprite);
                } else {
                    aiAction = null;
                }

                return aiAction;
            // perform a normal attack action
            } else if (CombatHandler.canAttackWithWeapon(monsterSprite, enemySprite, monsterSprite.getCharacter().getWeaponData())) {
                // if we are in range of a ranged weapon and are right next to the enemy
                if (monsterSprite.usesRangedWeaponAndIsNextTo(enemySprite)) {
                    // a ranged attacker will try to keep distance if it is able to move
                    if (monsterCharacter.isRangedAttacker() && shouldKeepDistance(monsterCharacter) && monsterCharacter.canMove()) {
                        // move to a normal tile near the enemy
                        final MoveResult result = aiMovementHandler.findSideStepAction(monsterSprite, enemySprite);

                        if (null != result) {
                            return result;
                        // the monster cannot reach a tile near the enemy so it will switch to the melee weapon
                        } else if (monsterSprite.isInMeleeRangeOf(enemySprite) && monsterCharacter.canDrawMeleeWeapon()) {
                            return new SwitchWeaponAction(monsterSprite);
                        } else {
                            return this.chooseAction(monsterSprite, enemySprite);
                        }
                    // switch weapon if we still have a melee weapon
                    } else if (monsterCharacter.canDrawMeleeWeapon()) {
                        return new SwitchWeaponAction(monsterSprite);
                    } else {
                        return this.chooseAction(monsterSprite, enemySprite);
                    }
                // try to get out of range of the enemy's weapon
                } else if (monsterSprite.hasLongerRangedWeaponAndCanGetOutOfRangeOf(enemySprite)) {
                    // not all characters can move
                    if (shouldKeepDistance(monsterCharacter) && monsterCharacter.canMove()) {
                        // move to a normal tile near the enemy
                        final MoveResult result = aiMovementHandler.findSideStepAction(monsterSprite, enemySprite);

                        if (null != result) {
                            return result;
                        } else {
                            return this.chooseAction(monsterSprite, enemySprite);
                        }
                    } else {
                        return this.chooseAction(monsterSprite, enemySprite);
                    }
                // melee specialists switch to their melee weapon if they can approach the enemy
                } else if (monsterCharacter.isMeleeSpecialistWithRangedWeapon()) {
                    final AiAction aiAction;

                    // The approach action only tests whether the enemy is reachable and is then
                    // discarded. This turn is spent switching weapons.
                    if (null == game.getMovementHandler().findApproachAction(monsterSprite, enemySprite)) {
                        aiAction = this.chooseAction(monsterSprite, enemySprite);
                    // or we should move up and attack
                    } else {
                        // the monster should switch to its melee weapon
                        aiAction = new SwitchWeaponAction(monsterSprite);
                    }

                    return aiAction;
                // if the creature's Intelligence attribute is averaged or better
                // try to perform special actions depending on the current AI mode
                // AND there is a good chance that the monster behaves smart
                } else if (monsterSprite.getCharacter().getIntelligence().ordinal() >= 2 &&
                        aiMode == AiMode.SMART && monsterSprite.getCharacter().isMeleeAttacker() &&
                        CombatHandler.canAttackAdjacent(monsterSprite, enemySprite) && Math.random() <= .7) {
                    // check if we can push the enemy back
                    final Point2 monsterLocation = monsterSprite.getTileLocation();
                    final Point2 enemyLocation = enemySprite.getTileLocation();
                    final MovementType monsterMoveType = monsterSprite.getCharacter().getMovementType();
                    // The second location is one step beyond the enemy in the push direction:
                    // enemy + (enemy - monster). For example, a monster at (3,4) and an enemy at
                    // (4,4) give (5,4). A diagonal neighbour at (4,5) gives (5,6).
                    final Point2 enemySecondLocation = (enemySprite.getTileLocation().subtract(monsterSprite.getTileLocation())).plus(enemySprite.getTileLocation());
                    final MovementType enemyMoveType = enemySprite.getCharacter().getMovementType();
                    final GameCharacter attacker = monsterSprite.getCharacter();
                    final GameCharacter attackee = enemySprite.getCharacter();
                    final BodySize attackerBodySize = attacker.getBodySize();
                    final BodySize attackeeBodySize = attackee.getBodySize();

                    // we can only push back attackees with a smaller body size
                    if (attackerBodySize.ordinal() > attackeeBodySize.ordinal() &&
                            // we need to be able to attack
                            attacker.canAttack() &&
                            // the attackee needs to be alive
                            attackee.isAlive() &&
                            // the attacker must be able to move to the attackee
                            MoveAction.canMove(monsterSprite.getTileLocation(), enemyLocation, monsterMoveType, monsterSprite.getGame().getOrLoadMap()) &&
                            // the attackee must be able to move to the second attackee position
                            MoveAction.canMove(enemySprite.getTileLocation(), enemySecondLocation, enemyMoveType, enemySprite.getGame().getOrLoadMap())) {
                        // would the push back give other monsters access to the enemy?
                        final DungeonCrawlTileMap currentMap = monsterSprite.getGame().getMap();
                        final boolean canPushBack;

                        // pushing back along a corridor gains nothing
                        if (currentMap != null && currentMap.isInCorridor(enemyLocation) && currentMap.isInCorridor(enemySecondLocation)) {
                            canPushBack = false;
                        } else {
                            // find allied sprites close to us
                            final Set<MonsterSprite> alliedSprites = findNearbyAllies(enemySprite, monsterSprite);
                            final AiPathPlanner movementHandler = game.getMovementHandler();

                            // Pushing back pays off only if some nearby ally is blocked now and
                            // would reach the enemy once the monster's current tile is free.
                            canPushBack = alliedSprites.stream()
                                    // allies which could reach the enemy if our tile was free
                                    .filter(currentMonsterSprite -> movementHandler.determineAction(currentMonsterSprite, enemyLocation, 2, Collections.singleton(monsterLocation), Collections.emptySet()) != null)
                                    // and which currently cannot reach the enemy
                                    .anyMatch(currentMonsterSprite -> movementHandler.determineMoveAction(currentMonsterSprite, enemyLocation, 2) == null);
                        }

                        if (canPushBack) {
                            return new PushBackAction(monsterSprite, enemySprite);
                        }
                    }
                }

                // Smart monsters will make way for allies blocked by them
                if (monsterSprite.getCharacter().getIntelligence().ordinal() >= 2 &&
                        aiMode == AiMode.SMART && monsterSprite.getCharacter().isMeleeAttacker() &&
                        CombatHandler.canAttackAdjacent(monsterSprite, enemySprite) && isBlockingOthersFromEnemy(enemySprite, monsterSprite)) {
                    // determine the next free tile around the enemy, if any
                    final Point2 freeTile = this.findAdjacentFreeTile(enemySprite, monsterSprite);

                    // and if we can move there we will do so
                    if (null != freeTile && !monsterSprite.wasPreviousDestination(freeTile)) {
                        final MovementType oldMoveType = monsterSprite.getCharacter().getMovementType();

                        return new MoveAction(monsterSprite, freeTile, oldMoveType);
                    } else {
                        return this.chooseAction(monsterSprite, enemySprite);
                    }
                // Ranged attackers will try to move out of the way of allied attackers
                } else if (monsterSprite.getCharacter().getIntelligence().ordinal() >= 2 &&
                        aiMode == AiMode.SMART && monsterSprite.getCharacter().isRangedAttacker()) {
                    // if we are blocking allied attackers from the enemy
                    if (isBlockingOthersFromEnemy(enemySprite, monsterSprite)) {
                        final DungeonCrawlTileMap tileMap = game.getOrLoadMap();
                        final Point2 enemyTile = enemySprite.getTileLocation();
                        final Point2 monsterTile = monsterSprite.getTileLocation();
                        final double monsterDistanceToEnemy = monsterSprite.getTileLocation().squaredDistanceTo(enemyTile);
                        // find allied sprites close to us
                        final Set<MonsterSprite> alliedSprites = findNearbyAllies(enemySprite, monsterSprite);
                        // find one of the ally sprites which is nearest to us
                        final Point2 nearestAllyTile = alliedSprites.stream()
                                .min(Comparator.comparingDouble(currentMonsterSprite -> currentMonsterSprite.getTileLocation().squaredDistanceTo(monsterTile)))
                                .map(MonsterSprite::getTileLocation)
                                .orElse(enemyTile);

                        // we try to find a neighbouring tile which is free, which moves us further away from the enemy
                        // and which keeps us as far as possible from the closest allied sprite
                        final Point2 tile = tileMap.getShuffledFieldsAround(monsterSprite.getTileLocation()).stream()
                                // the tile should bring us further away from the enemy than our old tile
                                .filter(currentTile -> currentTile.squaredDistanceTo(enemyTile) > monsterDistanceToEnemy)
                                // the tile may be used as a destination for movement
                                .filter(tileMap::isMoveablePosition)
                                // we must be able to move to the tile
                                .filter(currentTile -> MoveAction.canMove(monsterTile, currentTile, monsterSprite.getCharacter().getMovementType(), tileMap))
                                // the movement should bring us away from the closest allied sprite
                                .max(Comparator.comparingDouble(currentTile -> currentTile.squaredDistanceTo(nearestAllyTile)))
                                // use null as a flag
                                .orElse(null);

                        // if there is such a tile and it wasn't our previous destination we will try to move there
                        if (null != tile && !monsterSprite.wasPreviousDestination(tile)) {
                            final MovementType oldMoveType = monsterSprite.getCharacter().getMovementType();

                            return new MoveAction(monsterSprite, tile, oldMoveType);
                        } else {
                            return this.chooseAction(monsterSprite, enemySprite);
                        }
                    }
                }

                return this.chooseAction(monsterSprite, enemySprite);
            } else {
                // missile specialists switch to their melee weapon if they can attack with it
                if (monsterCharacter.isMissileSpecialistWithMeleeWeapon()) {
                    final WeaponData secondaryWeaponData = monsterCharacter.getSecondaryWeaponData();

                    // A missile specialist with a melee weapon must have secondary weapon data.
                    // Otherwise this throws a NullPointerException.
                    Objects.requireNonNull(secondaryWeaponData);
                    if (CombatHandler.canAttackWithWeapon(monsterSprite, enemySprite, secondaryWeaponData)) {
                        return new SwitchWeaponAction(monsterSprite);
                    }
                }

                // try to cast a spell at the enemy
                if (!monsterCharacter.getSpells().isEmpty()) {
                    // Spells are tried until one yields a viable action. Only the five names below
                    // can produce an action, and every other spell is skipped.
                    final AiAction aiAction = monsterSprite.getCharacter().getSpells().stream()
                            .map(this.determineCastSpellAction(enemySprite, monsterSprite))
                            .filter(Objects::nonNull)
                            .findAny()
                            .orElse(null);

                    // cast a spell at the enemy if we find a viable one
                    if (null != aiAction) {
                        return aiAction;
                    }
                }

                return this.determineRangedAction(enemySprite, monsterSprite);
            }
        // the monster cannot see the enemy
        } else {
            // this action may bring us in a better position to see the enemy
            final AiAction aiAction = this.determineRangedAction(enemySprite, monsterSprite);

            // with a chance of 15% we will call off this chase
            if (aiAction == null && Math.random() < 0.15) {
                monsterSprite.getCharacter().calmDown();
                monsterSprite.setActive(false);
            }

            // if the monster found no action it will try to follow its owner if it has one
            return null != aiAction ? aiAction : monsterSprite.getOwnerId() != null ? this.determineFollowOwnerAction(monsterSprite.getOwnerId(), monsterSprite) : null;
        }
    }

    /**
     * Create a function which determines a spell cast action against an enemy
     *
     * @param enemySprite   target sprite we want to cast a spell at
     * @param monsterSprite monster sprite who casts the spell
     * @return function returning a viable spell cast action or {@code null}
     */
    private Function<Spell, AiAction> determineCastSpellAction(final CreatureSprite enemySprite, final MonsterSprite monsterSprite) {
        return spell -> {
            final AiAction aiAction;

            // don't stun an enemy which is already stunned
            if ("Stunning".equals(spell.getName())) {
                final SpellCastAction spellAction = SpellCastAction.create(monsterSprite, spell, enemySprite);

                // The state check comes first, so the cast's viability is only tested when the
                // spell would have an effect.
                if (!enemySprite.getCharacter().isStunned() && spellAction.isPossible()) {
                    aiAction = spellAction;
                } else {
                    aiAction = null;
                }
            } else if ("Wounds".equals(spell.getName())) {
                final SpellCastAction spellAction = SpellCastAction.create(monsterSprite, spell, enemySprite);

                if (spellAction.isPossible()) {
                    aiAction = spellAction;
                } else {
                    aiAction = null;
                }
            // cast Distraction only if the enemy isn't distracted already
            } else if ("Distraction".equals(spell.getName())) {
                final SpellCastAction spellAction = SpellCastAction.create(monsterSprite, spell, enemySprite);

                if (!enemySprite.getCharacter().hasEffectOfType(DistractionEffect.class) && spellAction.isPossible()) {
                    aiAction = spellAction;
                } else {
                    aiAction = null;
                }
            } else if ("Pain".equals(spell.getName())) {
                final SpellCastAction spellAction = SpellCastAction.create(monsterSprite, spell, enemySprite);

                if (spellAction.isPossible()) {
                    aiAction = spellAction;
                } else {
                    aiAction = null;
                }
            } else if ("Calm".equals(spell.getName())) {
                final SpellCastAction spellAction = SpellCastAction.create(monsterSprite, spell, enemySprite);

                if (!enemySprite.getCharacter().isCalmed() && spellAction.isPossible()) {
                    aiAction = spellAction;
                } else {
                    aiAction = null;
                }
            } else {
                aiAction = null;
            }

            return aiAction;
        };
    }

    /**
     * Determine a range weapon action
     *
     * @param enemySprite   sprite of a creature to attack
     * @param monsterSprite attacking monster
     * @return range weapon attack action
     */
    public final AiAction determineRangedAction(final CreatureSprite enemySprite, final MonsterSprite monsterSprite) {
        // depending on the weapons of the monster we will try either the ranged or the melee weapon first
        final double rangeToTryFirst = Math.random();
        final double difficultyDifferenceFactor = .8;
        final MonsterCharacter monsterCharacter = monsterSprite.getCharacter();
        // probability to try the ranged attack first
        final double rangedProbability;

        // A secondary bolt weapon takes precedence over the other two cases, whatever the primary
        // weapon is.
        if (monsterCharacter.hasSecondaryBoltWeapon()) {
            // missile weapons have the secondary attack bonus
            final Integer attackBonusOfRangedWeapon = monsterCharacter.getSecondaryAttackBonus();

            // try the range weapon with a probability based on the ratio
            rangedProbability = attackBonusOfRangedWeapon * difficultyDifferenceFactor / monsterCharacter.getAttackBonus();
        } else if (!monsterCharacter.getWeaponData().isRangedWeapon()) {
            // with a ranged secondary weapon the ranged attack is rarely tried first
            if (monsterCharacter.getSecondaryWeaponData() != null && monsterCharacter.getSecondaryWeaponData().isRangedWeapon()) {
                // A melee monster that also carries a ranged secondary weapon tries the ranged
                // attack first on only 10% of turns.
                rangedProbability = .1;
            // without a ranged weapon the melee attack is always tried first
            } else {
                rangedProbability = 0;
            }
        } else {
            final Integer secondaryAttackBonus = monsterCharacter.getSecondaryAttackBonus();

            // no secondary weapon => mostly use the ranged weapon
            if (secondaryAttackBonus == null) {
                rangedProbability = .9;
            // try the range weapon with a probability based on the ratio
            } else {
                // Here the ratio is inverted because the primary weapon is the ranged one. A
                // primary bonus of 6 against a secondary bonus of 4 gives 1.2, so the ranged
                // attack is always tried first.
                rangedProbability = difficultyDifferenceFactor * monsterCharacter.getAttackBonus() / secondaryAttackBonus;
            }
        }

        // try ranged attack?
        if (rangeToTryFirst < rangedProbability) {
            final AiAction aiAction = this.chooseAction(monsterSprite, enemySprite);

            // if a range weapon attack is not possible try to get an approach action
            return null != aiAction ? aiAction : this.game.getMovementHandler().findApproachAction(monsterSprite, enemySprite);
        // try a melee attack first
        } else {
            // we will attack with our melee weapon
            final AiAction aiAction = this.game.getMovementHandler().findApproachAction(monsterSprite, enemySprite);

            // The melee branch falls through the alternatives in order: approach, then bolt with
            // the secondary weapon, then draw the missile weapon, then retreat to keep range.
            if (null != aiAction) {
                return aiAction;
            // we have a secondary bolt weapon and the enemy is in its range => bolt at the enemy
            } else if (monsterSprite.getCharacter().hasSecondaryBoltWeapon() && monsterSprite.isInRangeOfWeapon(enemySprite, monsterSprite.getCharacter().getSecondaryWeaponData())) {
                return new BoltAction(monsterSprite, enemySprite);
            // we are not in melee range and we have a ranged weapon
            } else if (!monsterSprite.isInMeleeRangeOf(enemySprite) && monsterSprite.getCharacter().canDrawMissileWeapon()) {
                return new SwitchWeaponAction(monsterSprite);
            // one of our weapons has a range of at least two => try to get out of melee range
            } else if (monsterSprite.getCharacter().getWeaponData().getRange() >= 2 || (monsterSprite.getCharacter().getSecondaryWeaponData() != null && monsterSprite.getCharacter().getSecondaryWeaponData().getRange() >= 2)) {
                final AiControllableCharacter controllableCharacter = monsterSprite.getCharacter();

                // see if we can determine a action and return it
                return controllableCharacter.canMove() ? this.determineTileOutOfMeleeRange(monsterSprite, enemySprite, Math.max(controllableCharacter.getWeaponData().getRange(), controllableCharacter.getSecondaryWeaponData() != null ? controllableCharacter.getSecondaryWeaponData().getRange() : 0)) : null;
            } else {
                return null;
            }
        }
    }

    /**
     * Try to determine a tile out of melee range of a creature
     *
     * @param monsterSprite   monster whose action is to be executed
     * @param creatureSprite  attacker
     * @param minimumDistance the distance from the attacker the monster needs to keep
     * @return move action away from attacker if possible, otherwise {@code null}
     */
    private AiAction determineTileOutOfMeleeRange(final MonsterSprite monsterSprite, final CreatureSprite creatureSprite, final float minimumDistance) {
        final AiPathPlanner movementHandler = this.game.getMovementHandler();
        final double distance = minimumDistance;
        final Point2 monsterTile = monsterSprite.getTileLocation();
        final Point2 creatureTile = creatureSprite.getTileLocation();
        final Set<Point2> candidateTiles = new HashSet<>();

        // collect all tiles within a radius of six tiles around the monster
        for (int y = monsterTile.y - 6; y <= monsterTile.y + 6; y++) {
            for (int x = monsterTile.x - 6; x <= monsterTile.x + 6; x++) {
                final Point2 tile = Point2.of(x, y);

                // Keeps only tiles inside a circle of radius 6. That is 113 of the 169 tiles in
                // the 13x13 square. Tiles off the map are removed later by the walkability filter.
                if (tile.squaredDistanceTo(monsterTile) <= 36) {
                    candidateTiles.add(tile);
                }
            }
        }

        final DungeonCrawlTileMap map = movementHandler.game.getOrLoadMap();

        // move to the closest suitable tile which keeps the distance to the attacker
        return candidateTiles.stream()
                .filter(tile -> tile.squaredDistanceTo(creatureTile) >= distance * distance)
                .filter(map::isMoveablePosition)
                .filter(tile -> monsterSprite.canSeeFrom(tile, creatureTile))
                .min(Comparator.comparingDouble(tile -> tile.squaredDistanceTo(monsterTile)))
                .map(tile -> new MoveAction(monsterSprite, tile, monsterSprite.getCharacter().getMovementType()))
                .orElse(null);
    }

    /**
     * Determine an action to follow the owner of a monster
     *
     * @param ownerId       id of the owner's character
     * @param monsterSprite monster following its owner
     * @return approach action, {@code null} if the owner wasn't found or is close by
     */
    public final AiAction determineFollowOwnerAction(final String ownerId, final MonsterSprite monsterSprite) {
        final DungeonCrawlGame game = this.game;
        final AiPathPlanner movementHandler = game.getMovementHandler();
        // search the owner among the hero and the monsters on the map
        final AiControllableSprite ownerSprite = Stream.<AiControllableSprite>concat(Stream.of(game.getHeroSprite()), game.getOrLoadMap().getMonsterSprites().stream())
                .filter(sprite -> ownerId.equals(sprite.getCharacter().getId().toString()))
                .findFirst()
                .orElse(null);

        // follow the owner only if we are not already close to it
        if (ownerSprite != null && ownerSprite.getTileLocation().distanceTo(monsterSprite.getTileLocation()) >= 2.0) {
            return movementHandler.findApproachAction(monsterSprite, ownerSprite);
        }

        return null;
    }

    /**
     * Find other monster sprites close to a monster which cannot attack the enemy
     *
     * @param enemySprite   enemy
     * @param monsterSprite monster whose surroundings are checked
     * @return set of monster sprites, never {@code null}
     */
    public final Set<MonsterSprite> findNearbyAllies(final CreatureSprite enemySprite, final MonsterSprite monsterSprite) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final Point2 monsterTile = monsterSprite.getTileLocation();

        return map.getMonsterSprites().stream()
            // don't consider ourselves
            .filter(currentMonsterSprite -> !currentMonsterSprite.equals(monsterSprite))
            // only consider sprites within a distance of three tiles
            .filter(currentMonsterSprite -> currentMonsterSprite.getTileLocation().squaredDistanceTo(monsterTile) <= 9.0)
            // only consider monsters which cannot attack the enemy
            .filter(currentMonsterSprite -> !currentMonsterSprite.canAttack(enemySprite))
            .collect(Collectors.toSet());
    }

    /**
     * Try to find a free tile next to the monster which is also next to the enemy
     *
     * @param enemySprite   enemy to test around
     * @param monsterSprite monster looking for a free tile
     * @return free tile, can be {@code null} if there is none
     */
    public final Point2 findAdjacentFreeTile(final CreatureSprite enemySprite, final MonsterSprite monsterSprite) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final Point2 monsterTile = monsterSprite.getTileLocation();
        // This stream can be consumed only once and is used by the single pipeline below.
        final Stream<Point2> monsterNeighboursTiles = map.getStreamOfFieldsAround(monsterSprite.getTileLocation());
        final Set<Point2> enemyNeighbouringTiles = map.getStreamOfFieldsAround(enemySprite.getTileLocation()).collect(Collectors.toSet());

        // A candidate tile must be enterable, must border both the monster and the enemy, and must
        // allow the move from the monster's tile.
        return monsterNeighboursTiles.filter(monsterSprite::canMoveTo)
            // the tile needs to be next to the enemy
            .filter(enemyNeighbouringTiles::contains)
            // we must be able to move to the tile
            .filter(tile -> MoveAction.canMove(monsterTile, tile, monsterSprite.getCharacter().getMovementType(), map))
            .findAny()
            .orElse(null);
    }

    /**
     * Determine whether this attacker is blocking access from allied sprites to the enemy
     *
     * @param enemySprite   enemy sprite
     * @param monsterSprite monster sprite
     * @return {@code true} if an ally could reach the enemy if the monster moved to a free tile
     */
    public final boolean isBlockingOthersFromEnemy(final CreatureSprite enemySprite, final MonsterSprite monsterSprite) {
        // first try to find a free tile to move to
        final Point2 freeTile = findAdjacentFreeTile(enemySprite, monsterSprite);

        // Without a free tile next to the enemy the monster cannot step aside, so it never counts
        // as blocking.
        if (null != freeTile) {
            // The cast throws ClassCastException for an enemy sprite that is not an
            // AiControllableSprite.
            final AiControllableSprite enemyControllableSprite = (AiControllableSprite) enemySprite;
            final Set<MonsterSprite> alliedSprites = this.findNearbyAllies(enemyControllableSprite, monsterSprite);
            final AiPathPlanner movementHandler = this.game.getMovementHandler();
            final Point2 enemyTile = enemyControllableSprite.getTileLocation();
            final Point2 monsterTile = monsterSprite.getTileLocation();

            // An ally counts as blocked when three conditions all hold. It could reach the enemy
            // through our tile, it could reach our tile while we stand on the free tile, and it
            // cannot reach the enemy now.
            return alliedSprites.stream()
                    // allies which could reach the enemy if our tile was free
                    .filter(currentMonsterSprite -> movementHandler.determineAction(currentMonsterSprite, enemyTile, 2, Collections.singleton(monsterTile), Collections.emptySet()) != null)
                    // and which could reach our tile while we occupy the free tile
                    .filter(currentMonsterSprite -> movementHandler.determineAction(currentMonsterSprite, monsterTile, 2, Collections.emptySet(), Collections.singleton(freeTile)) != null)
                    // but which currently cannot reach the enemy
                    .anyMatch(currentMonsterSprite -> movementHandler.determineMoveAction(currentMonsterSprite, enemyTile, 2) == null);
        }

        return false;
    }

}
