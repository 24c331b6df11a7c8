/*
 * Calms a hero or a humanoid monster. All three cast variants do the same steps: build a
 * CalmEffect lasting computeDuration(rollResult, i), add it to the target's character, and then
 * remove any Rage effect. The roll tier therefore changes the outcome only through the rollResult
 * passed to computeDuration. getMaxValue caps the parent's value at 10.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.CalmEffect;
import de.peldatec.dungeoncrawl.android.effect.RageEffect;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

public final class CalmSpell extends CreatureSpell {
    public CalmSpell(CreatureSprite creatureSprite, Spell spell) {
        super(creatureSprite, spell);
    }

    @Override
    public final boolean isValidTarget(GameSprite gameSprite) {
        // After the parent check, heroes always qualify. Monsters qualify only when their monster
        // type is HUMANOID, and every other sprite is rejected.
        return super.isValidTarget(gameSprite) && ((gameSprite instanceof HeroSprite) || ((gameSprite instanceof MonsterSprite) && ((MonsterCharacter) ((CreatureSprite) gameSprite).getCharacter()).getMonsterType() == MonsterData.MonsterType.HUMANOID));
    }

    @Override
    public final void applyEffect(GameSprite gameSprite, RollResult rollResult, int i) {
        CreatureSprite creatureSprite = (CreatureSprite) gameSprite;
        CalmEffect effect = CalmEffect.createWithDuration(GameControlsHandler.computeDuration(rollResult, i));
        GameCharacter character = creatureSprite.getCharacter();
        character.addEffect(effect);
        // Rage is removed after Calm is added, so the target does not keep both. BuffSpell's Rage
        // case does the reverse.
        character.removeEffect(RageEffect.class);
    }

    @Override
    public final void applyEffectStrong(GameSprite gameSprite, RollResult rollResult, int i) {
        CreatureSprite creatureSprite = (CreatureSprite) gameSprite;
        CalmEffect effect = CalmEffect.createWithDuration(GameControlsHandler.computeDuration(rollResult, i));
        GameCharacter character = creatureSprite.getCharacter();
        character.addEffect(effect);
        character.removeEffect(RageEffect.class);
    }

    @Override
    public final void applyEffectMid(GameSprite gameSprite, RollResult rollResult, int i) {
        CreatureSprite creatureSprite = (CreatureSprite) gameSprite;
        CalmEffect effect = CalmEffect.createWithDuration(GameControlsHandler.computeDuration(rollResult, i));
        GameCharacter character = creatureSprite.getCharacter();
        character.addEffect(effect);
        character.removeEffect(RageEffect.class);
    }

    @Override
    public final int getMaxValue() {
        // A parent value of 25 becomes 10, while 6 stays 6.
        return Math.min(10, super.getMaxValue());
    }
}
