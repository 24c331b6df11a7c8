/*
 * BaseAction that shows an alert with race stats, item stats or skill information, chosen by kind.
 * The string constructor takes the text and a kind, and that text becomes the alert message. The
 * skill constructor fixes kind 6, which shows the skill's HTML description under the
 * skill-information title.
 */
package app.character.ui;

import app.dialog.BaseAction;
import app.dialog.DialogHelper;
import app.ui.BaseActivity;

import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;

/**
 * Action to show information about race stats, item stats or a skill
 */
public final class StatInfoAction extends BaseAction {

    /**
     * Text or skill we have to show information for
     */
    public final Comparable payload;
    /**
     * Activity we're showing information on
     */
    public final BaseActivity activity;
    @Override
    public final void perform() {
        // Kinds 0, 1, 4 and 5 use the race-stats title, and kinds 2 and 3 use the item-stats
        // title. Each of these shows the payload as a String.
        switch(this.kind){
            case 0:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_raceStats), (String) this.payload);
                break;
            }
            case 1:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_raceStats), (String) this.payload);
                break;
            }
            case 2:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_itemStats), (String) this.payload);
                break;
            }
            case 3:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_itemStats), (String) this.payload);
                break;
            }
            case 4:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_raceStats), (String) this.payload);
                break;
            }
            case 5:{
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_raceStats), (String) this.payload);
                break;
            }
            // Reached by every kind outside 0 to 5, including the 6 set by the skill constructor.
            // The payload must be a Skill, so a String built with such a kind fails the cast.
            default:{
                final String l10nHtmlDescription = ((Skill) this.payload).getL10NDescriptionAsHtml();
                DialogHelper.showAlert(this.activity, BaseActivity.getCachedString(this.activity, R.string.title_skillInformation), l10nHtmlDescription);
                break;
            }
        }
    }
    public final int kind;
    /**
     * For a String payload the kind must be 0 to 5. Any other value reaches the default branch,
     * which expects a Skill.
     */
    public StatInfoAction(final BaseActivity baseActivity, final String l10nHtmlDescription, final int value) {
        super();
        this.kind = value;
        this.activity = baseActivity;
        this.payload = l10nHtmlDescription;
    }
    /**
     * Constructor
     *
     * @param skill Skill for which the information icon was clicked
     * @param baseActivity The calling {@link BaseActivity}
     */
    public StatInfoAction(final Skill skill, final BaseActivity baseActivity) {
        super();
        // 6 sends perform() to the default branch, which reads the payload as a Skill.
        this.kind = 6;
        this.payload = skill;
        this.activity = baseActivity;
    }
}
