package de.peldatec.dungeoncrawl.android.object;

import android.app.Activity;

import app.dispatch.HandlerRunnable;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.common.game.object.animation.android.FadeOutAnimation;
import de.peldatec.common.game.object.animation.android.MovementAnimation;
import de.peldatec.dungeoncrawl.android.core.AiPathPlanner;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.DispatchFunction;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.HeroEnemyDetector;
import de.peldatec.dungeoncrawl.android.core.LevelChoiceHandler;
import de.peldatec.dungeoncrawl.android.core.MapFunction;
import de.peldatec.dungeoncrawl.android.core.MeleeRangeFilter;
import de.peldatec.dungeoncrawl.android.core.MonsterPredicate;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.SpriteAction;
import de.peldatec.dungeoncrawl.android.core.SpriteFilterPredicate;
import de.peldatec.dungeoncrawl.android.core.TileMapFunction;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.map.LightingMap;
import de.peldatec.dungeoncrawl.android.map.SizeCostRule;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TeleportPoint;

import app.spell.AiAction;
import app.spell.AttackAction;
import app.spell.AutoPlayAction;
import app.spell.DispelCreatureAction;

import helper.ResourceHelper;

import image.LoadedImage;

import location.LocationUtils;

import resources.ResourceService;

import app.menu.AppUtils;

import app.common.util.Dimension;
import app.common.util.Point2;
import app.common.util.Rectangle;
import app.common.util.ServiceLocator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Represents the player hero of the game character in Android graphics mode
 * 
 */
public class HeroSprite extends AiControllableSprite<PlayerCharacter> {

	private transient HeroEnemyDetector heroCombatAiContext;

	/**
	 * Create a hero sprite for the given game and character
	 * 
	 * @param game	game we are creating this sprite for
	 * @param character	associated character
	 * @return	newly created hero sprite
	 */
	public static HeroSprite createFor(final DungeonCrawlGame game, final PlayerCharacter character) {
		final HeroSprite heroSprite = new HeroSprite();

		// Game and character must be set before refreshImage, which reads the resource manager
		// from the game and the portrait components from the character.
		heroSprite.setGame(game);
		heroSprite.setCharacter(character);
		heroSprite.setActive(true);
		heroSprite.refreshImage();

		return heroSprite;
	}

	@Override
	public void setCharacter(final PlayerCharacter character) {
		super.setCharacter(character);
	}

	/**
	 * Clear queued actions but continue auto-play if game mode requires it
	 */
	public void clearQueuedActionsContinuingAutoPlay() {
		// Clearing first leaves a fresh auto-play action as the only queued action in auto-play
		// mode; in other modes the queue ends up empty.
		clearQueuedActions();
		if (getGame().hasGameMode(GameMode.AUTO_PLAY)) {
			addQueuedAction(new AutoPlayAction(this));
		}
	}

	@Override
	public AiAction determineCombatActionAgainst(final CreatureSprite<?> target, final AiMode aiMode) {
		final AiAction result;

		getGame().getHeroAiHandlerFactory().checkCharacter(getCharacter());
		// A creature owned by the hero is dispelled rather than attacked; every other target gets
		// a plain attack.
		if (isOwnerOf(target)) {
			result = new DispelCreatureAction(this, target);
		} else {
			result = new AttackAction(this, target);
		}

		return result;
	}

	/**
	 * Determine the fields around the hero we would like to move to
	 *
	 * @return set of fields we would like to move to
	 */
	public Set<Point2> determineFieldsToMoveTo() {
		return (Set<Point2>) getGame().getOrLoadMap().getStreamOfFieldsAround(getTileLocation()).filter(new MeleeRangeFilter(5, this)).collect(Collectors.toSet());
	}

