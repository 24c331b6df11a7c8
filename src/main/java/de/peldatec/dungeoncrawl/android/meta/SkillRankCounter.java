package de.peldatec.dungeoncrawl.android.meta;

import app.character.ui.SkillUpgradeController;

import de.peldatec.dungeoncrawl.android.data.Skill;

import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Counts development points for the skill upgrade screen; variant selects what is counted
 */
public final class SkillRankCounter implements ToIntFunction<Object> {

    public final SkillUpgradeController controller;
    public final int variant;

    public SkillRankCounter(final SkillUpgradeController controller, final int variant) {
        this.controller = controller;
        this.variant = variant;
    }

    @Override
    public int applyAsInt(final Object o) {
        switch (this.variant) {
            default:
                // the development points the pending ranks of a skill cost
                final Map.Entry<Skill, Integer> pendingRanks = (Map.Entry<Skill, Integer>) o;

                return pendingRanks.getValue() * this.controller.character.getStatValueForSkill(pendingRanks.getKey()).getDevelopmentCosts();
        }
    }
}
