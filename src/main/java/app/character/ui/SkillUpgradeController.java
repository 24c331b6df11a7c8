/*
 * Runs the skill-increase screen: it builds a card for each skill that passes the character
 * filter, handles the plus and minus clicks, and keeps the pending rank changes per skill against
 * a fixed budget of 30 points. Cards are inflated asynchronously and stored in skillCards through
 * addSkillRow. changeSkillRanks is the one path through which ranks change. It updates the
 * character, the card, pendingRanks, the button states and the points label, then calls
 * updateDoneState, which fires onValidSkillPoints or onInvalidSkillPoints. The points label text
 * is shared state: the plus handler and updateDoneState both parse it back into an integer.
 */
package app.character.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.charactercreation.ItemClickHandler;
import app.dialog.DialogHelper;
import app.helper.MapUtil;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.ui.BaseActivity;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.core.CharacterPredicate2;
import de.peldatec.dungeoncrawl.android.core.ContextPredicate;
import de.peldatec.dungeoncrawl.android.core.ClickDispatcher;
import de.peldatec.dungeoncrawl.android.core.ItemCardBinder;
import de.peldatec.dungeoncrawl.android.core.SwitchPredicate;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.MapConsumer;
import de.peldatec.dungeoncrawl.android.map.RankLimitFunction;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.SkillRankCounter;


import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

