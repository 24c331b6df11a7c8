package de.peldatec.dungeoncrawl.android.core;

import app.spell.AiAction;
import app.spell.ChestAction;
import app.spell.ConsumeItemAction;
import app.spell.DisarmTrapAction;
import app.spell.DoorInteractionAction;
import app.spell.MoveAction;
import app.spell.MoveResult;
import app.spell.MultiAction;
import app.spell.OpenDoorAction;
import app.spell.RestAction;
import app.spell.SearchDoorAction;
import app.spell.SmashChestAction;
import app.spell.SwitchWeaponAction;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.CannotEquipException;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemEquipException;
import de.peldatec.dungeoncrawl.android.meta.LightSource;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;
import app.common.util.Point2;
import app.common.util.Rectangle;
import androidx.core.util.Pair;
import de.peldatec.common.game.android.GameContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Determines the actions of an AI controlled hero
 */
public class HeroCombatPlanner extends AiCombatPlanner {

    /**
     * helper giving access to the game when exploring the map
     */
    public final GameContext gameWrapper;

    public HeroCombatPlanner(final DungeonCrawlGame game) {
        super(game);
        gameWrapper = new GameContext(game, 7);
    }

    /**
     * Determines the next combat action by a controlled hero
     *
     * @param hero the controlled hero
     * @return the determined combat action, may be null
     */
    public AiAction determineActionFor(final HeroSprite hero) {
        final PlayerCharacter player = hero.getCharacter();
        AiAction result = null;

        // badly hurt and low on mana: use a regeneration potion if we have enough potions left
        if (player.getRemainingHitsPercentageAfterEndOfRound() < 0.33f
                && player.getManaUsed() >= Math.max(1.0f, player.getMana() * 0.5f)) {
            // Reached only when the hit ratio after end-of-round damage is below 0.33 and used
            // mana is at least the larger of 1 and half the mana pool. For example, mana 10 needs
            // 5 used, and mana 0 still needs 1 used. With three or fewer healing or regeneration
            // potions left, no action is chosen at all and the healing branch below is skipped.
            if (countHealingOrRegenPotions(hero) <= 3) {
                return null;
            }
            // findBestPotion can return a potion of potency 1 or more depending on dungeon level,
            // and null when nothing fits.
            final Potion potion = findBestPotion(hero, Collections.singleton(PotionData.PotionType.REGENERATION));
            if (potion != null) {
                return ConsumeItemAction.create(hero, potion);
            }
        }

        // Every path inside this block returns, so a badly hurt hero never reaches the combat
        // logic below, even when no potion is drunk.
        if (player.getRemainingHitsPercentageAfterEndOfRound() < 0.33f) {
            // badly hurt: use a healing potion if we have enough potions left
            if (countHealingOrRegenPotions(hero) > 3) {
                final Potion potion = findBestPotion(hero, Collections.singleton(PotionData.PotionType.HEALING));
                if (potion != null) {
                    result = ConsumeItemAction.create(hero, potion);
                }
            }
            return result;
        }

        // tryPreferredCombatAction returns null in this class, so this only has an effect when a
        // subclass overrides it.
        if (!player.isStunned() && (result = tryPreferredCombatAction(hero)) != null) {
            return result;
        }

        // low on mana: use a mana potion
        if (player.getManaUsed() >= Math.max(1.0f, player.getMana() * 0.75f)) {
            // The mana threshold here is 75%: with mana 20, drinking starts at 15 used. The max
            // with 1 keeps a zero-mana character from qualifying with nothing used.
            final Potion potion = findBestPotion(hero, Collections.singleton(PotionData.PotionType.MANA));
            if (potion != null) {
                return ConsumeItemAction.create(hero, potion);
            }
        }

        // The next step moves away only when the stun value is above 1 and a combat target exists.
        // A null movement result falls through to the steps below.
        final HeroEnemyDetector aiContext = hero.getHeroCombatAiContext();

        // stunned for more than one round: try to move away from the enemy
        if (player.isStunned() && player.getDamageTaken().getStun() > 1 && aiContext.getFirstSeenEnemy() != null
                && (result = game.getMovementHandler().findSideStepAction(hero, aiContext.getFirstSeenEnemy())) != null) {
            return result;
        }

        // move to a better combat position if there is one
        final Point2 goodPosition = determineGoodCombatPositionFor(hero);
        // determineGoodCombatPositionFor returns the hero's own tile when it finds nothing better,
        // so the equality check stops a move to where the hero already stands.
        if (game.getOrLoadMap().isFreePosition(goodPosition) && !goodPosition.equals(hero.getTileLocation())
                && (result = tryMoveTo(hero, goodPosition)) != null) {
            return result;
        }

        final MonsterSprite firstEnemy = aiContext.getFirstSeenEnemy();
        if (firstEnemy != null) {
            // A found attack may still be swapped for a defensive action when the random roll is
            // below getAttackChance, but only if that action is non-null.
            if (hero.getCharacter().canAttack() && (result = tryAttack(hero)) != null) {
                if (Math.random() < getAttackChance(hero)) {
                    final AiAction defensiveAction = tryDefensiveAction(hero);
                    if (defensiveAction != null) {
                        result = defensiveAction;
                    }
                }
            } else {
                // get a reference to the player character and AI context
                final PlayerCharacter character = hero.getCharacter();
                final HeroEnemyDetector enemyDetector = hero.getHeroCombatAiContext();

                final double distance = hero.getTileLocation().distanceTo(firstEnemy.getTileLocation());
                // The defensive attempt further down is evaluated only when the hero can attack
                // the enemy and the roll passes. Otherwise short-circuiting goes straight to the
                // weapon choice.
                if (CombatHandler.isInWeaponRange(hero, firstEnemy, hero.getCharacter().getWeaponData())) {
                    // try a defensive action first, if conditions permit
                    if (!hero.canAttack(firstEnemy) || !(Math.random() < getAttackChance(hero))
                            || (result = tryDefensiveAction(hero)) == null) {
                        // behavior for ranged weapons
                        if (hero.usesRangedWeaponAndIsNextTo(firstEnemy)) {
                            if (character.isRangedAttacker()) {
                                // we are adjacent to a monster, examine if we should switch weapons
                                if (hero.isInMeleeRangeOf(firstEnemy) && character.canDrawMeleeWeapon() && character.getSecondaryAttackBonus() != null && character.getAttackBonus() - 50 < character.getSecondaryAttackBonus().intValue()) {
                                    // Switches when the secondary bonus beats the primary bonus
                                    // minus 50. With primary 80 and secondary 35, 30 < 35 leads to
                                    // a switch.
                                    result = new SwitchWeaponAction(hero);
                                } else {
                                    result = determineMeleeOrRangedAction(hero, firstEnemy);
                                }
                            } else {
                                // switch to melee if attacking with ranged weapon in melee range
                                if (character.canDrawMeleeWeapon()) {
                                    result = new SwitchWeaponAction(hero);
                                } else {
                                    result = determineMeleeOrRangedAction(hero, firstEnemy);
                                }
                            }
                        } else if (character.isMeleeSpecialistWithRangedWeapon()) {
                            // we are attacking at range but can switch to our melee weapon and have a good chance to hit
                            // if we are near enough to do so
                            if (distance < character.getSecondaryWeaponData().getRange() + 0.5f && character.getSecondaryAttackBonus() != null && character.getSecondaryAttackBonus().intValue() / 2 >= character.getAttackBonus() && !(hero.getLastAction() instanceof SwitchWeaponAction)) {
                                // we can hit better with our melee weapon, switch to it if we didn't switch last round
                                result = new SwitchWeaponAction(hero);
                            } else {
                                // The melee switch above needs the distance below the secondary
                                // range plus 0.5 and half the secondary bonus to be at least the
                                // primary one. Secondary 60 against primary 30 qualifies. The
                                // last-action check prevents switching two rounds in a row.
                                result = determineMeleeOrRangedAction(hero, firstEnemy);
                            }
                        } else {
                            result = determineMeleeOrRangedAction(hero, firstEnemy);
                        }
                    }
                } else {
                    // check if the hero could reach the enemy with the secondary weapon
                    final MonsterCharacter monsterCharacter = (MonsterCharacter) firstEnemy.getCharacter();
                    // && binds tighter than ||, so the first three terms form one clause. If any
                    // of the four parts holds, the hero stays with the current weapon. The null
                    // check on the secondary weapon data comes before isInWeaponRange uses it.
                    if (!character.isMissileSpecialistWithMeleeWeapon() && !monsterCharacter.hasLongReachWeapon() && firstEnemy.isAttacking(hero)
                            || character.getSecondaryWeaponData() == null
                            || !CombatHandler.isInWeaponRange(hero, firstEnemy, character.getSecondaryWeaponData())
                            || hero.getLastAction() instanceof SwitchWeaponAction) {
                        // behavior for melee or no weapon
                        if (character.isMeleeAttacker()) {
                            // If a defensive action is found but no visible enemy remains, the
                            // block still runs and overwrites that action.
                            if (!(getAttackChance(hero) > 0.0) || (result = tryDefensiveAction(hero)) == null
                                    || enemyDetector.findNearestVisibleEnemy(hero.getTileLocation()) == null) {
                                // position such that enemy has to spend an extra move for an attack
                                if (distance >= 2.0 && distance < 3.0 && !monsterCharacter.hasLongReachWeapon()
                                        && firstEnemy.getCharacter().canAttack() && firstEnemy.isActive()
                                        && enemyDetector.findNearestVisibleEnemy(hero.getTileLocation()) != null) {
                                    // At a distance from 2 up to 3, the hero waits with a potion
                                    // or rest instead of closing in, so the enemy has to spend the
                                    // move.
                                    result = determineFallbackAction(hero);
                                } else {
                                    result = game.getMovementHandler().findApproachAction(hero, firstEnemy);
                                    if (result == null && hero.getCharacter().canAttack() && getAttackChance(hero) > 0.0) {
                                        result = tryDefensiveAction(hero);
                                        if (result == null) {
                                            result = determineFallbackAction(hero);
                                        }
                                    }
                                }
                            }
                        } else {
                            // move towards the nearest enemy we can reach
                            final Point2 heroTile = hero.getTileLocation();

                            // Enemies are tried nearest first by estimated distance, and the first
                            // one with a non-null movement wins. If no enemy gives a movement,
                            // result becomes null.
                            result = enemyDetector.getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream()
                                    .sorted(Comparator.comparingDouble(monster -> heroTile.squaredDistanceTo(monster.getTileLocation())))
                                    .map(monster -> game.getMovementHandler().findApproachAction(hero, monster))
                                    .filter(Objects::nonNull)
                                    .findFirst().orElse(null);
                        }
                    } else {
                        // we can reach the enemy with our secondary weapon, switch to it
                        result = new SwitchWeaponAction(hero);
                    }
                }
            }
            // A RestAction or null falls through so that helping a summoned creature under attack
            // takes priority over resting.
            if (result != null && !(result instanceof RestAction)) {
                // if we have determined an action, return it
                return result;
            }
        }

        // we determined a rest action or no action at all, check for summoned creatures under attack
        final List<MonsterSprite> friendlyActiveMonsters = hero.findSummonedCreaturesUnderAttack();

        if (!friendlyActiveMonsters.isEmpty()) {
            final Point2 heroTile = hero.getTileLocation();

            // find the free field next to a summoned creature that is nearest to the hero
            final Point2 previousDestination = friendlyActiveMonsters.stream()
                    .flatMap(sprite -> sprite.getFreeFieldsAround().stream())
                    .min(Comparator.comparingDouble(heroTile::distanceTo)).orElse(null);

            // The nearest free field beside any attacked summoned creature is used. It is still
            // dropped if tryMoveTo rejects its first step.
            if (previousDestination != null) {
                result = tryMoveTo(hero, previousDestination);
                if (result != null) {
                    return result;
                }
            }
        }

        return determineFallbackAction(hero);
    }