	/**
	 * Determine which monsters are not visible but have been detected
	 * 
	 * @return	set of detected monsters which are invisible to the player
	 */
	public Set<MonsterSprite> determineUnseenButDetectedMonsters() {
		final DungeonCrawlTileMap map = getGame().getMap();

		if (map == null) {
			return Collections.emptySet();
		}

		final List<MonsterSprite> monsterSprites = map.getMonsterSprites();
		// Starts as the immutable shared empty set and is replaced by a HashSet only when the
		// first monster qualifies, so nothing is allocated when no monster is detected; callers
		// must not add to the returned set.
		Set<MonsterSprite> unseenButDetectedMonsters = Collections.emptySet();

		for (int i = 0, monstersCount = monsterSprites.size(); i < monstersCount; ++i) {
			final MonsterSprite monsterSprite = monsterSprites.get(i);

			// A monster counts only while it cannot be seen and is either heard or its last action
			// was an attack aimed at this very hero, compared by identity.
			if (!canSee(monsterSprite) && (canHear(monsterSprite) ||
					(monsterSprite.getLastAction() instanceof AttackAction && this == ((AttackAction) monsterSprite.getLastAction()).target))) {
				if (unseenButDetectedMonsters.isEmpty()) {
					unseenButDetectedMonsters = new HashSet<>();
				}
				unseenButDetectedMonsters.add(monsterSprite);
			}
		}

		return unseenButDetectedMonsters;
	}