// ui controller for skill advancement
 public final class SkillUpgradeController {

        // callbacks to call depending on whether the skill points have been completely assigned
        public Runnable onValidSkillPoints;
        /**
         * Either callback may stay null; updateDoneState then does nothing for that outcome.
         */
        public Runnable onInvalidSkillPoints;
        public final BaseActivity activity;
        public final PlayerCharacter character;
        // map containing all skill card layouts
        public final HashMap<Skill, CardView> skillCards = new HashMap<>();
        // map containing all pending skill rank changes
        public final HashMap<Skill, Integer> pendingRanks = new HashMap<>();

        /**
         * Both arguments are required; a null one throws a NullPointerException before any field
         * is set.
         */
        public SkillUpgradeController(BaseActivity activity, PlayerCharacter character) {
            if (activity == null) {
                throw new NullPointerException("activity is marked non-null but is null");
            }
            if (character == null) {
                throw new NullPointerException("character is marked non-null but is null");
            }
            this.activity = activity;
            this.character = character;
        }

        /**
         * This static bridge and those below let other classes reach the private instance methods;
         * each one passes its arguments on unchanged.
         */
        public static void onDecrementClick(final SkillUpgradeController controller, final CardView cardView, final Skill skill, final View clickedView) {
            controller.onDecrementClickImpl(cardView, skill, clickedView);
        }

        public static boolean isAffordable(final SkillUpgradeController controller, final int skillPointsLeft, final Skill skill) {
            return controller.isAffordableFor(skillPointsLeft, skill);
        }

        public static void applyEntryChange(final SkillUpgradeController controller, final Map.Entry<Skill, Integer> entry) {
            controller.applyEntryChangeImpl(entry);
        }

        public static void revertEntry(final SkillUpgradeController controller, final Map.Entry<Skill, Integer> entry) {
            controller.revertEntryChange(entry);
        }

        public static boolean hasRanksLeft(final SkillUpgradeController controller, final Map<Skill, Integer> pendingRanks, final Skill skill) {
            return controller.hasRanksLeftFor(pendingRanks, skill);
        }

        public static void onCopyFromLastLevelClick(final SkillUpgradeController controller, final Button copyFromLastLevelBtn, final View view) {
            controller.copyFromLastLevelImpl(copyFromLastLevelBtn, view);
        }

        public static int getEntryCost(final SkillUpgradeController controller, final Map.Entry<Skill, Integer> entry) {
            return controller.entryCost(entry);
        }

        // Initialize the Increase Skills screen
        public final void showSkillsScreen() {
            final BaseActivity screenActivity = this.activity;

            screenActivity.setContentView(R.layout.character_increase_skills_screen);

            // set current skill points
            final TextView skillPointsTextView = (TextView) screenActivity.findViewById(R.id.skillPointsTextView);
            // 30 is the per-level budget. The same constant is used again in changeSkillRanks and
            // updateCopyButton, so all three must change together.
            int remainingSkillPoints = 30;
            skillPointsTextView.setText(Integer.toString(remainingSkillPoints));

            // clear all skills cards
            pendingRanks.clear();
            // Starting both maps empty keeps cards and pending counts from an earlier showing out
            // of the cost sum and out of the copy lookup.
            skillCards.clear();

            // add skill cards to table view
            final LinearLayout tableLayout = (LinearLayout) screenActivity.findViewById(R.id.skillsTable);
            // Keeps removing the first child until none is left, which empties the table.
            while (tableLayout.getChildCount() > 0) {
                tableLayout.removeViewAt(0);
            }
            final AsyncLayoutInflater cardInflater = new AsyncLayoutInflater(screenActivity);
            // All named skills are filtered by CharacterPredicate2 with this character, sorted in
            // their natural order, and each is passed to MapConsumer to add a card. Inflation is
            // asynchronous, so cards can still appear after this method returns.
            Skill.getNamedValues().values().stream().filter(new CharacterPredicate2(14, this.character)).sorted().forEach(new MapConsumer(this, cardInflater, tableLayout, skillPointsTextView, 3));

            final Button copyBtn = (Button) screenActivity.findViewById(R.id.copyFromLastLevelButton);
            // The copy button is shown only when no changes are pending and the last level
            // recorded at least one skill increase.
            copyBtn.setVisibility(this.pendingRanks.isEmpty() && !this.character.getLastLevelSkillIncreases().isEmpty() ? View.VISIBLE : View.GONE);
            copyBtn.setOnClickListener(new ClickDispatcher(5, this, copyBtn));
        }

        public static void doAddSkill(final SkillUpgradeController controller, AsyncLayoutInflater cardInflater, LinearLayout tableLayout, TextView skillPointsTextView, Skill skill) {
            controller.addSkillCard(cardInflater, tableLayout, skillPointsTextView, skill);
        }

        // inflates a card for the given skill and adds it to the given layout
        private void addSkillCard(final AsyncLayoutInflater cardInflater, final LinearLayout skillLayout, final TextView skillPointsTextView, final Skill skill) {
            // The layout is inflated off the UI thread. ItemCardBinder receives the inflated view,
            // which is where the row is finished and added.
            cardInflater.inflate(R.layout.skill_card, skillLayout, new ItemCardBinder(this, skill, skillPointsTextView, skillLayout, 3));
        }

        public static void doAddSkillRowToLayout(final SkillUpgradeController controller, Skill skill, TextView skillPointsTextView, LinearLayout tableLayout, View skillCard, int indexInParent, ViewGroup parent) {
            controller.addSkillRow(skill, skillPointsTextView, tableLayout, skillCard, indexInParent, parent);
        }

        // adds a skill card to the given table layout and registers it in the skillCards map under the given skill
        private void addSkillRow(final Skill skill, final TextView skillPointsTextView, final LinearLayout tableLayout, final View row, final int indexInParent, final ViewGroup parent) {
            final CardView cardView = (CardView) row;
            MapUtil.setSkillRow(this.activity, cardView, this.character, skill);

            // keep references to the created skill card layouts
            this.skillCards.put(skill, cardView);

            // The StatValue is read once when the card is built, and the plus handler below uses
            // that same object on every click.
            final StatValue s = this.character.getStatValueForSkill(skill);

            // register event handlers for skill rank increase and decrease
            final ImageButton plusButton = (ImageButton) cardView.findViewById(R.id.plusButton);

            final ImageButton minusButton = (ImageButton) cardView.findViewById(R.id.minusButton);

            plusButton.setOnClickListener((view) -> {
                final StringBuilder skillPointsSB = new StringBuilder(skillPointsTextView.getText());
                // Remaining points are read back from the label text, because the label is the
                // only place they are stored.
                final int skillPoints = Integer.parseInt(skillPointsSB.toString());

                // Example: with 3 points left and a cost of 2, 3 - 2 = 1 ≥ 0, so a rank is added;
                // with a cost of 4 the click changes nothing. The per-level rank cap is not
                // checked here; changeSkillRanks handles it by disabling this button.
                if (skillPoints - s.getDevelopmentCosts() >= 0) {
                    this.changeSkillRanks(cardView, skill, 1);
                }

                // Runs on every click, even when no rank was added.
                this.updateCopyButton();
            }
            );

            minusButton.setOnClickListener(new ItemClickHandler(this, cardView, skill, 2));

            AppUtils.setButtonEnabledWithAlpha(plusButton, true);
            // A new card has no pending ranks, so only increasing is allowed at first.
            AppUtils.setButtonEnabledWithAlpha(minusButton, false);

            //show skill card elements
            final View buttonsLayout = cardView.findViewById(R.id.buttonsLayout);
            buttonsLayout.setVisibility(View.VISIBLE);

            //show layout for skill cost and rank limitation
            final View skillCostsAndMaxRanksLayout = cardView.findViewById(R.id.skillCostsAndMaxRanksLayout);
            skillCostsAndMaxRanksLayout.setVisibility(View.VISIBLE);

            tableLayout.addView(cardView);
        }

        // record the changes in ranks of a skill; updates the skill card
        public final void changeSkillRanks(CardView cardView, Skill skill, int ranks) {
            // The character is changed at once. pendingRanks mirrors the change so that costs can
            // be summed and ranks undone.
            this.character.addSkillRanksTo(skill, ranks);
            MapUtil.setSkillRow(this.activity, cardView, this.character, skill);
            // The new ranks are folded into the pending count through MapUtil.merge, with
            // RankLimitFunction combining the old and new values. The stored count is whatever
            // that function returns.
            MapUtil.merge(this.pendingRanks, skill, ranks, new RankLimitFunction(2));

            // May be null if the merge left no entry. The null checks below then disable both
            // buttons.
            final Integer pendingRankCount = this.pendingRanks.get(skill);

            // enable or disable plus and minus buttons according to allowed ranks for the skill
            final ImageButton plusButton = (ImageButton) cardView.findViewById(R.id.plusButton);

            final ImageButton minusButton = (ImageButton) cardView.findViewById(R.id.minusButton);
            final StatValue s = this.character.getStatValueForSkill(skill);
            // Example: with at most 2 ranks per level, a pending count of 1 leaves plus and minus
            // both enabled; a count of 2 disables plus, and 0 disables minus.
            AppUtils.setButtonEnabledWithAlpha(plusButton, (pendingRankCount != null) && (pendingRankCount < s.getMaxRanksPerLevel()));
            AppUtils.setButtonEnabledWithAlpha(minusButton, (pendingRankCount != null) && (pendingRankCount > 0));

            // update skill points left
            final TextView skillPointsTextView = (TextView) this.activity.findViewById(R.id.skillPointsTextView);
            // SkillRankCounter turns each pending entry into a number, and the sum is taken from
            // the 30-point budget; for example, a sum of 12 leaves 18.
            final int skillRanksUsed = this.pendingRanks.entrySet().stream().mapToInt(new SkillRankCounter(this, 2)).sum();
            skillPointsTextView.setText(Integer.toString(30 - skillRanksUsed));
            // Must run after the label is updated, because updateDoneState reads the remaining
            // points from that text.
            this.updateDoneState(this.pendingRanks);
        }

        // update the copy from last level button; it gets disabled once skill points have been spent
        public final void updateCopyButton() {
            final BaseActivity characterCreationActivity = this.activity;
            final Button copyBtn = (Button) characterCreationActivity.findViewById(R.id.copyFromLastLevelButton);
            final int skillRanksUsed = this.pendingRanks.entrySet().stream().mapToInt(new SkillRankCounter(this, 2)).sum();
            // This is true only when some points have been used, so any pending change locks the
            // copy button; with 0 used it is enabled again at full opacity.
            if (30 - skillRanksUsed < 30) {
                if (copyBtn == null) {
                    // A layout without the copy button throws here, in both branches.
                    throw new NullPointerException("button is marked non-null but is null");
                }
                copyBtn.setEnabled(false);
                copyBtn.setAlpha(0.5F);
            } else {
                if (copyBtn == null) {
                    throw new NullPointerException("button is marked non-null but is null");
                }
                copyBtn.setEnabled(true);
                copyBtn.setAlpha(1.0F);
            }
        }

        // call onValidSkillPoints if all skill points are used or no skill can be increased anymore;
        // otherwise call onInvalidSkillPoints
        public final void updateDoneState(final HashMap<Skill, Integer> pendingRanks) {
            final BaseActivity screenActivity = this.activity;
            final TextView skillPointsTextView = (TextView) screenActivity.findViewById(R.id.skillPointsTextView);
            // Throws NumberFormatException if the label does not hold a plain integer.
            final int skillPointsLeft = Integer.parseInt(skillPointsTextView.getText().toString());
            final boolean skillPointsUsed = skillPointsLeft == 0;
            // Example: with 0 points left the screen counts as done. With 5 left, it counts as
            // done only if no skill passing SwitchPredicate satisfies ContextPredicate built from
            // those 5 points. With a negative value, both checks are false, so the invalid
            // callback runs.
            final boolean noAffordableRanksLeft = (skillPointsLeft > 0) && Skill.getNamedValues().values().stream().filter(new SwitchPredicate(16, this, pendingRanks)).noneMatch(new ContextPredicate(skillPointsLeft, 2, this));
            if (skillPointsUsed || noAffordableRanksLeft) {
                if (onValidSkillPoints != null) {
                    onValidSkillPoints.run();
                }
            }
            else {
                if (onInvalidSkillPoints != null) {
                    onInvalidSkillPoints.run();
                }
            }
        }

        // checks if there are ranks left to assign for the given skill
        private boolean hasRanksLeftFor(final Map<Skill, Integer> pendingRanks, final Skill skill) {
            final StatValue s = this.character.getStatValueForSkill(skill);
            // A skill with no pending entry counts as 0, so it has ranks left whenever its maximum
            // per level is above 0.
            return (Integer) MapUtil.getOrDefault(pendingRanks, skill, 0) < s.getMaxRanksPerLevel();
        }

        // checks if there are enough skill points left to increase the value of the given skill by 1
        private boolean isAffordableFor(final int skillPointsLeft, final Skill skill) {
            final StatValue s = this.character.getStatValueForSkill(skill);
            final boolean affordable;
            // A cost equal to the points left counts as affordable; for example, 2 ≤ 2.
            if (s.getDevelopmentCosts() <= skillPointsLeft) {
                affordable = true;
            } else {
                affordable = false;
            }

            return affordable;
        }

        // copy the skill increases from the last level
        private void copyFromLastLevelImpl(final Button copyFromLastLevelBtn, final View view) {
            try {
                // Kind 1 sends each entry through applyEntryChange into changeSkillRanks. If a
                // skill has no registered card, requireNonNull throws, and the catch below handles
                // it. Entries applied before that point stay applied.
                this.character.getLastLevelSkillIncreases().entrySet().stream().forEach(new SkillEntryConsumer(this, 1));
                this.updateDoneState(this.pendingRanks);
                // The button is hidden on both outcomes, so copying can happen at most once per
                // showing of the screen.
                copyFromLastLevelBtn.setVisibility(View.GONE);
            } catch (final NullPointerException e) {
                copyFromLastLevelBtn.setVisibility(View.GONE);
                DialogHelper.showAlertRes(this.activity, R.string.title_error, R.string.msg_couldNotCopySkillsFromLastLevel);
                Log.w(SkillUpgradeController.class.getSimpleName(), "Could not copy skills from last level increase", e);
            }

        }

        // calculate cost for the given skill; skill costs depend on the type of skill
        private int entryCost(final Map.Entry<Skill, Integer> entry) {
            Skill skill = entry.getKey();
            StatValue s = this.character.getStatValueForSkill(skill);
            int skillPointCost = s.getDevelopmentCosts();
            // Example: 3 pending ranks at a development cost of 2 give 6 points.
            return entry.getValue() * skillPointCost;
        }

        private void revertEntryChange(final Map.Entry<Skill, Integer> entry) {
            final Skill skill = entry.getKey();
            // The count is negated, so an entry of 3 removes 3 ranks from the character.
            // pendingRanks and the cards are not touched.
            final int ranks = -entry.getValue();
            this.character.addSkillRanksTo(skill, ranks);
        }

        private void applyEntryChangeImpl(final Map.Entry<Skill, Integer> entry) {
            final CardView auxCardView = this.skillCards.get(entry.getKey());
            // Throws NullPointerException when the skill has no card yet, because it was filtered
            // out or is not inflated yet.
            Objects.requireNonNull(auxCardView);
            this.changeSkillRanks(auxCardView, entry.getKey(), entry.getValue().intValue());
        }

        private void onDecrementClickImpl(CardView cardView, Skill skill, View clickedView) {
            // One click removes exactly one rank. The enabled state of the minus button keeps the
            // pending count from going below 0.
            this.changeSkillRanks(cardView, skill, -1);
            this.updateCopyButton();
        }
    }
