/*
 * Runs a multi-screen Android flow that builds a PlayerCharacter and returns it to the caller as a
 * gzip-serialized, Base64-encoded extra named "character". The name screen collects a name plus
 * one checked card each from the profession, race, gender and dungeon lists, which are read back
 * through getSelectedTag. A standard profession then finishes straight away, while the custom
 * profession card leads on to the talents, stats and skills screens. Each screen replaces the
 * content view, sets backAction for onBackPressed, and keeps its point budget as the text of a
 * TextView that is parsed on every change. All screens share the character field: later steps
 * mutate it, so it must be set before showTalentsScreen or showStatsScreen run, and finish reports
 * RESULT_OK only when it is non-null.
 */
package app.charactercreation;

import main.GameActivity;

import java.util.Arrays;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.character.ui.SkillEntryConsumer;
import app.character.ui.SkillUpgradeController;
import app.character.ui.StatInfoAction;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dialog.LayoutItem;
import app.dialog.SelectionMode;
import app.task.CodecStrategy;
import app.util.AppUtils;
import app.widget.TextChangeWatcher;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.IntValueExtractor;
import de.peldatec.dungeoncrawl.android.data.CustomProfession;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.Race;
import de.peldatec.dungeoncrawl.android.data.SkillCategory;
import de.peldatec.dungeoncrawl.android.data.Stat;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonLevel;
import de.peldatec.dungeoncrawl.android.meta.Gender;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.ItemPredicate;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Activity to create a new character
 */
public abstract class CharacterCreationActivity extends BaseTutorialActivity {
    /**
     * Character being built. It is set by continueWithProfession or continueWithRace and cleared
     * when selections become incomplete or the user backs out. Whether it is non-null alone
     * decides whether finish returns RESULT_OK with the serialized character.
     */
    public PlayerCharacter character;
    /**
     * What onBackPressed runs; each screen replaces it when shown. The name screen finishes
     * without a character, the talents and stats screens go back to the name screen, and the
     * skills screen goes back to stats.
     */
    public Runnable backAction;

    /**
     * Reads the input field on every call, so the result is whatever is typed at that moment,
     * including an empty string.
     */
    public final String getCharacterName() {
        return ((TextView) findViewById(R.id.nameTextView)).getText().toString();
    }

    public final boolean allSelectionsMade() {
        // True only when each of the four lists has a checked card and the typed name is non-empty
        // and not used by a current player character. A list that was never filled, such as
        // dungeons without a registered game state, keeps this false.
        return this.getSelectedTag(R.id.professions_list) != null
                && this.getSelectedTag(R.id.races_list) != null
                && this.getSelectedTag(R.id.gender_list) != null
                && this.getSelectedTag(R.id.dungeon_list) != null
                && !this.getCharacterName().isEmpty() && !CharacterCreationActivity.isNameTaken(this.getCharacterName());
    }

