package app.spell;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidTile;
import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.LimitedLifetimeEffect;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * A spell in which an animal companion is summoned.
 */
public final class SummonAnimalCompanionSpell extends OffensiveEnchantmentSpell {

    /**
     * Guards applyAtTargetLocation so one cast spawns at most one companion.
     */
    public boolean spawned;

    public SummonAnimalCompanionSpell(final CreatureSprite sprite, final Spell spell) {
        super(sprite, spell);
    }

    @Override
    public final void setTargetLocation(Point2 target) {
        // The target is stored before validation, so it stays set even when the exception is
        // thrown.
        this.target = target;

        if (!getGame().getOrLoadMap().isMoveablePosition(target)) {
            throw new IllegalArgumentException("Can't place Animal Companion spell at position " + target);
        }
    }

    /**
     * The spell has no per-target effect; everything happens in applyAtTargetLocation.
     */
    @Override
    public final void applyEffect(final GameSprite target, final RollResult spellRoll, int value) {
    }

    @Override
    public final void applyEffectStrong(final GameSprite target, final RollResult spellRoll, int value) {
    }

    @Override
    public final void applyEffectMid(final GameSprite target, final RollResult spellRoll, int value) {
    }

    @Override
    public final boolean canCast() {
        if (!super.canCast()) {
            return false;
        }

        // count the monsters already owned by the caster
        final String ownerId = sprite.getCharacter().getId().toString();
        // Companions are counted by matching the owner id against the caster's id string, the same
        // string set on each spawned companion.
        final long numCompanions = getGame().getOrLoadMap().getMonsterSprites().stream().filter(s -> ownerId.equals(s.getOwnerId())).count();
        // the caster's skill rank limits the number of companions
        final GameCharacter character = sprite.getCharacter();
        final int skillRank = character.getSkillRankFor(spell);
        // A rank below the spell's minimum mana allows none; otherwise, for example, rank 7 allows
        // 2 and rank 80 or more allows 6.
        final int maxCompanions = skillRank < spell.getMinMana() ? 0 : skillRank < 5 ? 1 : skillRank < 10 ? 2
                : skillRank < 20 ? 3 : skillRank < 40 ? 4 : skillRank < 80 ? 5 : 6;

        return numCompanions < maxCompanions;
    }

    @Override
    public final int getMaxValue() {
        // Capping at 40 keeps the lifetime at most 40 and makes the Bear reachable only at exactly
        // 40.
        return Math.min(40, super.getMaxValue());
    }

    @Override
    public final void applyAtTargetLocation(final int value) {
        if (!spawned) {
            // A value below 20 gives a Wolverine, 20 to 39 a Wolf, and 40 a Bear.
            final MonsterData monsterData = MonsterData.forName(value < 20 ? "Wolverine" : value < 40 ? "Wolf" : "Bear");
            final MonsterCharacter character = MonsterCharacter.createForGameWithMonsterData(getGame(), monsterData);
            final AndroidTile tile = getGame().getResourceManager().getTile(character.getMonsterData().getImageName());
            final MonsterSprite monster = MonsterSprite.createWith(getGame(), tile.getImage());
            // The companion is placed on the target tile, which setTargetLocation required to be
            // walkable.
            final MonsterSprite companion = GameSprite.cloneSprite(monster, target.x, target.y);

            companion.setCharacter(character);
            // let the monster "face" a random direction
            companion.setRotation((int) (Math.random() * 8) * 45);
            // make the character the owner of the monster
            companion.setOwnerId(this.sprite.getCharacter().getId().toString());
            // ensure that the caster can see the monster's name and HP on the map
            companion.addSkillCheckResultFor(this.sprite.getCharacter(), Skill.forName("Monster Lore"), 0, 100);
            getGame().getOrLoadMap().addGameSprite(companion);
            // ensure that all creatures can see the monster
            companion.setVisibilityState(VisibilityState.VISIBLE);
            // the monster will automatically vanish after having expired
            ((MonsterCharacter) companion.getCharacter()).addEffect(LimitedLifetimeEffect.createWithDuration(value));
            // prevent further spawns
            spawned = true;
        }
    }

}
