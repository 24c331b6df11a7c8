package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.AttackSource;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import app.common.util.Point2;

import java.util.function.Function;

/**
 * Function that dispatches on the selector to one of several implementations.
 */
@SuppressWarnings("SwitchIntDef")
public final class DispatchFunction2 implements Function {
    /**
     * Values 0, 1 and 3 choose a case. Any other value casts the element with the Class held in
     * operand.
     */
    public final int selector;
    public final Object operand;

    public DispatchFunction2(Object operand, int selector) {
        this.selector = selector;
        this.operand = operand;
    }

    @Override
    public Object apply(Object t) { switch (selector) {
        case 0: return CombatDamageApplier.applyDamage((AttackSource) this.operand, (DamageResult) t);
        case 1: return DungeonCrawlGame.createSpellAction((DungeonCrawlGame) this.operand, (Spell) t);
        case 3: return QuestManager.isNewQuestAvailable((HeroSprite) this.operand, (QuestData) t);
        // Class.cast returns null for a null element and throws ClassCastException for a
        // non-instance, so mapping with this case never filters by type.
        default: return ((Class) this.operand).cast((GameSprite) t);
    } }
}
