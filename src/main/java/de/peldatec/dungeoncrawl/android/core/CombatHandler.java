package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.common.util.Line;
import app.common.util.Point2;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Rules of combat: who can attack whom with which weapon or spell, and how the positions of the
 * fighters change their chances to hit
 */
public final class CombatHandler {

    /**
     * obstruction from which on an attack is impossible
     */
    private static final int BLOCKING_OBSTRUCTION = 100;
    /**
     * obstruction of a field that is not transparent, such as a wall
     */
    private static final int WALL_OBSTRUCTION = 1000;
    /**
     * flight time of a missile per tile in milliseconds, at normal game speed
     */
    private static final int MISSILE_MILLIS_PER_TILE = 100;

    public final DungeonCrawlGame game;

    public CombatHandler(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Find the offensive spells the hero can cast at the given creature
     *
     * @param hero   the hero
     * @param target the creature to hit
     * @return spells hitting the creature, may be empty
     */
    public static Collection<Spell> findHittingSpells(final HeroSprite hero, final CreatureSprite<?> target) {
        return new SpellCastingHelper(hero.getGame()).determineHeroSpellsToCastAt(target.getTileLocation()).stream()
                .filter(CombatHandler::isAttackSpell)
                .collect(Collectors.toList());
    }

    /**
     * Can the attacker attack the target from its current position with the given weapon?
     */
    public static boolean canAttackWithWeapon(final MonsterSprite attacker, final CreatureSprite<?> target, final WeaponData weaponData) {
        return attacker.canAttackWithWeapon(target.getTileLocation(), weaponData);
    }

    /**
     * Can the attacker hit the target from its current position with the given weapon?
     */
    public static boolean canHitWithWeapon(final CreatureSprite<?> attacker, final CreatureSprite<?> target, final WeaponData weaponData) {
        return attacker.canAttackWithWeapon(target.getTileLocation(), weaponData);
    }

    /**
     * Is the target right next to the attacker, which is able to attack?
     */
    public static boolean canAttackAdjacent(final MonsterSprite attacker, final CreatureSprite<?> target) {
        return isNextTo(attacker, target) && attacker.getCharacter().canAttack();
    }

    /**
     * Is the monster within the attack range of the given weapon of the hero, ignoring any
     * obstruction?
     */
    public static boolean isInWeaponRange(final HeroSprite hero, final MonsterSprite monster, final WeaponData weaponData) {
        return hero.getTileLocation().distanceTo(monster.getTileLocation()) <= weaponData.getAttackRange();
    }

    /**
     * Are both creatures on neighbouring fields, diagonals included?
     */
    public static boolean isNextTo(final CreatureSprite<?> creature, final CreatureSprite<?> other) {
        final double distance = creature.getTileLocation().distanceTo(other.getTileLocation());

        return distance > 0 && distance < 2;
    }

    /**
     * Can the hero push the creature back, i.e. is the creature next to the hero, who fights in
     * melee?
     */
    public static boolean canPushBack(final HeroSprite hero, final CreatureSprite<?> creature) {
        return isNextTo(hero, creature) && hero.getCharacter().getWeaponData().isMeleeWeapon();
    }

    /**
     * Has the character enough mana and ranks to cast the spell?
     */
    public static boolean canCastSpell(final PlayerCharacter character, final Spell spell) {
        return character.getSkillRankFor(spell) > 0 && character.getRemainingMana() >= spell.getMinMana();
    }

    /**
     * Is the spell an offensive one?
     */
    public static boolean isAttackSpell(final Spell spell) {
        return spell.getSpellType().isOffensive();
    }

    /**
     * Determine how long a missile flies over the given distance
     *
     * @param distance distance in tiles
     * @return flight time in milliseconds, shortened in fast game modes
     */
    public static int calculateMissileDuration(final double distance) {
        return (int) (distance * MISSILE_MILLIS_PER_TILE) * EffectUtil.getGame().getDurationMult1024() / 1024;
    }

    /**
     * Determine the cover that the things between attacker and target give the target against a
     * ranged weapon; melee weapons ignore cover
     *
     * @param from       position of the attacker
     * @param to         position of the target
     * @param weaponData weapon of the attacker
     * @return defense bonus of the target
     */
    public int determineCoverDefenseBonus(final Point2 from, final Point2 to, final WeaponData weaponData) {
        if (!weaponData.isRangedWeapon()) {
            return 0;
        }
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        int cover = 0;

        for (final Point2 field : fieldsBetween(from, to)) {
            for (final GameSprite sprite : map.getSpritesAt(field)) {
                cover += sprite.getCoverDefenseBonus();
            }
        }
        return cover;
    }

    /**
     * Determine how much the fields between attacker and target obstruct an attack; from 100 on
     * the attack is impossible. Walls always block, a ranged attack is obstructed by the cover of
     * the sprites in between, and a melee attack is blocked by any sprite that cannot be passed.
     *
     * @param from       position of the attacker
     * @param to         position of the target
     * @param weaponData weapon of the attacker
     * @return obstruction
     */
    public int determineObstruction(final Point2 from, final Point2 to, final WeaponData weaponData) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        int obstruction = 0;

        for (final Point2 field : fieldsBetween(from, to)) {
            final TileType tileType = map.getMapDefinition().getTile(field);

            if (tileType != null && !tileType.transparent) {
                obstruction += WALL_OBSTRUCTION;
            }
            for (final GameSprite sprite : map.getSpritesAt(field)) {
                if (weaponData.isRangedWeapon()) {
                    obstruction += sprite.getCoverDefenseBonus();
                } else if (!sprite.canMoveThrough()) {
                    obstruction += BLOCKING_OBSTRUCTION;
                }
            }
        }
        return obstruction;
    }

