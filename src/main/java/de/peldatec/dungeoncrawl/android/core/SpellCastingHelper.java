/*
 * Decides whether the hero can cast a spell at a map tile, and which of the hero's spells can be
 * cast there. Public static wrappers forward to private checks on spell type, range, visibility,
 * line of sight, target tile and AI type. canHeroCastSpellAt runs one spell through a chain of
 * predicates; determineHeroSpellsToCastAt works out which target kinds the tile offers, fetches
 * the hero's spells for them and keeps those that pass a per-spell filter built on this helper.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import app.spell.SpellCastAction;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SpellCastingHelper {

    public final DungeonCrawlGame game;

    public SpellCastingHelper(DungeonCrawlGame game) {
        this.game = game;
    }

    // static entry points used by the predicate classes
    public static boolean isBlocking(GameSprite sprite) {
        return canNotMoveThrough(sprite);
    }

    public static boolean isTargetVisible(Point2 target, Point2 heroLocation, HeroSprite heroSprite, Spell spell) {
        return visibilityAllowsSpell(target, heroLocation, heroSprite, spell);
    }

    public static boolean isTargetAllowed(Point2 target, Point2 heroLocation, Spell spell) {
        return spellTargetValid(target, heroLocation, spell);
    }

    public static boolean isOtherAiType(HeroSprite heroSprite, CreatureSprite creatureSprite) {
        return aiTypeDiffers(heroSprite, creatureSprite);
    }

    public static boolean isWithinRange(PlayerCharacter character, double distance, Spell spell) {
        return rangeCovers(character, distance, spell);
    }

    public static boolean isSpellExecutable(HeroSprite heroSprite, Point2 target, Spell spell) {
        return spellExecutable(heroSprite, target, spell);
    }

    public static boolean isSameAiType(HeroSprite heroSprite, CreatureSprite creatureSprite) {
        return aiTypeMatches(heroSprite, creatureSprite);
    }

    public static boolean hasLineOfSight(DungeonCrawlTileMap map, Point2 from, Point2 to, Spell spell) {
        return lineOfSightAllows(map, from, to, spell);
    }

    public static boolean isCastableAt(SpellCastingHelper helper, Point2 target, Spell spell) {
        return helper.spellCastableAt(target, spell);
    }

    public static boolean isTileVisible(DungeonCrawlTileMap map, Point2 target, Spell spell) {
        return tileVisibleAt(map, target, spell);
    }

    public static boolean canUseSpell(PlayerCharacter character, Spell spell) {
        return spellUsable(character, spell);
    }

    private static boolean lineOfSightAllows(DungeonCrawlTileMap map, Point2 from, Point2 to, Spell spell) {
        // Only type E spells need a clear line between the two points; every other type passes
        // unchecked.
        return spell.getSpellType() != SpellData.SpellType.E || map.isLineOfSightBetween(from, to);
    }

    private static boolean spellUsable(PlayerCharacter character, Spell spell) {
        // Type U spells are always usable; any other type also needs the character able to attack.
        return spell.getSpellType() == SpellData.SpellType.U || character.canAttack();
    }

    private static boolean spellTargetValid(Point2 target, Point2 heroLocation, Spell spell) {
        // Rejects only a non-U spell whose area doesn't target the hero when it is aimed at the
        // hero's own tile.
        return spell.getSpellType() == SpellData.SpellType.U || spell.getAreaOfEffect().getSpellTarget() == SpellData.AreaOfEffect.SpellTarget.HERO || !target.equals(heroLocation);
    }

    private static boolean rangeCovers(PlayerCharacter character, double distance, Spell spell) {
        // Inclusive: a range of 3 covers a distance of exactly 3.0.
        return spell.getRangeFor(character) >= distance;
    }

    private static boolean spellExecutable(HeroSprite heroSprite, Point2 target, Spell spell) {
        // Any exception while building or checking the action counts as not castable, so a
        // spell-target pair that fails is filtered out instead of propagating.
        try {
            return SpellCastAction.create(heroSprite, spell, target).canExecute();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean visibilityAllowsSpell(Point2 target, Point2 heroLocation, HeroSprite heroSprite, Spell spell) {
        // The hero's own tile always counts as seen, even for spells that need sight.
        return !spell.isNeedToSeeTarget() || target.equals(heroLocation) || heroSprite.canSee(target);
    }

    private static boolean tileVisibleAt(DungeonCrawlTileMap map, Point2 target, Spell spell) {
        // A tile lookup returning null counts as not visible instead of throwing.
        return map.getTileAt(target) != null && map.getTileAt(target).isVisible();
    }

    private static boolean canNotMoveThrough(GameSprite sprite) {
        return !sprite.canMoveThrough();
    }

    private static boolean aiTypeDiffers(HeroSprite heroSprite, CreatureSprite creatureSprite) {
        return creatureSprite.getCharacter().getAiType() != heroSprite.getCharacter().getAiType();
    }

    private static boolean aiTypeMatches(HeroSprite heroSprite, CreatureSprite creatureSprite) {
        return creatureSprite.getCharacter().getAiType() == heroSprite.getCharacter().getAiType();
    }

    private boolean spellCastableAt(Point2 target, Spell spell) {
        return this.canHeroCastSpellAt(target, spell);
    }

    public final boolean canHeroCastSpellAt(Point2 target, Spell spell) {
        DungeonCrawlGame game = this.game;
        HeroSprite heroSprite = game.getHeroSprite();
        // Without a hero sprite nothing is castable, so callers get false rather than an
        // exception.
        if (heroSprite == null) {
            return false;
        } else {
            Point2 heroLocation = heroSprite.getTileLocation();
            double distance = target.distanceTo(heroLocation);
            PlayerCharacter character = heroSprite.getCharacter();
            DungeonCrawlTileMap map = game.getOrLoadMap();
            // Optional.of throws on a null spell. Once a filter rejects, the Optional is empty and
            // later predicates are not evaluated, so the order decides which checks run; the
            // hero's usability check comes first.
            return Optional.of(spell)
                    .filter(new CharacterPredicate2(8, character))
                    .filter(new TargetFilter(target, heroLocation, 1))
                    .filter(new CombatPredicate(character, distance, 3))
                    .filter(new SpellFilter(heroSprite, target, 1))
                    .filter(new SpellLocationFilter(target, heroLocation, heroSprite, 1))
                    .filter(new MapLocationFilter(map, target))
                    .filter(new SpellLocationFilter(map, heroLocation, target))
                    .isPresent();
        }
    }

    // collects the spell targets possible at the location and returns the hero's spells castable there
    public final Set<Spell> determineHeroSpellsToCastAt(Point2 target) {
        // Expects a hero sprite: it is dereferenced below with no null check, unlike in
        // canHeroCastSpellAt.
        DungeonCrawlGame game = this.game;
        HeroSprite heroSprite = game.getHeroSprite();
        // Collected into a list because it is scanned by two streams and an emptiness check, and a
        // stream can be consumed only once.
        List sprites = (List) game.getOrLoadMap().getGameSpritesAt(target).stream().filter(new SpriteFilterPredicate(17)).collect(Collectors.toList());
        List<SpellData.AreaOfEffect.SpellTarget> targets = new ArrayList<>();
        if (heroSprite.getTileLocation().equals(target)) {
            targets.add(SpellData.AreaOfEffect.SpellTarget.HERO);
            targets.add(SpellData.AreaOfEffect.SpellTarget.HERO_OR_FRIENDLY);
        }

        // Selector 1 keeps only creature sprites before the mapping; if any mapped creature passes
        // MeleeRangeFilter(3), the tile offers creature targets.
        if (sprites.stream().filter(new MultiPredicate(1)).map(new DispatchFunction(2)).anyMatch(new MeleeRangeFilter(3, heroSprite))) {
            targets.add(SpellData.AreaOfEffect.SpellTarget.OTHER_CREATURE);
            targets.add(SpellData.AreaOfEffect.SpellTarget.OTHER_CREATURE_OR_EMPTY);
        }

        if (sprites.stream().filter(new MultiPredicate(1)).map(new DispatchFunction(2)).anyMatch(new MeleeRangeFilter(4, heroSprite))) {
            // targets is a List, so when the hero stands here as well this adds HERO_OR_FRIENDLY a
            // second time.
            targets.add(SpellData.AreaOfEffect.SpellTarget.HERO_OR_FRIENDLY);
        }

        // An empty tile that isn't the hero's, such as one two steps away with no sprites, yields
        // exactly EMPTY and OTHER_CREATURE_OR_EMPTY.
        if (sprites.isEmpty() && !heroSprite.getTileLocation().equals(target)) {
            targets.add(SpellData.AreaOfEffect.SpellTarget.EMPTY);
            targets.add(SpellData.AreaOfEffect.SpellTarget.OTHER_CREATURE_OR_EMPTY);
        }

        // The per-spell filter is built with this helper and the tile; collecting to a Set removes
        // duplicate spells and keeps no order.
        return (Set) (((PlayerCharacter) heroSprite.getCharacter())
                        .getSpellsWithTarget(targets)).stream()
                .filter(new SwitchPredicate(8, this, target))
                .collect(Collectors.toSet());
    }
}
