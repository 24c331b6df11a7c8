/*
 * Consumer that hands each skill-to-ranks map entry to a SkillUpgradeController. Kind 0 removes
 * the entry's ranks from the character again, and any other kind applies them through the
 * controller's card update. The entries are cast without a check, so each one must be a Map.Entry
 * of Skill to Integer.
 */
package app.character.ui;

import de.peldatec.dungeoncrawl.android.data.Skill;

import java.util.function.Consumer;

import java.util.Map;

public final class SkillEntryConsumer implements Consumer {

    public final int kind;
    public final SkillUpgradeController owner;

    public SkillEntryConsumer(final SkillUpgradeController outer, final int variant) {
        this.kind = variant;
        this.owner = outer;
    }

    @Override
    public final void accept (final Object entry) {
        switch (this.kind) {
            case 0: {
                SkillUpgradeController.revertEntry(this.owner, (Map.Entry<Skill, Integer>) entry);
                break;
            }
            default: {
                SkillUpgradeController.applyEntryChange(this.owner, (Map.Entry<Skill, Integer>) entry);
                break;
            }
        }
    }
}
