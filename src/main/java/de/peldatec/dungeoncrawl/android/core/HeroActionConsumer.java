/*
 * Binds an owner and an argument to one of five static helpers, so that each later value passed to
 * accept becomes the helper's third parameter. The kind fixed at construction picks the helper.
 * Owner and argument are cast on every call, so they must match the kind. Kind 0 takes a game and
 * a menu action, 1 a sound manager and a sound state, 2 a tile map and a dungeon map, and 3 a
 * player character and a spell. Any other kind takes an effect factory and a creature sprite.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.meta.ActionResult;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.function.Consumer;

public final class HeroActionConsumer implements Consumer {
    public final int kind;
    public final Object owner;
    public final Object argument;

    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        switch (this.kind) {
        }
        return Consumer.super.andThen(consumer);
    }

    public HeroActionConsumer(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.argument = obj2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DungeonCrawlGame.queueActionAtHeroOf((DungeonCrawlGame) this.owner, (MenuAction) this.argument, (HeroSprite) obj);
                return;
            case 1:
                GameDataLoader.setSoundState((SoundManager) this.owner, (SoundState) this.argument, (String) obj);
                return;
            case 2:
                DungeonCrawlTileMap.applyIllumination((DungeonCrawlTileMap) this.owner, (DungeonMap) this.argument, (GameSprite) obj);
                return;
            case 3:
                PlayerCharacter.addSpellRanksForLevel((PlayerCharacter) this.owner, (Spell) this.argument, (ProfessionTemplate.DevelopmentData) obj);
                return;
            // Every kind outside 0 to 3, negative ones included, reaches this branch.
            default:
                EffectFactory.addVitalityChangeAnimation((EffectFactory) this.owner, (CreatureSprite) this.argument, (ActionResult) obj);
                return;
        }
    }
}
