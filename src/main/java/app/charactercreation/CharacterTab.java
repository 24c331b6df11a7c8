/*
 * Lists the character screen tabs in page order; each constant pairs the class of view the tab
 * shows with its label string resource.
 */
package app.charactercreation;

import app.ui2.ButtonUtils;
import app.ui2.DamageView;
import app.ui2.ItemsView;
import app.ui2.SkillViewHelper;
import app.ui2.StatsView;

import de.peldatec.dungeoncrawl.android.free.R;

public enum CharacterTab {

    /**
     * Declaration order is page order, because ViewCharacterActivity walks values() in this order;
     * the saved recent-tab index defaults to 2, which opens MAIN_STATS.
     */
    DAMAGE(DamageView.class, R.string.label_damage),
    ITEMS(ItemsView.class, R.string.label_items),
    MAIN_STATS(ButtonUtils.class, R.string.label_mainStats),
    SKILLS(SkillViewHelper.class, R.string.label_skills),
    ATTRIBUTES(StatsView.class, R.string.label_attributes);
    public final Class type;
    public final int labelResId;

    private CharacterTab(final Class type, final int labelResId) {
        this.type = type;
        this.labelResId = labelResId;
    }
}
