/*
 * Finds and ranks the monsters that matter to one hero's combat decisions. getDetectedEnemies asks
 * the hero for ENEMY-type sprites in its distance-and-cover order for a given visibility state,
 * then filters and maps them and caches the list for that state. The other getters build the
 * nearest, first-seen and attacking enemies from those lists and keep them in fields. No method
 * here clears these caches, so a detector keeps the results of its first queries. The static test
 * methods give the predicate classes in these stream pipelines access to the private checks.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.SpriteCostRule;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;

import app.common.util.Point2;
import app.common.util.RadiusFilter;
import app.spell.AiAction;
import app.spell.AttackAction;

import java.util.stream.Collectors;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pathfinding.Node;
import pathfinding.Pathfinder;

public final class HeroEnemyDetector {
    /**
     * Maps each VisibilityState to the enemy list computed for it, so each state is computed at
     * most once through getDetectedEnemies.
     */
    public final HashMap enemyCache = new HashMap();
    public final HeroSprite hero;
    public List attackingEnemies;
    public MonsterSprite nearestEnemy;
    public MonsterSprite seenEnemy;

    public HeroEnemyDetector(HeroSprite heroSprite) {
        if (heroSprite == null) {
            throw new NullPointerException("heroSprite is marked non-null but is null");
        }
        this.hero = heroSprite;
    }

    /**
     * This and the following static wrappers only forward their arguments, so predicate objects
     * can call the private checks below.
     */
    public static boolean testCanAttackHero(HeroEnemyDetector detector, MonsterSprite monsterSprite) {
        return detector.canAttackHero(monsterSprite);
    }

    public static boolean testReachableByPath(Point2 point2, DungeonCrawlTileMap dungeonCrawlTileMap, MonsterSprite monsterSprite) {
        return isReachableByPath(point2, dungeonCrawlTileMap, monsterSprite);
    }

    public static boolean testWithinReachDistance(Point2 point2, MonsterSprite monsterSprite) {
        return isWithinReachDistance(point2, monsterSprite);
    }

    public static Boolean testPathStep(RadiusFilter radiusFilter, Node node) {
        return isStepInRadius(radiusFilter, node);
    }

    public static boolean testEngagedWith(HeroEnemyDetector detector, MonsterSprite monsterSprite) {
        return detector.isEngagedWith(monsterSprite);
    }

    public static boolean testLacksLongReach(MonsterSprite monsterSprite) {
        return lacksLongReach(monsterSprite);
    }

    public final List<MonsterSprite> getDetectedEnemies(VisibilityState visibilityState) {
        VisibilityState visibilityState2 = visibilityState;
        List list = (List) this.enemyCache.get(visibilityState2);
        if (list != null) {
            return list;
        }
        // filter and map keep the hero's ordering, which getNearestEnemy and getFirstSeenEnemy
        // rely on when they take the first element.
        List list2 = (List) this.hero.determineDetectedEnemySpritesOrderedByDistanceAndCover(MonsterData.AiType.ENEMY, visibilityState2).stream().filter(new SpriteFilterPredicate(3)).map(new DispatchFunction(13)).collect(Collectors.toList());
        // An empty list is cached too, so a state with no enemies is not queried from the hero
        // again.
        this.enemyCache.put(visibilityState2, list2);
        return list2;
    }

    public final MonsterSprite getNearestEnemy() {
        // A null result is not stored: when no enemy is detected the field stays null, and the
        // next call repeats the lookup against the cached list.
        if (this.nearestEnemy == null) {
            this.nearestEnemy = (MonsterSprite) getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().findFirst().orElse(null);
        }
        return this.nearestEnemy;
    }

    public final MonsterSprite findNearestVisibleEnemy(Point2 point2) {
        DungeonCrawlTileMap orLoadMap = this.hero.getGame().getOrLoadMap();
        // Returns any detected enemy that passes all three filters, the last being a bounded path
        // search from point2; it returns null when none passes.
        return (MonsterSprite) getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().filter(new SpriteFilterPredicate(4)).filter(new MonsterPredicate(point2, 5)).filter(new PathReachPredicate(point2, orLoadMap)).findAny().orElse(null);
    }

    public final MonsterSprite getFirstSeenEnemy() {
        if (this.seenEnemy == null) {
            // An enemy in the SEEN state is preferred, and the broader SEEN_OR_HEARD_OR_VISIBILITY
            // list is used only when no SEEN enemy exists.
            this.seenEnemy = (MonsterSprite) getDetectedEnemies(VisibilityState.SEEN).stream().findFirst().orElse(null);
            if (this.seenEnemy == null) {
                this.seenEnemy = (MonsterSprite) getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().findFirst().orElse(null);
            }
        }
        return this.seenEnemy;
    }

    public final List<MonsterSprite> getEnemiesAttackingHero() {
        if (this.attackingEnemies == null) {
            // The result is stored on the first call, even when empty, so later calls return the
            // same list object.
            this.attackingEnemies = (List) getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().filter(new MultiPredicate(17)).filter(new MonsterFilter(this, 0)).filter(new MonsterFilter(this, 1)).collect(Collectors.toList());
        }
        return this.attackingEnemies;
    }

    private boolean canAttackHero(MonsterSprite monsterSprite) {
        return monsterSprite.canAttack(this.hero);
    }

    private static boolean lacksLongReach(MonsterSprite monsterSprite) {
        // True only when the monster has neither a long-reach weapon nor a ranged attack.
        return !monsterSprite.getCharacter().hasLongReachWeapon() && !monsterSprite.getCharacter().isRangedAttacker();
    }

    private boolean isEngagedWith(MonsterSprite monsterSprite) {
        AiAction lastAction = monsterSprite.getLastAction();
        // Any last action that is not an attack counts as engaged, including null, because null
        // fails instanceof.
        if (!(lastAction instanceof AttackAction)) {
            return true;
        }
        AttackAction attackAction = (AttackAction) lastAction;
        // A monster that is attacking someone else still counts when its current target is already
        // dead.
        return this.hero.equals(attackAction.target) || !attackAction.target.getCharacter().isAlive();
    }

    private static Boolean isStepInRadius(RadiusFilter radiusFilter, Node node) {
        return radiusFilter.isWithin((Point2) node.value);
    }

    private static boolean isReachableByPath(Point2 point2, DungeonCrawlTileMap dungeonCrawlTileMap, MonsterSprite monsterSprite) {
        // Adjacent sprites count as reachable without a path search
        if (monsterSprite.getTileLocation().distanceTo(point2) < 2.0d) {
            return true;
        }
        // A RadiusFilter centred on point2 with argument 8 limits the search through the node
        // filter set below.
        RadiusFilter radiusFilter = new RadiusFilter(point2, 8);
        TileGraph graph = dungeonCrawlTileMap.getGraph();
        List asList = Arrays.asList(new Point2[]{point2, monsterSprite.getTileLocation()});
        Set emptySet = Collections.emptySet();
        // The subgraph is built around the two endpoints and weighted by a SpriteCostRule for this
        // monster.
        Pathfinder aStar = dungeonCrawlTileMap.createPathfinderFor(graph.createSubGraph(new SpriteCostRule(monsterSprite, 1), (List) asList, emptySet));
        aStar.nodeFilter = new SwitchFunction(radiusFilter, 0);
        aStar.start = new Node(point2.hashCode(), point2);
        // The cost cap of 5 matches the 5.0 limit in isWithinReachDistance, and the next line
        // allows only orthogonal steps.
        aStar.maxCost = 5.0d;
        aStar.allowDiagonal = false;
        aStar.search(Node.of(monsterSprite.getTileLocation()));
        // A null path means no route was found within these limits.
        return aStar.path != null;
    }

    private static boolean isWithinReachDistance(Point2 point2, MonsterSprite monsterSprite) {
        // The bound is inclusive, so a distance of exactly 5.0 passes.
        return monsterSprite.getTileLocation().distanceTo(point2) <= 5.0d;
    }
}