    /**
     * Determines a good combat position for the hero, e.g. outside the room of the enemies
     *
     * @param hero the controlled hero
     * @return the position to move to, the current position of the hero if no better position was found
     */
    private Point2 determineGoodCombatPositionFor(final HeroSprite hero) {
        final Point2 heroPosition = hero.getTileLocation();
        Point2 position = heroPosition;
        final HeroEnemyDetector aiContext = hero.getHeroCombatAiContext();
        // Seen enemies are preferred. Heard or otherwise detected ones are used only when nothing
        // is seen.
        List<MonsterSprite> enemies = aiContext.getDetectedEnemies(VisibilityState.SEEN);
        if (enemies.isEmpty()) {
            enemies = aiContext.getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY);
        }
        final List<MonsterSprite> attackingEnemies = aiContext.getEnemiesAttackingHero();
        final GameSprite target = aiContext.getFirstSeenEnemy();

        // A new position is searched only with a combat target, a number of enemies other than
        // exactly one, and either several attackers or no enemies at all.
        if (target != null && enemies.size() != 1 && (attackingEnemies.size() > 1 || enemies.size() <= 0)) {
            // allMatch is true on an empty stream. With no active attacker able to hit the hero,
            // only keepsDistance can trigger a relocation.
            final boolean allAttackFromDistance = attackingEnemies.stream()
                    .filter(MonsterSprite::isActive)
                    .filter(monster -> monster.canAttack(hero))
                    .allMatch(monster -> monster.getCharacter().hasLongReachWeapon() || monster.getCharacter().isRangedAttacker());
            final boolean keepsDistance = hero.getCharacter().isRangedAttacker() || hasSpecialReach(hero);
            final boolean hasVisibleEnemy = aiContext.findNearestVisibleEnemy(heroPosition) != null;
            final MonsterSprite firstEnemy = aiContext.getFirstSeenEnemy();
            // Only an enemy at exactly distance 1.0 counts here.
            final boolean threatenedByLongReach = firstEnemy != null && firstEnemy.getCharacter().hasLongReachWeapon()
                    && firstEnemy.getTileLocation().distanceTo(heroPosition) == 1.0;

            // Parsed as (!allAttackFromDistance && hasVisibleEnemy && !threatenedByLongReach) ||
            // keepsDistance.
            if (!allAttackFromDistance && hasVisibleEnemy && !threatenedByLongReach || keepsDistance) {
                final DungeonCrawlTileMap map = game.getOrLoadMap();
                final Rectangle room = map.findRoomAt(target.getTileLocation());
                // No position change when the target does not stand inside a room.
                if (room != null) {
                    // find the nearest non-wall field at the border of the room
                    final Point2 nearestBorderField = room.inflate(1).points().stream()
                            .filter(p -> map.getMapDefinition().getTile(p) != TileType.WALL)
                            .filter(p -> !room.contains(p))
                            .min(Comparator.comparingDouble(p -> p.squaredDistanceTo(heroPosition))).orElse(null);
                    // The candidate comes from the non-wall points of the ring just outside the
                    // room, picked by estimated distance to the hero.
                    if (nearestBorderField != null) {
                        // choose a random floor field next to it that lies outside the room
                        final List<Direction> directions = Arrays.asList(Direction.values());
                        // Direction.values() returns a new array, so shuffling its list view
                        // reorders only this copy. Arrays.asList allows the in-place shuffle
                        // Collections.shuffle needs.
                        Collections.shuffle(directions);
                        final Point2 outsideField = directions.stream()
                                .map(direction -> direction.offset.plus(nearestBorderField))
                                .filter(p -> map.getMapDefinition().getTile(p) == TileType.FLOOR)
                                .filter(p -> !room.contains(p))
                                .findAny().orElse(null);
                        // The outside field is taken only if an enemy is still visible from it, so
                        // the hero can keep fighting from there.
                        if (outsideField != null && aiContext.findNearestVisibleEnemy(outsideField) != null) {
                            position = outsideField;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Determines the next action by a controlled hero outside of combat
     *
     * @param hero the hero for which to find an action
     * @return the action, may be null
     */
    public AiAction determineIdleActionFor(final HeroSprite hero) {
        // get a reference to the game character
        final PlayerCharacter player = hero.getCharacter();
        final Damage damage = player.getDamageTaken();

        // Any taken damage or any used mana starts the recovery logic. Otherwise the idle
        // exploration below runs.
        if (!damage.isEmpty() || player.getManaUsed() > 0) {
            // we were damaged or used mana
            final int hits = damage.getHits();

            // treat end-of-round damage as though it were damage
            final int totalHitDamage = hits + damage.getEndOfRoundDamage();

            // Integer division: with 15 hits the limit is 7. With 20 hits, 6 damage plus 3
            // end-of-round damage equals 9, which is at most 10, so the hero rests.
            if (totalHitDamage <= player.getHits() / 2) {
                // we suffered at most 50% damage, try resting
                if (damage.getEndOfRoundDamage() == 0) {
                    // REST mode is switched on only without ongoing end-of-round damage, but a
                    // RestAction is returned either way.
                    game.addGameMode(GameMode.REST);
                }
                return new RestAction(hero);
            }

            if (player.reachesCriticalDamageInRounds(1)) {
                // disable Rest in case it was enabled before
                game.removeGameMode(GameMode.REST);

                // the critical damage level will be reached in the next round, check for a healing potion
                Potion potion;
                final ConsumeItemAction potionAction;
                // A weak healing potion is considered only while more than three healing or
                // regeneration potions remain.
                if (countHealingOrRegenPotions(hero) > 3 && (potion = findMatchingPotion(hero, Collections.singleton(PotionData.PotionType.HEALING))) != null) {
                    potionAction = ConsumeItemAction.create(hero, potion);
                } else {
                    potionAction = null;
                }

                if (potionAction != null) {
                    // use the weak potion only if it heals enough
                    final int refresh = ((Potion) potionAction.item).determineRefresh();
                    // The limit is 7/8 of hits with integer division: hits 40 gives 35. Damage 30
                    // plus 5 end-of-round minus a refresh of 10 gives 25, which is at most 35, so
                    // the potion is used. If the weak potion falls short, a stronger one is tried.
                    if (damage.getEndOfRoundDamage() + damage.getHits() - refresh <= player.getHits() * 7 / 8) {
                        return potionAction;
                    }
                }
                if (countHealingOrRegenPotions(hero) > 3) {
                    final Potion healingPotion = findBestPotion(hero, Collections.singleton(PotionData.PotionType.HEALING));
                    if (healingPotion != null) {
                        return ConsumeItemAction.create(hero, healingPotion);
                    }
                }

                // we can't do anything right now
                return null;
            } else if (player.getSkillRankFor(Skill.forName("Healing")) > 0 && !player.reachesCriticalDamageInRounds(5)) {
                // we can heal and are not near critical damage, try healing ourselves
                game.removeGameMode(GameMode.REST);
                // This branch runs with a Healing rank above 0 and no critical damage expected
                // within five rounds.
                return new MultiAction(1, hero);
            } else {
                if (damage.getEndOfRoundDamage() == 0) {
                    game.addGameMode(GameMode.REST);
                }
                return new RestAction(hero);
            }
        } else {
            // This branch is reached only with no damage and no used mana.
            if (player.isMissileSpecialistWithMeleeWeapon()) {
                // archery specialists switch back to their ranged weapon
                return new SwitchWeaponAction(hero);
            } else if (player.canReload()) {
                // reload the weapon
                return new MultiAction(3, hero);
            } else if (player.getSkillRankFor(Skill.forName("Hiding")) >= game.getLevel() * 3 && game.getLevel() != 0) {
                // we have a good chance to hide, try stalking
                player.setMovementType(MovementType.STALK);
            } else if (player.getLightSource() == null) {
                // no light source equipped, check if we have one in our inventory
                final LightSource lightSource = player.getAllItems().keySet().stream().filter(LightSource.class::isInstance)
                        .map(LightSource.class::cast).filter(source -> !source.isCarriedInHand()).max(Comparator.comparingInt(LightSource::getRange)).orElse(null);

                // If equipping fails, the exception is dropped and the turn continues with the
                // steps below.
                if (lightSource != null) {
                    try {
                        player.equipItem(lightSource);
                        return new MultiAction(2, hero);
                    } catch (ItemEquipException | CannotEquipException e) {
                        // ignore it for now
                    }
                }
            }
            // Setting STALK, failing to equip, or finding no light source does not end the turn. A
            // queued action then takes precedence over all exploration.
            AiAction action = hero.pollQueuedAction();

            if (action == null) {
                // closed doors nearby are handled first
                if (hero.isNextToClosedDoor()) {
                    // get closest door
                    final DoorSprite doorSprite = findNearestClosedDoor(hero);
                    if (doorSprite != null) {
                        // get action for door
                        action = determineDoorAction(hero, doorSprite);
                        if (action != null) {
                            return action;
                        }
                    }
                }

                // next: if a closed chest is visible, open it
                final DungeonCrawlTileMap map = game.getOrLoadMap();
                final Point2 pos = hero.getTileLocation();
                // getClass() == ChestSprite.class matches only that exact class, not subclasses.
                final ChestSprite chest = map.getGameSprites().stream().filter(sprite -> sprite.getClass() == ChestSprite.class).map(ChestSprite.class::cast).filter(chestSprite -> chestSprite != null && chestSprite.isClosed()).filter(ChestSprite::isVisible)
                        .min(Comparator.comparingDouble(sprite -> sprite.getTileLocation().squaredDistanceTo(pos))).orElse(null);
                if (chest != null) {
                    // we found a closed chest
                    if (hero.getTileLocation().distanceTo(chest.getTileLocation()) < 2) {
                        // we can reach it, open the chest
                        if (chest.isArmed() && hero.getCharacter().canDisarm(chest)) {
                            // An armed chest is disarmed first when the hero can. Otherwise a
                            // locked chest the hero cannot unlock is smashed instead of opened.
                            action = DisarmTrapAction.create(hero, chest);
                        } else {
                            action = !chest.isUnlocked() && !hero.getCharacter().canUnlock(chest) ? new SmashChestAction(hero, chest) : new ChestAction(hero, chest);
                        }
                    } else {
                        // the action to move closer may be null
                        action = game.getMovementHandler().determineMoveAction(hero, chest.getTileLocation(), 1);
                    }
                    if (action != null) {
                        return action;
                    }
                }

                // next try to find an unexplored area and move to it
                final DungeonCrawlGame contextGame = (DungeonCrawlGame) gameWrapper.host;
                final DungeonCrawlTileMap map2 = contextGame.getOrLoadMap();
                final DungeonMap mapDefinition = map2.getMapDefinition();
                final Point2 heroLocation = hero.getTileLocation();
                // explorableTiles collects every tile examined so far. visitedTiles is the
                // frontier of known, visible tiles for the next round.
                final Set<Point2> explorableTiles = new HashSet<>();
                final Set<Point2> visitedTiles = new HashSet<>();
                visitedTiles.add(heroLocation);
                Pair<Point2, AiAction> result = null;

                // The search widens ring by ring from the hero. Neighbours already in
                // explorableTiles are filtered out, so the loop stops once a round adds no new
                // frontier tiles (containsAll of an empty set is true) or a reachable target is
                // found.
                while (result == null && !explorableTiles.containsAll(visitedTiles)) {
                    explorableTiles.addAll(visitedTiles);
                    final List<Point2> tilesToExplore = new ArrayList<>(visitedTiles);
                    // Shuffling breaks ties between tiles of the same ring at random.
                    Collections.shuffle(tilesToExplore);

                    visitedTiles.clear();
                    for (final Point2 pos1 : tilesToExplore) {
                        // ignore tiles we can't even reach
                        if (!map2.isMoveablePosition(pos1)) {
                            // Tiles that cannot be moved on still count as examined but are not
                            // expanded.
                            continue;
                        }

                        // ignore doors that are still hidden
                        if (mapDefinition.doors.containsKey(pos1)) {
                            final DoorSprite door = map2.getSpriteOfTypeAt(DoorSprite.class, pos1);
                            if (door != null && door.isHidden()) {
                                continue;
                            }
                        }

                        // get neighbouring tiles not yet examined and check if any of them is unexplored
                        List<Point2> neighbours = map2.getStreamOfFieldsAround(pos1).filter(neighbour -> !explorableTiles.contains(neighbour)).collect(Collectors.toList());
                        List<Point2> unvisitedNeighbours = Collections.emptyList();

                        for (final Point2 neighbour : neighbours) {
                            final AndroidTile tile = contextGame.getOrLoadMap().getTileAt(neighbour);

                            // tiles that are not or hardly visible yet count as unexplored
                            if (tile == null || tile.getVisibility() < 0.5f) {
                                // Collections.emptyList() is immutable, so a real list is created
                                // before the first add.
                                if (unvisitedNeighbours.isEmpty()) {
                                    unvisitedNeighbours = new ArrayList<>();
                                }
                                unvisitedNeighbours.add(neighbour);
                            } else {
                                visitedTiles.add(neighbour);
                            }
                        }

                        // The navigation target is pos1, the known tile next to the unexplored
                        // one, not the unexplored tile itself.
                        if (!unvisitedNeighbours.isEmpty()) {
                            // found an unknown neighbour, try to navigate to this tile
                            final AiAction navigateAction = contextGame.getMovementHandler().determineMoveAction(hero, pos1, 1);

                            // Without a path to this tile, the scan goes on with the other
                            // frontier tiles.
                            if (navigateAction != null) {
                                result = new Pair<>(pos1, navigateAction);
                                break;
                            }
                        }
                    }
                }
                if (result != null && result.second != null) {
                    return result.second;
                }

                // do we have a nearby closed door? if yes, move to open it
                final DoorSprite door = findNearestClosedDoor(hero);
                if (door != null) {
                    action = determineDoorAction(hero, door);
                    if (action != null) {
                        return action;
                    }
                }

                // are there nearby hidden doors we might find? look for them
                final DungeonCrawlTileMap map3 = game.getOrLoadMap();
                final Point2 pos2 = hero.getTileLocation();
                // Only exact DoorSprite instances that are hidden, spottable by the hero and
                // visible are considered, nearest first.
                final DoorSprite hiddenDoor = map3.getGameSprites().stream().filter(sprite -> sprite.getClass() == DoorSprite.class).map(DoorSprite.class::cast).filter(doorSprite -> {
                    // only hidden doors the hero is able to spot
                    return doorSprite != null && doorSprite.getHideState() == HideState.HIDDEN && hero.getCharacter().canSpotHiddenDoor(doorSprite);
                }).filter(DoorSprite::isVisible).min(Comparator.comparingDouble(sprite -> sprite.getTileLocation().squaredDistanceTo(pos2))).orElse(null);

                if (hiddenDoor != null) {
                    // we found a hidden door to spot, move to the door
                    if (hero.getTileLocation().distanceTo(hiddenDoor.getTileLocation()) < 2) {
                        // try to spot the door
                        if (hiddenDoor.getHideState() == HideState.HIDDEN && hero.getCharacter().canSpotHiddenDoor(hiddenDoor)) {
                            action = new SearchDoorAction(hero, hiddenDoor);
                        } else {
                            action = null;
                        }
                    } else {
                        // move towards the door
                        action = game.getMovementHandler().determineMoveAction(hero, hiddenDoor.getTileLocation(), 1);
                    }
                    if (action != null) {
                        return action;
                    }
                }

                // move towards the nearest living monsters
                final Point2 pos3 = hero.getTileLocation();
                // getOrLoadMap is called again here, and only living monsters are kept.
                final List<MonsterSprite> monsters = game.getOrLoadMap().getGameSprites().stream().filter(sprite -> sprite instanceof MonsterSprite).map(MonsterSprite.class::cast).filter(sprite -> sprite.getCharacter().isAlive())
                        .sorted(Comparator.comparingDouble(sprite -> sprite.getTileLocation().squaredDistanceTo(pos3))).collect(Collectors.toList());

                if (!monsters.isEmpty()) {
                    // The list is re-sorted by getLocation distance, and at most ten monsters are
                    // tried for a path, which bounds the number of pathfinding calls.
                    action = monsters.stream().sorted(Comparator.comparingDouble(sprite -> hero.getLocation().squaredDistanceTo(sprite.getLocation()))).limit(10)
                            .map(sprite -> game.getMovementHandler().determineMoveAction(hero, sprite.getTileLocation(), 1))
                            .filter(Objects::nonNull).findFirst().orElse(null);
                    if (action != null) {
                        return action;
                    }
                }

                // on level 0, try to move over the teleport to enter the dungeon
                if (game.getLevel() == 0 && game.getActiveTeleportPoint() != null) {
                    // find the main teleporter
                    final Point2 teleportToMain = game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.MAIN_TELEPORTER).stream().findFirst().orElse(null);
                    // This branch applies only on level 0 with an active teleport point.
                    if (teleportToMain != null) {
                        // navigate to the teleport square
                        action = game.getMovementHandler().determineMoveAction(hero, teleportToMain, 1);

                        // The last step of the path is replaced by a TELEPORT move onto the main
                        // teleporter.
                        if (action instanceof MoveResult) {
                            // replace the last move by a teleport move
                            ((MoveResult) action).moves.removeLast();
                            ((MoveResult) action).moves.add(new MoveAction(hero, teleportToMain, MovementType.TELEPORT));
                        } else if (action instanceof MoveAction && ((MoveAction) action).target.equals(teleportToMain)) {
                            // A single move straight onto the teleporter becomes a teleport move.
                            // Any other action type is returned unchanged.
                            action = new MoveAction(hero, teleportToMain, MovementType.TELEPORT);
                        }
                    } else {
                        action = null;
                    }
                } else {
                    action = null;
                }

                if (action != null) {
                    // return navigation to the teleport square
                    return action;
                } else {
                    // Throws a NullPointerException with this message when the map has no
                    // STAIRS_DOWN tile. That includes level 0 when no teleport path was found.
                    final Point2 pos4 = Objects.requireNonNull(game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).stream().findFirst().orElse(null),
                            "Can't find the stairs down");

                    // as a last resort, navigate to the stairs down to advance
                    action = game.getMovementHandler().determineMoveAction(hero, pos4, 1);
                    if (action == null) {
                        // The stairs position is looked up again here. Without a path, the hero
                        // descends only when it already stands on the stairs, and returns null
                        // otherwise.
                        if (hero.getTileLocation().equals(game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).stream().findFirst().orElse(null))) {
                            // we are already on the stairs down tile, let's go down
                            return new MultiAction(0, hero);
                        } else {
                            return null;
                        }
                    } else {
                        return action;
                    }
                }
            } else {
                return action;
            }
        }
    }

    /**
     * Maps an attack option to the corresponding AI command
     *
     * @param hero the controlled hero
     * @return these orders, or null if none apply
     */
    public AiAction tryAttack(final HeroSprite hero) {
        // Returns null in this class. The method is not final, so subclasses can supply real
        // orders. This also applies to the similar methods below.
        return null;
    }

    /**
     * Maps a defensive option to the corresponding AI command
     *
     * @param hero the controlled hero
     * @return these orders, or null if none apply
     */
    public AiAction tryDefensiveAction(final HeroSprite hero) {
        return null;
    }

    /**
     * Maps a preferred combat option to the corresponding AI command
     *
     * @param hero the controlled hero
     * @return these orders, or null if none apply
     */
    public AiAction tryPreferredCombatAction(final HeroSprite hero) {
        return null;
    }

    /**
     * Maps a direct move option to the corresponding AI command
     *
     * @param hero the controlled hero
     * @param destination the destination to move to
     * @return these orders, or null if none apply
     */
    public AiAction tryDirectMove(final HeroSprite hero, final Point2 destination) {
        return null;
    }

    /**
     * Maps an attack option to the corresponding AI command
     *
     * @param hero the controlled hero
     * @return these orders, or null if none apply
     */
    public AiAction tryAttackAtRange(final HeroSprite hero) {
        return null;
    }

    /**
     * Determines a move of the hero to the given destination
     *
     * @param hero the controlled hero
     * @param destination the destination to move to
     * @return the move action, null if no suitable move was found
     */
    public final AiAction tryMoveTo(final HeroSprite hero, final Point2 destination) {
        // A non-null result from the direct-move hook is used without the first-step checks below.
        final AiAction directMove = tryDirectMove(hero, destination);
        if (directMove != null) {
            return directMove;
        }

        final AiAction move = game.getMovementHandler().determineMoveAction(hero, destination, 3);
        if (move instanceof MoveResult || move instanceof MoveAction) {
            // check the first step of the move
            final Point2 firstStep;
            if (move instanceof MoveAction) {
                firstStep = ((MoveAction) move).target;
            } else {
                // Only the first queued move is inspected, and it is cast to MoveAction.
                firstStep = ((MoveAction) ((MoveResult) move).moves.getFirst()).target;
            }
            // The path is rejected if its first step is occupied or was already a previous
            // destination of the hero, so the hero does not head back to a tile it targeted
            // before.
            if (game.getOrLoadMap().isFreePosition(firstStep) && !hero.wasPreviousDestination(firstStep)) {
                return move;
            }
        }
        return null;
    }

    /**
     * Determines the action of the hero against an enemy within weapon range
     *
     * @param hero the controlled hero
     * @param enemy enemy to attack
     * @return combat action to take
     */
    public final AiAction determineMeleeOrRangedAction(final HeroSprite hero, final MonsterSprite enemy) {
        AiAction action = null;

        // The limit is weapon range plus 0.5: range 1 accepts distances below 1.5.
        if (hero.getTileLocation().distanceTo(enemy.getTileLocation())//
                < hero.getCharacter().getWeaponData().getRange() + 0.5f //
                && hero.canAttack(enemy) && Math.random() < getSpecialChance(hero)) {
            action = tryAttackAtRange(hero);
        }

        if (action == null) {
            // if no other action is given, check for a navigation order
            action = game.getMovementHandler().findApproachAction(hero, enemy);
            if (action == null && !hero.getCharacter().isStunned() && getAttackChance(hero) > 0) {
                // try a defensive action, if conditions permit
                action = tryDefensiveAction(hero);
            }
            // The RestAction makes this method never return null.
            if (action == null) {
                // skip a round using a rest action
                action = new RestAction(hero);
            }
        }
        return action;
    }

    /**
     * Determines the action for a door: open it if it is near, otherwise move to it
     *
     * @param hero the controlled hero
     * @param door the door
     * @return the action, null if nothing can be done with the door
     */
    public final AiAction determineDoorAction(final HeroSprite hero, final DoorSprite door) {
        // Only doors at a distance below 2 are handled in place. Any farther door gets a path,
        // whatever its state.
        if (hero.getTileLocation().distanceTo(door.getTileLocation()) < 2.0) {
            if (!door.isHidden() && door.isClosed()) {
                final Skill skill = Skill.forName("Locks");
                // A locked door whose skill check is not allowed gets a DoorInteractionAction
                // instead of an attempt to open it.
                if (!door.isUnlocked() && !door.isSkillCheckAllowedFor(hero.getCharacter(), skill)) {
                    return new DoorInteractionAction(hero, door, 1);
                }
                return new OpenDoorAction(hero, door);
            }
            // A hidden or already open door that is close by yields null, not a path.
            return null;
        }
        return game.getMovementHandler().determineMoveAction(hero, door.getTileLocation(), 1);
    }

    /**
     * Finds the nearest visible closed door
     *
     * @param hero the controlled hero
     * @return the door, null if none was found
     */
    public final DoorSprite findNearestClosedDoor(final HeroSprite hero) {
        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final Point2 pos = hero.getTileLocation();
        // Only exact DoorSprite instances that are not hidden, closed and visible are considered,
        // chosen by estimated distance.
        return map.getGameSprites().stream().filter(sprite -> sprite.getClass() == DoorSprite.class).map(DoorSprite.class::cast)
                .filter(doorSprite -> doorSprite != null && !doorSprite.isHidden() && doorSprite.isClosed()).filter(DoorSprite::isVisible)
                .min(Comparator.comparingDouble(sprite -> sprite.getTileLocation().squaredDistanceTo(pos))).orElse(null);
    }

    /**
     * Determines the action if no other action applies: use a potion if needed, otherwise rest
     *
     * @param hero the controlled hero
     * @return the action to take
     */
    public AiAction determineFallbackAction(final HeroSprite hero) {
        final PlayerCharacter player = hero.getCharacter();

        // The threshold here is 50% of hits after end-of-round damage, above the 0.33 used in
        // determineActionFor. It uses the weakest fitting potion and still requires more than
        // three healing or regeneration potions.
        if (player.getRemainingHitsPercentageAfterEndOfRound() < 0.5f) {
            Potion potion;
            final ConsumeItemAction healingAction;
            if (countHealingOrRegenPotions(hero) > 3
                    && (potion = findMatchingPotion(hero, Collections.singleton(PotionData.PotionType.HEALING))) != null) {
                healingAction = ConsumeItemAction.create(hero, potion);
            } else {
                healingAction = null;
            }
            if (healingAction != null) {
                return healingAction;
            }
        }

        // The mana threshold is half the pool, with at least 1 point used.
        if (player.getManaUsed() >= Math.max(1.0f, player.getMana() * 0.5f)) {
            final Potion potion = findMatchingPotion(hero, Collections.singleton(PotionData.PotionType.MANA));
            if (potion != null) {
                return ConsumeItemAction.create(hero, potion);
            }
        }
        // This method never returns null.
        return new RestAction(hero);
    }

    /**
     * Determines the chance that the hero tries a defensive action
     */
    public double getAttackChance(final HeroSprite hero) {
        // Used both as the chance of trying a defensive action and as a check that such actions
        // are possible at all, since it must be above 0.
        return 0.4;
    }

    /**
     * Determines the chance that the hero tries an attack at range
     */
    public double getSpecialChance(final HeroSprite hero) {
        return 0.4;
    }

    /**
     * Checks whether the hero should look for a combat position like a ranged attacker
     *
     * @param hero the controlled hero
     * @return true to look for such a position
     */
    public boolean hasSpecialReach(final HeroSprite hero) {
        return false;
    }

    /**
     * Gets all potions of the given types the hero carries
     *
     * @param hero the controlled hero
     * @param types potion types to look for
     * @return map of the potions and their numbers
     */
    public static Map<Potion, Integer> determineAllPotionsOfTypesFor(final HeroSprite hero, final Collection<PotionData.PotionType> types) {
        // The keys come from a map, so Collectors.toMap never meets duplicate keys. The values are
        // the carried counts.
        return ((PlayerCharacter) hero.getCharacter()).getAllItems().entrySet().stream()
                .filter(e -> ((Item) e.getKey()).getType() == ItemData.ItemType.POTION)
                .filter(e -> types.contains(((Potion) e.getKey()).getPotionType()))
                .collect(Collectors.toMap(e -> (Potion) e.getKey(), Map.Entry::getValue));
    }

    /**
     * Maps a value to a chance
     *
     * @param value the value to map
     * @return the chance between 0 and 0.6
     */
    public static double levelBonusFor(final int value) {
        // Values below 10 give 0, values from 10 to 39 give 0.2, values from 40 to 79 give 0.4,
        // and 80 or more give the last value.
        if (value < 10) {
            return 0.0;
        }
        if (value < 40) {
            return 0.2;
        }
        if (value < 80) {
            return 0.4;
        }
        return 0.6000000000000001;
    }

    /**
     * Determines a potion of the given types with a potency fitting the dungeon level
     *
     * @param hero controlled hero
     * @param types potion types to look for
     * @return the potion to choose, null if none was found
     */
    public static Potion findBestPotion(final HeroSprite hero, final Set<PotionData.PotionType> types) {
        final int level = hero.getGame().getLevel();
        // Required potency rises by one per ten levels and is capped at 6. Levels 0 to 9 need 1,
        // level 23 needs 3, and level 50 or higher needs 6.
        final int maxNeededPotion = level < 10 ? 1 : level < 20 ? 2 : level < 30 ? 3 : level < 40 ? 4 : level < 50 ? 5 : 6;
        // Mana potions pass whatever their potency. The sort is by descending potency.
        final List<Potion> fittingPotions = determineAllPotionsOfTypesFor(hero, types).keySet().stream()
                .filter(p -> p.getPotency() >= maxNeededPotion || PotionData.PotionType.MANA.equals(p.getPotionType()))
                .sorted((p1, p2) -> -Integer.compare(p1.getPotency(), p2.getPotency()))
                .collect(Collectors.toList());

        // With potencies 5, 4 and 3, potency 4 is returned. A single fitting potion is returned as
        // is.
        if (!fittingPotions.isEmpty()) {
            // the potions are sorted by descending potency, prefer the second strongest one
            return fittingPotions.size() == 1 ? fittingPotions.get(0) : fittingPotions.get(1);
        } else if (!types.contains(PotionData.PotionType.REGENERATION)) {
            // no potions of matching type found, try regeneration instead
            return findBestPotion(hero, Collections.singleton(PotionData.PotionType.REGENERATION));
        } else {
            // A set that already contains REGENERATION does not recurse, so the fallback runs at
            // most once.
            return null;
        }
    }

    /**
     * Determines the weakest potion of the given types that is weaker than the best fitting potion
     *
     * @param hero controlled hero
     * @param types potion types to look for
     * @return the potion to choose, null if none was found
     */
    public static Potion findMatchingPotion(final HeroSprite hero, final Set<PotionData.PotionType> types) {
        final Potion toSacrificeForPotency = findBestPotion(hero, types);
        // Keeps potency-1 potions and those weaker than the best fit. If findBestPotion finds
        // nothing, only potency-1 potions remain.
        final List<Potion> potions = determineAllPotionsOfTypesFor(hero, types).keySet().stream()
                .filter(p -> p.getPotency() == 1 || toSacrificeForPotency != null && p.getPotency() < toSacrificeForPotency.getPotency())
                .sorted(Comparator.comparingInt(Potion::getPotency)).collect(Collectors.toList());
        // Sorted ascending, so the weakest qualifying potion is used.
        if (!potions.isEmpty()) {
            return potions.get(0);
        } else if (!types.contains(PotionData.PotionType.REGENERATION)) {
            // no potions of matching type found, try regeneration instead
            return findMatchingPotion(hero, Collections.singleton(PotionData.PotionType.REGENERATION));
        } else {
            // As in findBestPotion, the regeneration fallback recurses at most once.
            return null;
        }
    }

    /**
     * Counts the healing and regeneration potions of the hero
     *
     * @param hero controlled hero
     * @return number of potions
     */
    public static long countHealingOrRegenPotions(final HeroSprite hero) {
        // This sums carried counts rather than distinct potions: three of one healing potion plus
        // one regeneration potion counts as 4.
        return determineAllPotionsOfTypesFor(hero, Arrays.asList(PotionData.PotionType.HEALING, PotionData.PotionType.REGENERATION)).values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Checks whether the player identified the given monster, doing a monster lore check if allowed
     *
     * @param player the player character
     * @param monster the monster to identify
     * @return true if the monster was identified
     */
    public static boolean monsterLoreCheck(final PlayerCharacter player, final MonsterSprite monster) {
        final Skill skill = Skill.forName("Monster Lore");
        // A stored successful result skips a new check.
        if (monster.wasSkillCheckResultSuccessfulFor(player, skill)) {
            return true;
        }
        if (monster.isSkillCheckAllowedFor(player, skill)) {
            final SkillCheckContext check = SkillCheckContext.create();
            check.character = player;
            check.skill = skill;
            check.sprite = monster;
            // Each monster level lowers the check by 2: level 5 gives -10.
            check.skillModifier = -monster.getCharacter().getLevel() * 2;
            check.successHandler = () -> {
            };
            check.execute();
            // The outcome is read right after execute(). If no check is allowed, false is
            // returned.
            return monster.wasSkillCheckResultSuccessfulFor(player, skill);
        }
        return false;
    }
}
