/*
 * Puts many single-argument tests behind one Predicate class, with the kind fixed at construction
 * choosing the test. test casts its argument to the type that kind expects, so the kind must match
 * the stream's element type or a ClassCastException follows. Several kinds share a test: 7, 10, 16
 * and 28 are plain non-null checks, and 11 and 12 both detect stairs moves. The and, or and negate
 * overrides handle no kinds in their switches and fall back to the default Predicate combinators.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.IlluminatingSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import app.spell.AiAction;

import java.util.function.Predicate;

public final class SpriteFilterPredicate implements Predicate {
    public final int kind;

    @Override // java.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.and(predicate);
    }

    public SpriteFilterPredicate(int i) {
        this.kind = i;
    }

    @Override // java.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.or(predicate);
    }

    @Override // java.util.function.Predicate
    public final Predicate negate() {
        switch (this.kind) {
        }
        return Predicate.super.negate();
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 3:
                // A null value passes the cast and isInstance returns false; any other
                // non-AiControllableSprite throws on the cast.
                return MonsterSprite.class.isInstance((AiControllableSprite) obj);
            case 4:
                return HeroEnemyDetector.testLacksLongReach((MonsterSprite) obj);
            case 7:
                return obj != null;
            case 10:
                return obj != null;
            case 11:
                return AiPathPlanner.isStairsMove((AiAction) obj);
            case 12:
                return AiPathPlanner.isStairsMove((AiAction) obj);
            case 13:
                return AiPathPlanner.isTeleportMove((AiAction) obj);
            case 15:
                return QuestManager.isQuestStateNew((QuestState) obj);
            case 16:
                return obj != null;
            case 17:
                return SpellCastingHelper.isBlocking((GameSprite) obj);
            case 18:
                return DungeonCrawlTileMap.isRemainingEnemy((MonsterSprite) obj);
            case 20:
                return DungeonCrawlTileMap.isLightSource((GameSprite) obj);
            case 23:
                // The value is dereferenced, so null elements throw here unless an earlier filter
                // removed them.
                return ((MonsterSprite) obj).isVisible();
            case 24:
                return ((GameSprite) obj).isMobile();
            case 25:
                return DungeonCrawlTileMap.isActiveEnemy((MonsterSprite) obj);
            case 26:
                return DungeonCrawlTileMap.isActiveMonsterAlive((MonsterSprite) obj);
            case 27:
                // Null gives false here, because isInstance rejects null.
                return IlluminatingSprite.class.isInstance((GameSprite) obj);
            case 28:
                return obj != null;
            // Every unlisted kind reaches this branch, including 0 to 2, the gaps 5, 6, 8, 9, 14,
            // 19, 21 and 22, negative kinds and any kind above 28.
            default:
                return DungeonCrawlTileMap.isDoorVisible((DoorSprite) obj);
        }
    }
}
