/*
 * Wraps one of four callbacks behind a raw Consumer. The kind picks a static method, and the three
 * stored objects plus the accepted value become its arguments. The first constructor fixes kind 1,
 * the trap damage log. The second lets the caller choose the kind and the arguments, whose runtime
 * types must match the casts that accept applies for that kind.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.function.Consumer;

import java.util.Map;

public final class DispatchingConsumer implements Consumer {

    /**
     * Stores the arguments in the slots that case 1 reads: applier as target, creature as extra
     * and trap as payload. The parameter order therefore differs from the field order.
     */
    public DispatchingConsumer(CombatDamageApplier applier, TrapData trapData, CreatureSprite creatureSprite) {
        target = applier;
        extra = creatureSprite;
        payload = trapData;
        kind = 1;
    }

    /**
     * Field roles shift with the variant. For kind 0, actionDescription must be a CreatureSprite
     * and target2 a String. For kind 2 they must be a MenuAction and a HeroSprite.
     */
    public DispatchingConsumer(final Object target, final Object actionDescription, final Object target2, int variant) {
        this.kind = variant;
        this.target = target;
        this.extra = actionDescription;
        this.payload = target2;
    }

    public final int kind;
    public final Object target;
    public final Object extra;
    public final Object payload;

    @Override
    public final void accept(java.lang.Object o) {
        // Kinds other than 0, 1 and 2, including negative ones, run the skill-rank remapping
        // branch.
        switch (kind) {
            case 0:
                CombatDamageApplier.dispatchAttackDamageLog((CombatDamageApplier) target, (CreatureSprite) extra, (java.lang.String) payload, (DamageResult) o);
                return;
            case 1:
                CombatDamageApplier.dispatchTrapDamageLog((CombatDamageApplier) target, (TrapData) payload, (CreatureSprite) extra, (DamageResult) o);
                return;
            case 2:
                DungeonCrawlGame.queueQuestAction((DungeonCrawlGame) target, (MenuAction) extra, (HeroSprite) payload, (QuestSprite) o);
                return;
            default:
                PlayerCharacter.remapAndAddRanks((PlayerCharacter) target, (Map) extra, (Skill) payload, (ProfessionTemplate.DevelopmentData) o);
        }
    }

    /**
     * Adds no behavior: the default composition runs this accept first and then after.
     */
    @Override
    public final Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }

}
