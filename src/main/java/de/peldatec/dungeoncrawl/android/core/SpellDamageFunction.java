/*
 * A Function whose behaviour is fixed by which constructor built it. The MonsterSprite constructor
 * sets mode 0, which maps each Spell to MonsterAi.createSpellAction for that monster and this
 * sprite. The MoveType constructor sets mode 1, which maps each path Node to MoveResult.of for
 * this sprite and that move type.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.spell.MoveResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.MoveType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import pathfinding.Node;

import java.util.function.Function;

/**
 * Maps a spell or a path node to a result for the given sprite, depending on the mode
 */
public final class SpellDamageFunction implements Function {

    /**
     * Holds a MonsterSprite in mode 0 and a MoveType in mode 1, cast back to that type in apply.
     */
    public final Object target;
    public final CreatureSprite sprite;
    public final int mode;

    public SpellDamageFunction(CreatureSprite creatureSprite, MoveType moveType) {
        this.mode = 1;
        this.sprite = creatureSprite;
        this.target = moveType;
    }

    /**
     * andThen and compose return the Function defaults whatever the mode.
     */
    @Override
    public Function andThen(Function function) {
        switch (this.mode) {
            default: {
                return Function.super.andThen(function);
            }
            case 1: {
                return Function.super.andThen(function);
            }
        }
    }

    @Override
    public final Object apply(Object object) {
        Object result;
        // The labelled blocks only route both branches to a return of the same result, so both
        // modes end the same way.
        block5 : {
            block4 : {
                switch (this.mode) {
                    default: {
                        result = MonsterAi.createSpellAction((MonsterSprite)this.target, this.sprite, (Spell)object);
                        break block4;
                    }
                    case 1: {
                        result = MoveResult.of(this.sprite, (MoveType)this.target, (Node)object);
                        break block5;
                    }
                }
            }
            return result;
        }
        return result;
    }

    @Override
    public Function compose(Function function) {
        switch (this.mode) {
            default: {
                return Function.super.compose(function);
            }
            case 1: {
                return Function.super.compose(function);
            }
        }
    }

    public SpellDamageFunction(CreatureSprite creatureSprite, MonsterSprite monsterSprite) {
        this.mode = 0;
        this.target = monsterSprite;
        this.sprite = creatureSprite;
    }
}
