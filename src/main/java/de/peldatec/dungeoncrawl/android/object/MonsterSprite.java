package de.peldatec.dungeoncrawl.android.object;

import app.common.util.Point2;
import app.spell.AiAction;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.effect.DecoyEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;

import image.LoadedImage;

import java.util.Comparator;
import java.util.List;

/**
 * Sprite of a monster, controlled by the monster AI.
 */
public class MonsterSprite extends AiControllableSprite<MonsterCharacter> {

    /**
     * Create a monster sprite; its character is set afterwards.
     *
     * @param game  game the sprite belongs to
     * @param image image of the monster
     * @return created sprite
     */
    public static MonsterSprite createWith(final DungeonCrawlGame game, final Object image) {
        final MonsterSprite result = new MonsterSprite();

        result.setGame(game);
        result.setImage((LoadedImage) image);

        return result;
    }

    /**
     * @param monster monster to check
     * @return true if the monster takes part in the game and is alive
     */
    public static boolean isActiveMonster(final MonsterSprite monster) {
        return monster.isActive() && monster.getCharacter().isAlive();
    }

    /**
     * @param monster monster whose view counts
     * @param other   another creature
     * @return true if the monster regards the other creature as its enemy
     */
    public static boolean accepts(final MonsterSprite monster, final AiControllableSprite other) {
        return monster.isEnemyOf(other);
    }

    /**
     * The enemy to deal with: the first of the enemies it detects, else the closest living enemy,
     * whom the monster AI may not yet see or hear. Passive monsters have no enemies; a monster under
     * a decoy spell goes for the closest decoy.
     *
     * @return enemy sprite or null if there is none
     */
    @Override
    public CreatureSprite<?> determineEnemySprite() {
        final MonsterData.AiType ownType = getCharacter().getAiType();

        if (ownType == MonsterData.AiType.PASSIVE) {
            return null;
        }
        final Point2 position = getTileLocation();

        // a monster under a decoy spell follows the closest decoy instead
        if (getCharacter().hasEffectOfType(DecoyEffect.class)) {
            final MonsterSprite decoy = getGame().getOrLoadMap().getMonsterSprites().stream()
                    .filter(monster -> monster.getCharacter().getType().contains("Decoy") && monster.getCharacter().isAlive())
                    .min(Comparator.comparingDouble(monster -> monster.getTileLocation().distanceTo(position)))
                    .orElse(null);

            if (decoy != null) {
                return decoy;
            }
        }
        // monsters fight the hero and his friends, friendly creatures fight the monsters
        final MonsterData.AiType enemyType = ownType == MonsterData.AiType.ENEMY ? MonsterData.AiType.FRIENDLY : MonsterData.AiType.ENEMY;
        final List<AiControllableSprite<?>> detected = determineDetectedEnemySpritesOrderedByDistanceAndCover(enemyType, VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY);

        if (!detected.isEmpty()) {
            return detected.get(0);
        }

        return getGame().getOrLoadMap().determineCreatureSpritesWithAiType(enemyType).stream()
                .filter(creature -> creature != null && creature.getCharacter().isAlive())
                .min(Comparator.comparingDouble(creature -> creature.getTileLocation().distanceTo(position)))
                .orElse(null);
    }

    @Override
    public AiAction determineCombatActionAgainst(final CreatureSprite<?> target, final AiMode aiMode) {
        return getGame().getMonsterAiHandler().determineActionAgainst(this, target, aiMode);
    }
}
