/*
 * Lets a hero consume a consumable item as one action. create checks the item's usage type before
 * building the action. execute queues a drinking sound, hands the item to the character's
 * consumeItem and writes a game-log notice naming the character, the item and the joined effect
 * texts.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.DispatchFunction;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.stream.Collectors;

import java.util.List;

public final class ConsumeItemAction extends AiAction {

    public final Item item;

    /**
     * Creates a new instance
     *
     * @param sprite creature consuming the item
     * @param item   item to consume
     */
    public ConsumeItemAction(final HeroSprite sprite, final Item item) {
        super(sprite);

        this.item = item;
    }

    /**
     * Factory that accepts only items whose type has usage type CONSUMABLE and throws
     * IllegalArgumentException for any other item.
     */
    public static ConsumeItemAction create(final HeroSprite sprite, final Item item) {
        if (item.getType().getUsageType() != ItemData.UsageType.CONSUMABLE) {
            throw new IllegalArgumentException("Item must be consumable: " + item);
        }

        return new ConsumeItemAction(sprite, item);
    }

    @Override
    public final AiAction execute() {
        final HeroSprite sprite = (HeroSprite) this.sprite;

        final DungeonCrawlGame game = sprite.getGame();
        // Scales 500 by the multiplier over 1024 with integer division, so a multiplier of 1024
        // gives 500 and 512 gives 250.
        final int effectDelay = 500 * game.getDurationMult1024() / 1024;

        sprite.addAnimation(EffectFactory.getInstance(sprite.getGame()).createSoundAnimation(SoundEffect.DRINK_POTION,
                1.0F,
                effectDelay));

        // consume the item
        final List consumedItems = sprite.getCharacter().consumeItem(item);

        // Log an entry to the game log
        final LogMessageWriter logWriter = sprite.getGame().getGameLogEntryGenerator();
        final PlayerCharacter character = sprite.getCharacter();
        // The list returned by consumeItem is raw, so the stream yields Object and the joined
        // result needs the cast. Entries are joined with " + ", so two entries give "A + B" and an
        // empty list gives an empty string.
        final String effects = (String) consumedItems.stream()
                .map(new DispatchFunction(6))
                .collect(Collectors.joining(" + "));

        logWriter.logNotice(String.format(
                logWriter.game.getL10NString(R.string.msg_characterConsumedItem),
                character.getName(), item.getL10NName(), effects));

        return this;
    }
}