	/**
	 * Determine the fields we currently can see from a given map.
	 * The method uses shadow casting to find out the visible fields.
	 *
	 * @return	visible fields from the hero's perspective mapped to their light amount
	 */
	public Map<Point2, Float> determineVisibleFields() {
		final Map<Point2, Float> result = new HashMap<>();
		final Point2 heroTileLocation = this.getTileLocation();
		final int visionRange = this.getCharacter().getVisionRange();
		final DungeonCrawlTileMap tileMap = getGame().getMap();

		if (tileMap == null) {
			return Collections.emptyMap();
		}

		final DungeonMap mapDef = tileMap.getMapDefinition();
		// find out the sprites that block visibility
		// determine the fields we cannot look through
		final Map<Point2, GameSprite> visionBlockingSprites = tileMap.determineVisionBlockingSprites();
		// determine the amount of light available at the hero's location
		final float lightAmount = getCharacter().getLightSource() == null ? 0.35f : 1.0f;
		// use shadow casting for computing the visibility on the map
		final LightingMap lightingMap = tileMap.getShadowCasting();

		// as map position use the hero's location, as radius use the size of the map and as maximum strength the light amount
		lightingMap.origin = heroTileLocation;
		// The radius spans the whole map, so the shadow casting reaches every field; the vision
		// range and illumination limit the result afterwards.
		lightingMap.radius = Math.max(mapDef.getWidth(), mapDef.getHeight());
		lightingMap.strength = lightAmount;
		// set the values of the blocking map for the shadow casting;
		// also don't let the hero see behind special tiles or monsters
		final float[][] blockingMap = lightingMap.blocking;

		// The blocking map is refilled from tile data on every call, and the sprite fields are
		// marked fully opaque only after that copy, which would otherwise overwrite them.
		tileMap.copyTileCharDataIntoResistanceMap(blockingMap);
		for (final Point2 p : visionBlockingSprites.keySet()) {
			blockingMap[p.x][p.y] = 1.0f;
		}
		// Without an illumination map the result stays empty.
		final float[][] illumination = tileMap.getIlluminationMap();

		// visible fields are only determined if there is an illumination map
		if (illumination != null) {
			// perform the shadow casting
			final float[][] visibilityMap = lightingMap.computeVisibility();

			// for all fields reached by the shadow casting compute if we can see them from our position (it needs to be within vision range or be illuminated)
			for (int x = 0, widthX = visibilityMap.length; x < widthX; ++x) {
				// Assumes a rectangular, non-empty grid where every column is as long as the
				// first.
				for (int y = 0, widthY = visibilityMap[0].length; y < widthY; ++y) {
					if (visibilityMap[x][y] > 0.0f) {
						// determine the distance from the current field to the hero's position
						final Point2 fieldPos = Point2.of(x, y);
						// Within vision range the light falls off linearly toward the edge, but
						// never below the field's illumination or 0.1; e.g. light 1.0, range 8,
						// distance 2 gives at least 0.75, and at distance 8 only the floor of 0.1
						// or the illumination remains.
						final double distance = fieldPos.distanceTo(heroTileLocation);

						// if it is within our vision range ...
						if (distance <= visionRange) {
							// ... add it to the visible fields
							result.put(fieldPos, Math.max(0.1f, Math.max((float) ((double) lightAmount * (visionRange - distance) / visionRange), illumination[x][y])));
						}
						// ... otherwise check if there's light falling on the field
						else if (illumination[x][y] > 0.0f) {
							// Beyond vision range a field is included only when lit, valued at its
							// illumination; dark fields out of range are left out.
							result.put(fieldPos, illumination[x][y]);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Find the summoned creatures which are under attack
	 *
	 * @return list of these creature sprites
	 */
	public List<MonsterSprite> findSummonedCreaturesUnderAttack() {
		return (List) getGame().getOrLoadMap().getActiveMonsterSprites().stream().filter(new MeleeRangeFilter(6, this)).filter(new SizeCostRule(28)).collect(Collectors.toList());
	}

	public HeroEnemyDetector getHeroCombatAiContext() {
		return heroCombatAiContext;
	}

	@Override
	public Point2 getLocation() {
		return LocationUtils.getLocation(this);
	}

	/**
	 * Use twice as much rounds for each action in case the hero is stalking
	 */
	@Override
	public int getNumberOfRoundsPerAction() {
		// Stalking doubles the rounds, e.g. a base of 3 becomes 6.
		return super.getNumberOfRoundsPerAction() * (getCharacter().getMovementType() == MovementType.STALK ? 2 : 1);
	}

	@Override
	public float getTransparency() {
		// Returns the inherited transparency when no character is set; a stalking hero is drawn
		// half transparent.
		return getCharacter() != null && getCharacter().getMovementType() == MovementType.STALK ? 0.5f : super.getTransparency();
	}

	public boolean isHeroUnderAttack() {
		return findAnyAttackingEnemySprite() != null;
	}

	@Override
	public boolean isInViewport(final Rectangle viewport) {
		return LocationUtils.isInViewport(this, viewport);
	}

	/**
	 * Checks if the hero is next to a closed door
	 *
	 * @return <code>true</code> if the hero is next to a closed door, <code>false</code> if not
	 */
	public boolean isNextToClosedDoor() {
		final DungeonCrawlTileMap map = getGame().getOrLoadMap();
		final Point2 pos = getTileLocation();

		// True as soon as the field in any direction around the hero passes all filters.
		return Arrays.stream(Direction.values()).map(new MapFunction(pos, 13)).map(new TileMapFunction(map, 3)).filter(new SpriteFilterPredicate(28)).filter(new SizeCostRule(26)).anyMatch(new SizeCostRule(27));
	}

	@Override
	public void moveAndZoomCamera() {
		// In auto-play the camera moves over 2 rounds instead of 4.
		final int roundsPerCameraMove = getGame().hasGameMode(GameMode.AUTO_PLAY) ? 2 : 4;

		getGame().getCameraHandler().moveAndZoom(roundsPerCameraMove);
	}

	/**
	 * Move to the given location.
	 * In case there is a teleport point or a stairway, the hero
	 * will adjust the map and position to teleport to the next level.
	 *
	 * @param location	location to move to
	 * @param movementType	movement type used
	 */
	@Override
	public boolean moveTo(final Point2 location, final MovementType movementType, final GameHost host) {
		// move the sprite
		if (super.moveTo(location, movementType, host)) {
			final AiPathPlanner movementHandler = this.getGame().getMovementHandler();
			final DungeonCrawlGame game = movementHandler.game;
			// The handling below acts on the game's current hero sprite rather than on this, and
			// is skipped entirely when the game has none.
			final HeroSprite heroSprite = game.getHeroSprite();

			if (heroSprite != null) {
				final Point2 heroSpriteLocation = heroSprite.getTileLocation();

				// Tiles outside the map bounds are never looked up.
				if (game.getOrLoadMap().getTileBounds().contains(heroSpriteLocation)) {
					final boolean autoPlayMode = game.hasGameMode(GameMode.AUTO_PLAY);

					// handle stairs and teleporters at the new position
					switch (game.getOrLoadMap().getMapDefinition().getTile(heroSpriteLocation)) {
						// only use the stairs outside auto-play and if no such action is queued
						case STAIRS_UP:
							// Stairs act only for a STAIRS move outside auto-play, and only when
							// no queued action matches the filter.
							if (movementType == MovementType.STAIRS && !autoPlayMode) {
								if (heroSprite.getQueuedActions().stream().noneMatch(new SpriteFilterPredicate(11))) {
									// Going up lands on the down stairs of the level above, one
									// level lower in number.
									movementHandler.moveToLevel(game.getLevel() - 1, TileType.STAIRS_DOWN, null);
								}
							}
							break;
						case STAIRS_DOWN:
							if (movementType == MovementType.STAIRS && !autoPlayMode) {
								if (heroSprite.getQueuedActions().stream().noneMatch(new SpriteFilterPredicate(12))) {
									movementHandler.descendToNextLevel();
								}
							}
							break;
						case TELEPORTER:
							if (movementType == MovementType.TELEPORT) {
								// when using a teleporter, set it as active teleporter and move to the main teleporter square
								if (!heroSprite.hasQueuedAction()) {
									// The sub teleporter is recorded before leaving, so the main
									// teleporter can later send the hero back to it; the hero then
									// moves to level 0.
									game.setActiveTeleportPoint(new TeleportPoint(heroSprite.getTileLocation(), game.getLevel()));
									movementHandler.moveToLevel(0, TileType.MAIN_TELEPORTER, null);
								}
							}
							break;
						case MAIN_TELEPORTER:
							// we need to check which level has a detected teleport point and prompt the user for it if needed
							if (movementType == MovementType.TELEPORT && heroSprite.getQueuedActions().stream().noneMatch(new SpriteFilterPredicate(13))) {
								// did we move to the main teleporter from a sub teleporter?
								if (game.getActiveTeleportPoint() != null) {
									// With exactly one entry, or in auto-play, the hero travels
									// without asking.
									final Map pointsToAreas = game.determineMapLevelsWithDetectedTeleporter();

									// if in auto-play mode or if there is only one detected teleport point to travel to move to it directly
									if (autoPlayMode || pointsToAreas.size() == 1) {
										movementHandler.moveToLevel(game.getActiveTeleportPoint().getDungeonLevel(), null, game.getActiveTeleportPoint().getSource());
										// Cleared only after its level and source were passed on;
										// clearing it first would lose the destination.
										movementHandler.game.setActiveTeleportPoint(null);
										// move to next square to arrive at the stairs or sub teleporter
										heroSprite.addQueuedAction(new AutoPlayAction(heroSprite));
									}
									// otherwise ask the user for where to travel to
									else {
										final Activity context = game.getContext();
										// Entries are mapped, sorted in descending natural order
										// and mapped again before being offered as choices.
										final List levels = (List) pointsToAreas.entrySet().stream().map(new DispatchFunction(15)).sorted(Comparator.reverseOrder()).map(new DispatchFunction(16)).collect(Collectors.toList());
										final LevelChoiceHandler onLevelChosen = new LevelChoiceHandler(0, movementHandler, pointsToAreas);

										// The choice dialog must be shown on the Android UI
										// thread, while this code may run on the game thread.
										context.runOnUiThread(new HandlerRunnable(context, levels, onLevelChosen, 3));
									}
								}
							}
							break;
					}

					// display game messages associated with the current tile
					final DungeonMap dungeonMap = game.getOrLoadMap().getMapDefinition();

					if (dungeonMap.messages.containsKey(heroSpriteLocation)) {
						final GameMessage message = (GameMessage) dungeonMap.messages.get(heroSpriteLocation);

						// A key present but mapped to null throws here instead of showing an empty
						// message.
						game.showGameMessage(Objects.requireNonNull(message));
					}
					
					// if a closed door is next to us in auto-play, replace the queued actions by a new auto-play action
					if (heroSprite.isNextToClosedDoor()) {
						if (game.hasGameMode(GameMode.AUTO_PLAY)) {					
							heroSprite.clearQueuedActionsContinuingAutoPlay();
						}
					}
				}
			}
			
			// True whenever the base move succeeded, even if the tile handling above was skipped.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the hero image based on the character's portrait components.
	 * Also adds the new image as first movement image.
	 */
	public void refreshImage() {
		final PlayerCharacter character = getCharacter();
		// For an id P the images are named P1 and P2; P1 must exist, P2 is optional.
		final String id = PlayerCharacter.determinePortaitImageIdFrom(character.determinePortaitImageComponents());
		final String image1Name = AppUtils.concat2(id, "1");
		final AndroidTile movementImage1Tile = getGame().getResourceManager().getTile(image1Name);
		// Throws when the first movement image cannot be found.
		final LoadedImage movementImage1 = LoadedImage.create(image1Name, Objects.requireNonNull(movementImage1Tile).getLoadedImage().bitmap);
		final String image2Name = AppUtils.concat2(id, "2");
		final AndroidTile movementImage2Tile = getGame().getResourceManager().getTile(image2Name);

		// the default portrait is also the normal player image
		setImage(movementImage1);

		// set the movement images
		getMovementImages().clear();
		// The movement images end up as one or two entries, always starting with the portrait
		// image.
		getMovementImages().add(movementImage1);
		if (movementImage2Tile != null) {
			final LoadedImage movementImage2 = LoadedImage.create(image2Name, movementImage2Tile.getLoadedImage().bitmap);

			getMovementImages().add(movementImage2);
		}
	}

	/**
	 * Pick an enemy to attack
	 *
	 * @return	sprite of the enemy to attack
	 */
	@Override
	public MonsterSprite determineEnemySprite() {
		return new HeroEnemyDetector(this).getFirstSeenEnemy();
	}

	public void setHeroCombatAiContext(final HeroEnemyDetector heroCombatAiContext) {
		this.heroCombatAiContext = heroCombatAiContext;
	}

	@Override
	public void setLocation(final Point2 location) {
		LocationUtils.setLocation(this, location);
	}

	/**
	 * Show a level up animation for the passed level increase
	 *
	 * @param n			number of levels gained
	 */
	public void showLevelUpAnimationFor(final int n) {
		final EffectFactory effects = EffectFactory.getInstance(this.getGame());
		// Integer offsets: for a 48×60 sprite the text starts at (-16, -12) and rises one full
		// height to (-16, -72).
		final Point2 startLocation = Point2.of(-getWidth() / 3, -getHeight() / 5);
		final Point2 endLocation = startLocation.subtractXY(0, getHeight());
		final ResourceService resources = (ResourceService) ServiceLocator.instance.services.get(ResourceService.class);
		final String levelUpString = String.format(ResourceHelper.getString(resources, R.string.msg_plusNLevel), n);
		// Starts once the hero's current animations end, so several effects play one after another
		// instead of overlapping.
		final long startDelay = determineEndOfLastAnimation();
		final DungeonCrawlGame game = effects.game;
		// The multiplier is clamped to at least 512: 1024 gives 3000, anything below 512 gives
		// 1500.
		final long duration = Math.max(512, game.getDurationMult1024()) * 3000 / 1024;
		// create the effect sprite
		final PointsFadingOutEffect levelUpEffect = PointsFadingOutEffect.getInstance(levelUpString, game.getRenderer().levelUpPaint);
		final Animation moveAnimation = MovementAnimation.createWithDistance(endLocation.x - startLocation.x, endLocation.y - startLocation.y).
				withStartDelay(startDelay).
				withDuration(duration);
		final Animation fadeOutAnimation =
				FadeOutAnimation.create().
						withStartDelay(startDelay).
						withDuration(duration).
						withPostFinishAction(new SpriteAction(levelUpEffect, 1));

		// create an animation effect sprite for the effect
		levelUpEffect.setLocation(startLocation);
		levelUpEffect.addAnimation(moveAnimation);
		levelUpEffect.addAnimation(fadeOutAnimation);
		((Animation) levelUpEffect.getAnimations().get(0)).withOnStartAction(new SpriteAction(levelUpEffect, 3));
		levelUpEffect.setVisibilityState(VisibilityState.INVISIBLE);
		levelUpEffect.setParent(this);
		// Level-up text uses z 1.0, XP text 0.9.
		levelUpEffect.setZ(1.0f);
		game.getOrLoadMap().addEffectSprite(levelUpEffect);
		game.playSound(SoundEffect.LEVEL_UP);
	}

	/**
	 * Show an XP animation for gaining the given amount of XP
	 *
	 * @param xp	XP gained
	 * @param victim	sprite of victim from which we gained xp
	 */
	public void showXpAnimationWith(final int xp, final CreatureSprite<?> victim) {
		final EffectFactory effects = EffectFactory.getInstance(this.getGame());
		final DungeonCrawlGame game = effects.game;
		final HeroSprite hero = game.getHeroSprite();
		// Offset of the victim from the hero in pixel coordinates.
		final Point2 startLocation = victim.getLocation().subtract(hero.getLocation());
		final Point2 startLocationRelativeToHero = Point2.of(-hero.getWidth() / 3, hero.getHeight() / 3);
		// determine the start location for the animation
		final Dimension renderDimension = game.getRenderer().viewport.size;
		// e.g. a viewport of 800×480 gives a radius of about 620.
		final double radius = Math.sqrt(renderDimension.width * renderDimension.height);
		Point2 start = startLocation;
		final Point2 end;

		// if the victim is too far away we start at the given radius around the end location
		if (Math.sqrt(startLocation.squaredDistanceTo(startLocationRelativeToHero)) > radius) {
			final double angle = startLocationRelativeToHero.angleTo(startLocation) / 180.0 * Math.PI;
			// e.g. radius 600 at 90 degrees gives an offset of (0, 600).
			final Point2 p = Point2.of((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius));

			start = startLocationRelativeToHero.translate(p.x, p.y);
		}
		end = startLocationRelativeToHero;

		final long startDelay = hero.determineEndOfLastAnimation();
		final ResourceService resources = (ResourceService) ServiceLocator.instance.services.get(ResourceService.class);
		final String xpString = String.format(ResourceHelper.getString(resources, R.string.msg_plusNXp), xp);
		// Scales with the square root of the tile distance: with a base of 3000, distance 4 gives
		// 3000, distance 1 gives 1500, and distance 0 gives no duration.
		final long duration = (int) (Math.sqrt(victim.getTileLocation().distanceTo(hero.getTileLocation())) / 2.0 * (Math.max(512, game.getDurationMult1024()) * 3000 / 1024));
		// create the effect sprite
		final PointsFadingOutEffect levelUpEffect = PointsFadingOutEffect.getInstance(xpString, game.getRenderer().xpPaint);
		final Animation moveAnimation = MovementAnimation.createWithDistance(end.x - start.x, end.y - start.y).
				withStartDelay(startDelay).
				withDuration(duration);
		final Animation fadeOutAnimation =
				FadeOutAnimation.create().
						withStartDelay(startDelay).
						withDuration(duration).
						withPostFinishAction(new SpriteAction(levelUpEffect, 1));

		// create an animation effect sprite for the effect
		levelUpEffect.setLocation(start);
		levelUpEffect.addAnimation(moveAnimation);
		levelUpEffect.addAnimation(fadeOutAnimation);
		((Animation) levelUpEffect.getAnimations().get(0)).withOnStartAction(new SpriteAction(levelUpEffect, 2));
		levelUpEffect.setVisibilityState(VisibilityState.INVISIBLE);
		levelUpEffect.setParent(hero);
		levelUpEffect.setZ(0.9f);
		game.getOrLoadMap().addEffectSprite(levelUpEffect);
	}

	/**
	 * Update the visible fields
	 */
	public void updateVisibleFields() {
		final DungeonCrawlTileMap tileMap = getGame().getMap();

		if (tileMap == null) {
			return;
		}

		tileMap.setVisibleFields(determineVisibleFields());
		tileMap.setUnseenButDetectedMonsters(determineUnseenButDetectedMonsters());
	}

	public boolean wasDetectedByMonstersNearby() {
		final Point2 location = this.getTileLocation();

		return this.getGame().getOrLoadMap().getActiveMonsterSprites().stream().anyMatch(new MonsterPredicate(location, 11));
	}

	/**
	 * @param door door next to the hero
	 * @return true if the hero sees the door, secret doors not being found yet don't count
	 */
	public static boolean isVisibleDoor(final DoorSprite door) {
		return door.isVisible() && !door.isHidden();
	}

	/**
	 * @param monster a creature
	 * @return true if an enemy of the creature attacked it with its last action
	 */
	public static boolean hasAttackingEnemy(final MonsterSprite monster) {
		return monster.getGame().getOrLoadMap().getActiveMonsterSprites().stream()
				.anyMatch(other -> other.isEnemyOf(monster) && other.isAttacking(monster));
	}

	/**
	 * @param position  map position
	 * @param direction direction
	 * @return the neighbouring field in the direction
	 */
	public static Point2 resolveFieldLocation(final Point2 position, final Direction direction) {
		return position.plus(direction.offset);
	}

	/**
	 * @param map      tile map
	 * @param position map position
	 * @return the door at the position or null
	 */
	public static DoorSprite getDoorSpriteAt(final DungeonCrawlTileMap map, final Point2 position) {
		return map.getSpriteOfTypeAt(DoorSprite.class, position);
	}

	/**
	 * @param position map position
	 * @param monster  monster
	 * @return true if the monster stands next to the position or on it
	 */
	public static boolean isMonsterNear(final Point2 position, final MonsterSprite monster) {
		return monster.getTileLocation().distanceTo(position) < 2;
	}
}
