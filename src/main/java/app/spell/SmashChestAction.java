package app.spell;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

/**
 * Smashing a chest to open it
 */
public final class SmashChestAction extends ChestAction {

    public SmashChestAction(HeroSprite hero, ChestSprite chest) {
        super(hero, chest);
    }

    @Override
    public final AiAction execute() {
        smashChest();

        return this;
    }

    @Override
    public final VolumeLevel getVolumeLevel() {
        // Smashing is always loud. ChestAction raises its noise only when a trap goes off.
        return VolumeLevel.LOUD;
    }

    @Override
    public final ChestAction interactWithChest() {
        // Both execute and interactWithChest lead here. A smash therefore never tries lock
        // picking.
        smashChest();

        return this;
    }

    @Override
    public final int getDuration() {
        // The base duration is 250, scaled by the game's multiplier over 1024. For example, a
        // multiplier of 1024 gives 250 and 2048 gives 500. Integer division drops any remainder.
        return chest.getGame().getDurationMult1024() * 250 / 1024;
    }

    @Override
    public final SoundEffect getEffectType() {
        return SoundEffect.DOOR_SMASH;
    }

    /**
     * smash the chest that is at the hero's position
     */
    public final void smashChest() {
        final HeroSprite hero = (HeroSprite)this.sprite;
        final ChestSprite chest = this.chest;
        final DungeonCrawlGame game = chest.getGame();

        // trigger an armed trap
        if (chest.isTrapped() && chest.isArmed()) {
            // An armed trap fires before anything else, whether the chest is locked or not.
            game.getDamageHandler().applyTrapDamage(chest, hero, chest.getTrapData());
        }

        // turn towards the chest
        face(chest.getTileLocation());

        // break open a locked chest, damaging it
        if (chest.isLocked()) {
            chest.getLockData().setLockState(LockState.UNLOCKED);
            // The chest is flagged damaged before openChest runs. isTreasureItemKept then applies
            // the breakage roll to breakable items.
            chest.setDamaged(true);
            final LogMessageWriter gameLogEntryGenerator = chest.getGame().getGameLogEntryGenerator();
            gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterBrokeOpenChest), hero.getNameForGameLog()));
            // On this path treasure is handed out only for chests that were locked.
            openChest(hero);
        }

        // cancel the "stalking" action
        hero.getCharacter().cancelStalking(hero.getCharacter());
    }
}