    /**
     * Determine by how much the first character is bigger than the second one
     *
     * @return difference of the body size factors in thousandths
     */
    public int determineSizeDifference(final GameCharacter character, final GameCharacter other) {
        return (int) ((character.getBodySize().sizeFactor - other.getBodySize().sizeFactor) * 1000);
    }

    /**
     * Determine the modification of an attack by the positions of the fighters: a bigger enemy is
     * easier to hit, cover makes it harder
     *
     * @param attacker the attacking character
     * @param from     position of the attacker
     * @param weapon   weapon used for the attack
     * @param enemy    the attacked character
     * @return modification of the attack
     */
    public int getAttackModifier(final GameCharacter attacker, final Point2 from, final Weapon weapon, final GameCharacter enemy) {
        return this.determineSizeDifference(enemy, attacker) * 20 / 1000
                - this.determineCoverDefenseBonus(from, enemy.getSprite().getTileLocation(), weapon.getWeaponData());
    }

    /**
     * Determine the chance to hit the enemy from the given position
     *
     * @param attacker the attacking character
     * @param from     position of the attacker
     * @param weapon   weapon used for the attack
     * @param enemy    the attacked character
     * @return chance to hit in percent
     */
    public int getHitProbability(final GameCharacter attacker, final Point2 from, final Weapon weapon, final GameCharacter enemy) {
        if (this.determineObstruction(from, enemy.getSprite().getTileLocation(), weapon.getWeaponData()) >= BLOCKING_OBSTRUCTION) {
            return 0;
        }
        // an average roll of 50 plus the attack rating and modifier has to exceed 50 to hit
        return Math.max(0, Math.min(100, 50 + this.getAttackRating(attacker, enemy) + this.getAttackModifier(attacker, from, weapon, enemy)));
    }

    /**
     * Determine how well the attacker fights against the enemy
     *
     * @return attack bonus of the attacker less the defense bonus of the enemy
     */
    public int getAttackRating(final GameCharacter attacker, final GameCharacter enemy) {
        return attacker.getAttackBonus() - enemy.getDefenseBonus();
    }

    /**
     * Get the fields on the line between two positions, both positions excluded
     */
    private static List<Point2> fieldsBetween(final Point2 from, final Point2 to) {
        final List<Point2> fields = new Line(from, to).toPoints();

        fields.remove(from);
        fields.remove(to);
        return fields;
    }
}