    /**
     * Call this to enable the save and continue buttons or to disable them if the user did not make all
     * required selections/inputs
     */
    public final void updateSaveAndContinueButtons() {
        final Button saveButton = (Button) this.findViewById(R.id.saveButton);
        final Button continueButton = (Button) this.findViewById(R.id.continueButton);

        // Both buttons are required; if the current layout lacks either one, an error dialog is
        // shown and nothing else changes.
        if (null == saveButton) {
            this.showErrorDialog();
            return;
        }
        if (null == continueButton) {
            this.showErrorDialog();
            return;
        }

        // we have everything we need to create the character?
        if (this.allSelectionsMade()) {
            // yes, enable the save and continue buttons
            saveButton.setEnabled(true);
            // The save button builds a complete character and finishes at once, while the continue
            // button builds one without a profession and moves on to talents; both handlers
            // re-check allSelectionsMade before acting.
            saveButton.setOnClickListener(this::continueWithProfession);
            continueButton.setEnabled(true);
            continueButton.setOnClickListener(this::continueWithRace);
        } else {
            // no, disable the buttons until we have everything that we need
            this.character = null;
            // Disabled buttons keep any listener bound earlier; those listeners still guard
            // themselves with allSelectionsMade, and the character has just been dropped.
            saveButton.setEnabled(false);
            continueButton.setEnabled(false);
        }

        final ProfessionTemplate profession = (ProfessionTemplate) this.getSelectedTag(R.id.professions_list);

        // Exactly one of the two buttons is visible: continue for the custom profession card, save
        // for any other; with no profession checked the tag is null, instanceof fails and the save
        // button shows.
        if (profession instanceof CustomProfession) {
            saveButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the view to maintain stats for the current player character
     */
    public final void showStatsScreen() {
        // Rebuilds the stats screen from scratch on every call, so coming back here from the
        // skills screen resets each stat and the point budget; character must already be non-null.
        setContentView(R.layout.new_character_stats_screen);

        final TextView statPointsTextView = (TextView) this.findViewById(R.id.statPointsTextView);

        // The remaining stat points live only in this text. The loop below charges the starting
        // cost once per stat, so with n stats and a starting cost c the counter shows 100 - n*c
        // before any click.
        statPointsTextView.setText("100");
        final Map<Integer, StatValue> statValues = StatValue.getStatValues();
        // Upper bound for every stat, used to disable plus buttons once a stat reaches it.
        final int maxStatValue = StatValue.getMaxValue().getValue();

        this.backAction = this::showNameScreen;

        final LinearLayout statsTable = (LinearLayout) this.findViewById(R.id.statsTable);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        // remove all views except the first one from the table
        while (statsTable.getChildCount() > 1) {
            // Removing cards from an earlier build keeps them from being duplicated when the
            // screen is rebuilt.
            statsTable.removeViewAt(1);
        }

        // for every stat, add a new card to the view with buttons to increment/decrement it
        Stat.getNamedValues().values().stream()
                .sorted()
                .forEach(
                        (Stat stat) -> {
                            // Every stat starts at the value of the map entry keyed 8, overwriting
                            // what the character held, and that entry's cost is deducted from the
                            // counter.
                            this.character.getStatValues().put(stat, statValues.get(8).getValue());
                            statPointsTextView.setText(
                                    Integer.toString(
                                            Integer.parseInt(statPointsTextView.getText().toString()) - statValues.get(8).getStatCosts()
                                    )
                            );

                            final CardView statCard = (CardView) layoutInflater.inflate(R.layout.stat_card, statsTable, false);

                            // Fills the card's labels from the character's current value for this
                            // stat; incrementStat and decrementStat call it again after each
                            // change.
                            CodecStrategy.updateStatCard(statCard, this.character, stat);

                            final ImageButton plusButton = statCard.findViewById(R.id.plusButton);
                            final ImageButton minusButton = statCard.findViewById(R.id.minusButton);

                            // Both handlers get the same card, counter and button pair, so each
                            // click can redraw the card and re-evaluate both buttons.
                            plusButton.setOnClickListener(
                                    view -> this.incrementStat(
                                            stat,
                                            statPointsTextView,
                                            statCard,
                                            plusButton,
                                            maxStatValue,
                                            minusButton,
                                            view
                                    )
                            );
                            minusButton.setOnClickListener(
                                    view -> this.decrementStat(
                                            stat,
                                            statPointsTextView,
                                            statCard,
                                            plusButton,
                                            maxStatValue,
                                            minusButton,
                                            view
                                    )
                            );

                            // The initial button states follow the same rule incrementStat and
                            // decrementStat apply after a change: plus while below the maximum,
                            // minus while above 8.
                            AppUtils.setButtonEnabledWithAlpha(plusButton, statValues.get(8).getValue() < maxStatValue);
                            AppUtils.setButtonEnabledWithAlpha(minusButton, statValues.get(8).getValue() > 8);

                            statCard.findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
                            statCard.findViewById(R.id.skillCostsAndMaxRanksLayout).setVisibility(View.VISIBLE);

                            statsTable.addView(statCard);
                        }
                );
    }

    /**
     * Change to the view to let the user select his starting talents
     */
    public final void showTalentsScreen() {
        // Requires character to be set, because selecting a talent adds it to
        // character.getTalents().
        setContentView(R.layout.new_character_talents_screen);

        // Backing out of talents discards the partly built character and rebuilds the name screen.
        this.backAction = this::backToMainSelections;

        final TextView talentPointsTextView = (TextView) this.findViewById(R.id.talentPointsTextView);
        // Like the stat budget, the talent budget is kept as this view's text and parsed again by
        // onTalentSelected on every toggle.
        talentPointsTextView.setText(Integer.toString(10));

        final LinearLayout talentsTable = (LinearLayout) this.findViewById(R.id.talentsTable);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        // remove all views except the first one from the table
        while (talentsTable.getChildCount() > 1) {
            talentsTable.removeViewAt(1);
        }

        // for every talent passing the filter, add a new card to the view with a checkbox to select it for the character
        Talent.getNamedValues().values().stream()
                .filter(new ItemPredicate(3))
                // order the talents as given by the class
                .sorted()
                // add a view element for every talent
                .forEach(
                        talent -> this.addTalentCard(layoutInflater, talentsTable, talentPointsTextView, (Talent) talent)
                );
    }

    /**
     * Builds a complete character from the four checked tags, names it and finishes, which puts it
     * into the result; with incomplete selections the click does nothing.
     */
    private void continueWithProfession(View view) {
        if (this.allSelectionsMade()) {
            this.character = PlayerCharacter.create()
                .withProfession((ProfessionTemplate) this.getSelectedTag(R.id.professions_list))
                .withRace((Race) this.getSelectedTag(R.id.races_list))
                .withGender((Gender) this.getSelectedTag(R.id.gender_list))
                .inDungeonNo((Integer) this.getSelectedTag(R.id.dungeon_list))
                .prepare();
            this.character.setName(this.getCharacterName());

            this.finish();
        }
    }

    private void continueWithRace(View view) {
        if (this.allSelectionsMade()) {
            // These casts and checks throw with the given messages if a tag is missing or of
            // another type, although allSelectionsMade already required all four tags.
            Objects.requireNonNull((Race) this.getSelectedTag(R.id.races_list), "Race selection cannot be determined");
            Objects.requireNonNull((Gender) this.getSelectedTag(R.id.gender_list), "Gender selection cannot be determined");
            Objects.requireNonNull((Integer) this.getSelectedTag(R.id.dungeon_list), "Dungeon selection cannot be determined");

            // Unlike continueWithProfession, no profession is set and prepare is not called; the
            // following screens then add talents, stats and skills to this character.
            this.character = PlayerCharacter.create()
                .withRace((Race) this.getSelectedTag(R.id.races_list))
                .withGender((Gender) this.getSelectedTag(R.id.gender_list))
                .inDungeonNo((Integer) this.getSelectedTag(R.id.dungeon_list));
            this.character.setName(this.getCharacterName());

            this.showTalentsScreen();
        }
    }

    private void checkStatsDone(View view) {
        // Hands the character to a new SkillUpgradeController, whose callbacks enable or disable
        // the save button as the skill point total becomes valid or invalid.
        final SkillUpgradeController skillsController = new SkillUpgradeController(this, this.character);

        skillsController.onValidSkillPoints = () -> this.enableSkillsSave(skillsController);
        skillsController.onInvalidSkillPoints = () -> this.disableSkillsSave();
        skillsController.showSkillsScreen();

        // Back from the skills screen must use this same controller so its pending ranks are
        // handed back before the stats screen is rebuilt.
        this.backAction = () -> this.returnToStatsScreen(skillsController);
    }

    private void checkTalentsDone(View view) {
        // The chosen talents stay on the character; the stats screen comes next.
        this.showStatsScreen();
    }

    private void saveSkills(SkillUpgradeController skillsController, View view) {
        // Last step of the custom path: it adds starting items, 15 coins and level 1, replaces the
        // last-level skill increases with the controller's pending ranks, then finishes so the
        // result carries the character.
        this.character.addStartingItems();
        this.character.addCoins(15);
        this.character.setLevel(1);
        this.character.getLastLevelSkillIncreases().clear();
        this.character.getLastLevelSkillIncreases().putAll(skillsController.pendingRanks);

        this.finish();
    }

    private void returnToStatsScreen(SkillUpgradeController skillsController) {
        // Each pending rank entry is passed to a SkillEntryConsumer built with this controller and
        // 0, and then the stats screen is rebuilt, which also resets every stat.
        skillsController.pendingRanks.entrySet().stream().forEach(new SkillEntryConsumer(skillsController, 0));
        this.showStatsScreen();
    }

    private void refreshAfterGenderToggle(LayoutItem card, boolean b) {
        // A gender toggle only needs to recompute which of the save and continue buttons is
        // usable.
        this.updateSaveAndContinueButtons();
    }

    private void refreshAfterDungeonToggle(LayoutItem card, boolean b) {
        this.updateSaveAndContinueButtons();
    }

    private void incrementStat(Stat stat, TextView statPointsTextView, CardView statCard,
                               ImageButton plusButton, int maxStatValue, ImageButton minusButton, View view) {
        // calculate new points and statistics
        final int oldRank = this.character.getStatValues().get(stat);
        final int newRank = oldRank + 1;
        // Points left = shown + cost(old) - cost(new), since costs are totals per value; e.g. 20
        // shown, cost(old) 5 and cost(new) 8 give 17.
        final int pointsLeft = Integer.parseInt(statPointsTextView.getText().toString()) + StatValue.forValue(oldRank).getStatCosts() - StatValue.forValue(newRank).getStatCosts();

        // A raise that would drive the budget below zero is ignored, leaving the value, text and
        // buttons unchanged.
        if (pointsLeft >= 0) {
            statPointsTextView.setText(Integer.toString(pointsLeft));
            this.character.getStatValues().put(stat, newRank);
            CodecStrategy.updateStatCard(statCard, this.character, stat);

            AppUtils.setButtonEnabledWithAlpha(plusButton, newRank < maxStatValue);
            AppUtils.setButtonEnabledWithAlpha(minusButton, newRank > 8);

            // Each change re-evaluates whether the stats screen may be left.
            this.updateStatsContinueButton();
        }
    }

    private void decrementStat(Stat stat, TextView statPointsTextView, CardView statCard,
                               ImageButton plusButton, int maxStatValue, ImageButton minusButton, View view) {
        // calculate new points and stats
        final int oldValue = this.character.getStatValues().get(stat);
        final int newValue = oldValue - 1;
        // Same formula in reverse: lowering refunds cost(old) - cost(new); e.g. 17 shown,
        // cost(old) 8 and cost(new) 5 give 20.
        final int pointsLeft = Integer.parseInt(statPointsTextView.getText().toString()) + StatValue.forValue(oldValue).getStatCosts() - StatValue.forValue(newValue).getStatCosts();

        // Applied without a bound check; only the minus button's enabled state, recomputed below,
        // keeps the value from going under 8 through the UI.
        statPointsTextView.setText(Integer.toString(pointsLeft));
        this.character.getStatValues().put(stat, newValue);
        CodecStrategy.updateStatCard(statCard, this.character, stat);

        AppUtils.setButtonEnabledWithAlpha(plusButton, newValue < maxStatValue);
        AppUtils.setButtonEnabledWithAlpha(minusButton, newValue > 8);

        this.updateStatsContinueButton();
    }

    private void backToMainSelections() {
        // Rebuilding the name screen inflates a fresh layout with default selections. Clearing the
        // character means Back from there finishes with RESULT_CANCELED.
        this.character = null;
        this.showNameScreen();
    }

    private void refreshAfterRaceToggle(LayoutItem card, boolean b) {
        this.updateSaveAndContinueButtons();
    }

    private void checkHighDifficulty(ProfessionTemplate profession, LayoutItem card, boolean b) {
        // The warning appears only when the card is being checked, a game state is registered, the
        // profession is not BEGINNER, and there are no perished, current or hall-of-fame
        // characters. The buttons are refreshed whether or not it appears.
        if (b) {
            final GameStateHolder gameState = ServiceLocator.instance.get(GameStateHolder.class);

            if (gameState != null && profession.getDifficultyLevel() != ProfessionTemplate.DifficultyLevel.BEGINNER
                    && gameState.getPerishedCharacterIds().isEmpty() && gameState.getPlayerCharacters().isEmpty() && gameState.getHallOfFameCharacters().isEmpty()) {
                DialogHelper.showAlertRes(
                        this,
                        R.string.title_highDifficultyClass,
                        R.string.msg_highDifficultyClass
                );
            }
        }

        this.updateSaveAndContinueButtons();
    }

    /**
     * Wraps an inflated card in a selectable LayoutItem tagged with the profession, so
     * getSelectedTag(professions_list) returns it; used for standard professions and the custom
     * one alike.
     */
    public final LayoutItem createProfessionCard(CardView card, ProfessionTemplate profession) {
        final LayoutItem cardItem = new LayoutItem(this);
        final String description = profession.getL10NDescriptionAsHtml();

        cardItem.setContent(card);
        cardItem.mode = SelectionMode.SELECT;
        cardItem.setTag(profession);
        TextView professionNameTextView = ((TextView) cardItem.findViewById(R.id.profession_name));

        professionNameTextView.setText(profession.getL10NName());
        // The underlined name and the picture both open the HTML description through
        // StatInfoAction, with arguments 0 and 1 respectively.
        professionNameTextView.getPaint().setUnderlineText(true);
        professionNameTextView.setOnClickListener(
                new StatInfoAction(
                        this,
                        description,
                        0
                )
        );

        ((TextView) cardItem.findViewById(R.id.profession_description)).setText(
                profession.getL10NDescription()
        );
        final ImageView professionPicture = ((ImageView) cardItem.findViewById(R.id.profession_picture));

        // The portrait is built from the profession's talents on a human male, regardless of the
        // race and gender the user picks.
        professionPicture.setImageBitmap(
            PlayerCharacter.determineCharacterImageFor(
                PlayerCharacter.determinePortaitImageComponentsBasedOn(
                    profession.getTalents(),
                    Race.forName("Human"),
                    Gender.MALE
                )
            ).getLoadedImage().bitmap
        );
        professionPicture.setOnClickListener(
                new StatInfoAction(
                        this,
                        description,
                        1
                )
        );

        // Checking or unchecking a profession goes through checkHighDifficulty, which also
        // refreshes the buttons.
        cardItem.setOnCheckedChangeListener(
                (toggledItem, isChecked) -> this.checkHighDifficulty(profession, toggledItem, isChecked)
        );

        return cardItem;
    }

    /**
     * Fills all known dungeons into the view as selection
     */
    public final void fillDungeons() {
        // we need the game activity and the game state
        final GameActivity gameActivity = ServiceLocator.instance.get(GameActivity.class);

        // Without a registered GameActivity or game state the list stays empty, so no dungeon can
        // be selected and allSelectionsMade stays false.
        if (gameActivity == null) {
            return;
        }

        final GameStateHolder gameState = ServiceLocator.instance.get(GameStateHolder.class);

        if (gameState == null) {
            return;
        }

        // Every DungeonLevel constant becomes a card, in declaration order.
        final List<DungeonLevel> dungeons = Arrays.stream(DungeonLevel.values()).collect(Collectors.toList());
        // The highest value the extractor with argument 16 yields over current and hall-of-fame
        // characters; each orElse(0) covers an empty list, so with no characters at all maxLevel
        // is 0.
        final int maxLevel = Math.max(
                gameState.getPlayerCharacters().stream().mapToInt(new IntValueExtractor(16)).max().orElse(0),
                gameState.getHallOfFameCharacters().stream().mapToInt(new IntValueExtractor(16)).max().orElse(0)
        );
        final LinearLayout dungeonList = (LinearLayout) this.findViewById(R.id.dungeon_list);
        final LayoutInflater inflater = LayoutInflater.from(this);

        // add views to display all known dungeons with options to select one
        dungeons.stream()
            .forEach(
                (DungeonLevel d) -> {
                    final String name = d.label;
                    final CardView dungeonCard = (CardView) inflater.inflate(R.layout.dungeon_card, dungeonList, false);
                    final LayoutItem dungeonItem = new LayoutItem(this);

                    dungeonItem.setContent(dungeonCard);
                    dungeonItem.mode = SelectionMode.SELECT;
                    // The tag is the dungeon id boxed as an Integer, which continueWithProfession
                    // and continueWithRace cast back for inDungeonNo.
                    dungeonItem.setTag(Integer.valueOf(d.id));
                    ((TextView) dungeonItem.findViewById(R.id.dungeon_name)).setText(name);

                    String requirements;

                    // do we fulfill the requirements to play in this dungeon?
                    if (maxLevel >= d.depthOffset) {
                        // Example: with maxLevel 5, a dungeon whose depthOffset is 5 shows as
                        // available, while one with 6 shows its requirement, is disabled and is
                        // drawn at half opacity.
                        requirements = this.getString(R.string.msg_available) + " \u2713";
                    } else {
                        requirements = this.getString(R.string.msg_dungeonRequirements, Integer.valueOf(d.depthOffset));
                        dungeonItem.setEnabled(false);
                        dungeonItem.setAlpha(0.5f);
                    }

                    ((TextView) dungeonItem.findViewById(R.id.dungeon_requirements)).setText(requirements);

                    // The first constant is preselected even if it is disabled, so a dungeon
                    // selection exists from the start.
                    if (d.ordinal() == 0) {
                        dungeonItem.setChecked(true);
                    }

                    dungeonItem.setOnCheckedChangeListener(
                            (toggledItem, isChecked) -> this.refreshAfterDungeonToggle(toggledItem, isChecked)
                    );
                    dungeonList.addView(dungeonItem);
            }
        );

        // no need for dungeon selection if there is just one dungeon
        if (dungeons.size() <= 1) {
            ((TextView) this.findViewById(R.id.dungeon_text)).setVisibility(View.GONE);
            // The section is hidden, but the single card keeps its preselected check, so the
            // dungeon requirement of allSelectionsMade is still met.
            dungeonList.setVisibility(View.GONE);
        }
    }

    /**
     *  Fills all known professions into the view as selection
     */
    public final void fillProfessions() {
        final LinearLayout professionsView = (LinearLayout) this.findViewById(R.id.professions_list);
        final LayoutInflater inflater = LayoutInflater.from(this);

        // Standard professions passing ItemPredicate(5) are added in sorted order through
        // buildProfessionCard; the custom profession card is appended after them.
        ProfessionTemplate.getNamedValues().values().stream()
            .filter(
                new ItemPredicate(5)
            )
            .sorted()
            .forEach(
                profession -> this.buildProfessionCard(inflater, professionsView, (ProfessionTemplate) profession)
            );

        // A fresh CustomProfession instance is the tag, which updateSaveAndContinueButtons
        // recognises to show the continue button instead of save.
        final LayoutItem cardItem = this.createProfessionCard(
            (CardView) inflater.inflate(R.layout.profession_card, professionsView, false),
            CustomProfession.create()
        );

        final ImageView professionImage = ((ImageView) cardItem.findViewById(R.id.difficultyImage));
        // The custom card uses the fixed EXPERT difficulty icon and tooltip rather than a value
        // from the profession.
        final ProfessionTemplate.DifficultyLevel difficulty = ProfessionTemplate.DifficultyLevel.EXPERT;

        professionImage.setImageResource(difficulty.getResourceId());
        AppUtils.setTooltipText(professionImage, difficulty.getL10NName());
        // LongPressTask gets argument 1 here, while standard profession cards pass 0.
        professionImage.setOnClickListener(
            new LongPressTask(professionImage, 1)
        );
        professionsView.addView(cardItem);
    }

    private void buildProfessionCard(LayoutInflater inflater, LinearLayout professionsView,
                                     ProfessionTemplate profession) {
        final CardView professionCard = (CardView) inflater.inflate(R.layout.profession_card, professionsView, false);
        final LayoutItem cardItem = this.createProfessionCard(professionCard, profession);

        final ImageView professionImage = (ImageView) cardItem.findViewById(R.id.difficultyImage);
        // Standard cards take the difficulty icon and its tooltip from the profession's own level.
        final ProfessionTemplate.DifficultyLevel difficulty = profession.getDifficultyLevel();

        professionImage.setImageResource(difficulty.getResourceId());
        AppUtils.setTooltipText(professionImage, difficulty.getL10NName());
        professionImage.setOnClickListener(
                new LongPressTask(professionImage, 0)
        );
        professionsView.addView(cardItem);

        // default to selecting the adventurer profession
        if (profession.getName().equals("Adventurer")) {
            cardItem.setChecked(true);
        }
    }

    private void buildRaceCard(LayoutInflater inflater, LinearLayout raceView, Race race) {
        // Races that are not available get no card at all, so they cannot be chosen.
        if (race.isAvailable()) {
            final CardView raceCard = (CardView) inflater.inflate(R.layout.race_card, raceView, false);
            final LayoutItem cardItem = new LayoutItem(this);

            cardItem.setContent(raceCard);
            cardItem.mode = SelectionMode.SELECT;
            cardItem.setTag(race);
            final String description = race.getL10NDescriptionAsHtml();
            final TextView raceTextView = ((TextView) cardItem.findViewById(R.id.race_name));

            raceTextView.setText(race.getL10NName());
            raceTextView.getPaint().setUnderlineText(true);
            raceTextView.setOnClickListener(
                    new StatInfoAction(
                            this,
                            description,
                            4
                    )
            );

            ((TextView) cardItem.findViewById(R.id.race_description)).setText(
                    race.getL10NDescription()
            );
            // determine the image files for a typical warrior, using female pictures
            final List<String> imageFileNames = PlayerCharacter.determinePortaitImageComponentsBasedOn(
                    ProfessionTemplate.forName("Warrior").getTalents(),
                    race,
                    Gender.FEMALE
            );
            // The first portrait component of a female warrior of this race is the file name
            // prefix; "halforc" is rewritten to "half_orc" before it is used in the file name.
            String genderString = imageFileNames.get(0);

            if ("halforc".equals(genderString)) {
                genderString = "half_orc";
            }
            // Human is preselected, giving the race list a default choice.
            if (race.getName().equals("Human")) {
                cardItem.setChecked(true);
            }
            // The picture and its click action are set only when a GameActivity is registered;
            // otherwise the card has no image.
            final GameActivity gameActivity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);

            if (gameActivity != null) {
                final ImageView raceImage = ((ImageView) cardItem.findViewById(R.id.race_picture));

                // The file is the prefix plus "_female_adventurer_a_01.webp", e.g.
                // "half_orc_female_adventurer_a_01.webp".
                raceImage.setImageBitmap(gameActivity.loadBitmap(genderString + "_female_adventurer_a_01.webp"));
                raceImage.setOnClickListener(
                        new StatInfoAction(
                                this,
                                description,
                                5
                        )
                );
            }
            cardItem.setOnCheckedChangeListener(
                    (toggledItem, isChecked) -> this.refreshAfterRaceToggle(toggledItem, isChecked)
            );
            raceView.addView(cardItem);
        }
    }

    private void buildGenderCard(LayoutInflater inflater, LinearLayout genderView, GameActivity gameActivity, Gender gender) {
        final CardView genderCard = (CardView) inflater.inflate(R.layout.gender_card, genderView, false);
        final LayoutItem cardItem = new LayoutItem(this);

        cardItem.setContent(genderCard);
        cardItem.mode = SelectionMode.SELECT;
        cardItem.setTag(gender);
        ((TextView) cardItem.findViewById(R.id.gender_name)).setText(
                ((GameActivity) ServiceLocator.instance.get(
                        GameActivity.class
                )).getLocalizedString(gender.key, "res_")
        );

        // The picture uses the gameActivity argument, while the name above was localized through
        // the service locator's GameActivity with the prefix "res_". The file loaded is "human_" +
        // gender key + "_adventurer_a_01.webp".
        final ImageView raceImage = ((ImageView) cardItem.findViewById(R.id.gender_picture));

        raceImage.setImageBitmap(gameActivity.loadBitmap("human_" + gender.key + "_adventurer_a_01.webp"));
        // Male is preselected, giving the gender list a default choice.
        if (gender.equals(Gender.MALE)) {
            cardItem.setChecked(true);
        }
        cardItem.setOnCheckedChangeListener(
                (toggledItem, isChecked) -> this.refreshAfterGenderToggle(toggledItem, isChecked)
        );
        genderView.addView(cardItem);
    }

    /**
     * Gets the content of the selected item from a list
     */
    public final Object getSelectedTag(int listItemId) {
        final ViewGroup list = (LinearLayout) this.findViewById(listItemId);

        // Returns the tag of the first checked LayoutItem child, skipping other children; a
        // missing list, an empty list or no checked card all give null.
        for (int i = 0; list != null && i < list.getChildCount(); ++i) {
            final View item = list.getChildAt(i);

            if (item instanceof LayoutItem && ((LayoutItem) item).checked) {
                return item.getTag();
            }
        }

        return null;
    }

    /**
     * Check if there already exists a character with the given name
     */
    public static boolean isNameTaken(String name) {
        // Only current player characters are compared, with exact case-sensitive equality; with no
        // game state registered every name counts as free.
        final GameStateHolder gameState = (GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class);

        return gameState == null ? false : gameState.getPlayerCharacters().stream().map(PlayerCharacter::getName).anyMatch(name::equals);
    }

    /**
     * Show the initial name input view
     */
    public final void showNameScreen() {
        // Inflates a fresh name screen and rebuilds every list, so calling this again discards
        // earlier selections and restores the defaults.
        this.setContentView(R.layout.new_character_screen);
        ((TextView) this.findViewById(R.id.nameTextView)).addTextChangedListener(
            new TextChangeWatcher(this, 1)
        );
        // Focusing the field and showing the keyboard are best-effort: any failure is only logged
        // and the rest of the screen is still built.
        try {
            // put the focus on the name input and show the keyboard
            final EditText nameEditText = this.findViewById(R.id.nameTextView);

            nameEditText.requestFocus();
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

            imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), "Could not focus the name field");
        }

        // Any exception while filling the lists goes to showCriticalError instead of propagating,
        // and backAction is still set afterwards.
        try {
            // add a view element with the information on every selectable profession
            this.fillProfessions();

            // add a view element with information on every selectable race
            final LinearLayout raceView = (LinearLayout) this.findViewById(R.id.races_list);
            final LayoutInflater inflaterRace = LayoutInflater.from(this);
            Race.getNamedValues().values().stream()
                    .sorted()
                    .forEach(
                            race -> this.buildRaceCard(inflaterRace, raceView, race)
                    );

            // add a view elements for the gender selection
            final GameActivity gameActivity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);

            // Gender cards need the GameActivity for their bitmaps, so without one the gender list
            // stays empty and allSelectionsMade cannot become true.
            if (gameActivity != null) {
                final LinearLayout genderView = (LinearLayout) this.findViewById(R.id.gender_list);
                final LayoutInflater inflaterGender = LayoutInflater.from(this);

                Stream.of(Gender.values()).forEach(
                        gender -> this.buildGenderCard(
                                inflaterGender,
                                genderView,
                                gameActivity,
                                gender
                        )
                );
            }

            // add view elements to select the dungeon to start in
            this.fillDungeons();

            // add the button to save the character
            this.findViewById(R.id.saveButton).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            this.showCriticalError(
                    e
            );
        }

        // From the name screen, Back leaves the activity without a character.
        this.backAction = this::finishWithoutCharacter;
    }

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.title_aboutNewCharDialog, R.string.msg_aboutNewCharDialog);
    }

    @Override
    public final void finish() {
        // hide the soft keyboard, if open
        final View view = this.getCurrentFocus();

        // The keyboard is closed through the focused view's window token; with no focused view or
        // no input manager this step is skipped.
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // The character is gzip-serialized and Base64-encoded under "character"; a serialization
        // failure is logged and gives RESULT_CANCELED instead of stopping the finish.
        if (this.character != null) {
            try {
                this.setResult(
                        Activity.RESULT_OK,
                        new Intent().putExtra("character", Base64.encodeToString(AppUtils.serializeGzip(this.character), Base64.DEFAULT))
                );
            } catch (Exception e) {
                AppUtils.logError(this, "Could not serialize character", e);

                this.setResult(Activity.RESULT_CANCELED);
            }
        } else {
            this.setResult(Activity.RESULT_CANCELED);
        }

        // Each path here, including calls from continueWithProfession and saveSkills, sets a
        // result before the activity closes.
        super.finish();
    }

    private void finishWithoutCharacter() {
        // Clearing first makes finish report RESULT_CANCELED even if a later screen had already
        // built a character.
        this.character = null;
        
        this.finish();
    }

    @Override
    public final void onBackPressed() {
        // Each screen sets the action Back should take; without one, Back finishes the activity.
        // The default handling is not called: it would finish the activity on every screen.
        if (this.backAction != null) {
            this.backAction.run();
        } else {
            this.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application-level preparation and configuration run before any layout is set, and the
        // name screen is the entry point of the flow.
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        this.showNameScreen();
    }

    /**
     * Updates the Continue button on the attributes selection screen
     */
    public final void updateStatsContinueButton() {
        final Button saveButton = (Button) this.findViewById(R.id.continueButton);
        // The remaining stat points are read back from the counter text, the only place they are
        // stored.
        final int pointsLeft = Integer.parseInt(((TextView) this.findViewById(R.id.statPointsTextView)).getText().toString());

        // Continue is allowed when the budget is used up, or when no stat below the maximum can be
        // raised by one with the points left; e.g. with 3 points left and every next raise costing
        // 4 or more it is enabled.
        if (pointsLeft == 0 || this.character.getStatValues().entrySet().stream().filter(CharacterCreationActivity::isBelowMaxValue).noneMatch(entry -> CharacterCreationActivity.isStatIncreaseCheap(pointsLeft, entry))) {
            saveButton.setEnabled(true);
            // The listener is rebound on each enable and leads to the skills screen through
            // checkStatsDone.
            saveButton.setOnClickListener(this::checkStatsDone);
        } else {
            saveButton.setEnabled(false);
        }
    }

    private static boolean isBelowMaxValue(Map.Entry<Stat, Integer> entry) {
        return entry.getValue() < StatValue.getMaxValue().getValue();
    }

    private static boolean isStatIncreaseCheap(int pointsLeft, Map.Entry<Stat, Integer> entry) {
        // The cost of one step up is the difference of the two total costs, compared against the
        // points left.
        return StatValue.forValue(entry.getValue() + 1).getStatCosts() - StatValue.forValue(entry.getValue()).getStatCosts() <= pointsLeft;
    }

    private static boolean talentCostWithin(int pointsLeft, Talent talent) {
        return talent.getCosts() <= pointsLeft;
    }

    private boolean talentNotOwned(Talent talent) {
        // Talents already picked are excluded when deciding whether any affordable choice remains.
        return !this.character.getTalents().contains(talent);
    }

    private void onTalentSelected(TextView talentPointsTextView, int costs, Talent talent, LayoutItem cardItem,
                                  LayoutItem toggledItem, boolean b) {
        // Checking a talent charges its cost and adds it to the character, and unchecking refunds
        // the cost and removes it.
        final int pointsLeft = Integer.parseInt(talentPointsTextView.getText().toString());

        if (b) {
            // talent selected
            final int newPointsLeft = pointsLeft - costs;

            talentPointsTextView.setText(Integer.toString(newPointsLeft));
            this.character.getTalents().add(talent);

            // disable the selection again if the talent could not be afforded
            if (newPointsLeft < 0) {
                // An unaffordable pick is unchecked again; e.g. with 2 points left, a talent
                // costing 3 puts -1 in the counter before its card is unchecked.
                cardItem.setChecked(false);
            }
        } else {
            talentPointsTextView.setText(Integer.toString(pointsLeft + costs));
            this.character.getTalents().remove(talent);
        }

        final Button continueButton1 = (Button) this.findViewById(R.id.continueButton);
        // The counter is read again from the view instead of reusing newPointsLeft, so any change
        // made while unchecking above is included.
        final int pointsLeft1 = Integer.parseInt(((TextView) this.findViewById(R.id.talentPointsTextView)).getText().toString());

        // Continue is enabled at exactly zero points, or with points left when no unowned talent
        // costs that much or less. This check covers every named talent, not only those shown
        // through ItemPredicate(3), and a negative count always disables the button.
        if (pointsLeft1 == 0
                || (pointsLeft1 > 0 && Talent.getNamedValues().values().stream().filter(this::talentNotOwned).noneMatch(otherTalent -> CharacterCreationActivity.talentCostWithin(pointsLeft1, otherTalent)))) {
            continueButton1.setEnabled(true);
            continueButton1.setOnClickListener(this::checkTalentsDone);
        } else {
            continueButton1.setEnabled(false);
        }
    }

    /**
     * Each call rebinds the save button to the given controller, so saveSkills uses the controller
     * that reported the valid total.
     */
    private void enableSkillsSave(SkillUpgradeController controller) {
        final Button button = (Button) this.findViewById(R.id.saveButton);

        button.setEnabled(true);
        button.setOnClickListener(
                view -> this.saveSkills(controller, view)
        );
    }

    private void disableSkillsSave() {
        final Button button = (Button) this.findViewById(R.id.saveButton);

        button.setEnabled(false);
    }

    /**
     * Public access to the formatter; the entry key must be a SkillCategory, or the cast in
     * formatCategoryEntry fails.
     */
    public static String formatCategoryBonus(Map.Entry entry) {
        return formatCategoryEntry(entry);
    }

    /**
     * Static bridge that lets callers holding an activity reference reach the private talent card
     * builder.
     */
    public static void addTalentCard(CharacterCreationActivity activity, LayoutInflater inflater, LinearLayout talentsTable, TextView talentPointsTextView, Talent talent) {
        activity.addTalentCard(inflater, talentsTable, talentPointsTextView, talent);
    }

    /**
     * Static bridge to the private gender card builder; as in showNameScreen, gameActivity must be
     * non-null for the picture to load.
     */
    public static void addGenderCard(CharacterCreationActivity activity, LayoutInflater inflater, LinearLayout genderView, GameActivity gameActivity, Gender gender) {
        activity.buildGenderCard(inflater, genderView, gameActivity, gender);
    }

    private static String formatCategoryEntry(Map.Entry entry) {
        // Produces the localized category name, a colon and the value, e.g. a value of 2 ends in
        // ": 2".
        return ((SkillCategory) entry.getKey()).getL10NName() + ": " + entry.getValue();
    }

    private void addTalentCard(LayoutInflater inflater, LinearLayout talentsTable,
                               TextView talentPointsTextView, Talent talent) {
        // Builds one selectable talent card; the cost captured below is the amount
        // onTalentSelected charges and refunds for this card.
        final CardView talentCard = (CardView) inflater.inflate(R.layout.talent_card, talentsTable, false);

        // change the view elements to display the stats and values of the current talent
        ((TextView) talentCard.findViewById(R.id.talentName)).setText(talent.getL10NName());
        final int costs = talent.getCosts();

        ((TextView) talentCard.findViewById(R.id.talentCostsValue)).setText(Integer.toString(costs));
        ((TextView) talentCard.findViewById(R.id.spells)).setText(talent.getL10NSpells());
        // A talent without category bonuses shows empty text; otherwise there is one "category:
        // value" line per bonus, joined with newlines.
        final String bonuses = talent.getCategoryBonuses() == null ? "" :
                talent.getCategoryBonuses().entrySet()
        .stream().map(
                CharacterCreationActivity::formatCategoryEntry
        ).collect(Collectors.joining("\n"));
        ((TextView) talentCard.findViewById(R.id.categoryBonuses)).setText(bonuses);

        // selecting a talent reduces the remaining points by the talent costs, unselecting adds them again
        final LayoutItem cardItem = new LayoutItem(this);

        cardItem.setContent(talentCard);
        // The card passes itself as cardItem so onTalentSelected can uncheck it when the talent
        // cannot be afforded.
        cardItem.setOnCheckedChangeListener(
                (toggledItem, isChecked) -> this.onTalentSelected(talentPointsTextView, costs, talent, cardItem, toggledItem, isChecked)
        );

        // add the card for the current talent
        talentsTable.addView(cardItem);
    }
}
