package de.peldatec.dungeoncrawl.android.meta;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import app.spell.AutoPlayAction;
import app.spell.MultiAction;
import main.GameActivity;
import app.analytics.AnalyticsLogger;
import app.common.util.ServiceLocator;
import app.common.util.TextUtil;
import app.ui.BaseActivity;
import app.util.AppUtils;
import check.AppCheck;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.CombatRollHandler;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameLog;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.ItemData.CreationType;
import de.peldatec.dungeoncrawl.android.data.ItemData.ItemType;
import de.peldatec.dungeoncrawl.android.data.ItemData.UsageType;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate.DevelopmentData;
import de.peldatec.dungeoncrawl.android.data.Race;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.SkillData;
import de.peldatec.dungeoncrawl.android.data.SkillProgressionData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData.AreaOfEffect.SpellTarget;
import de.peldatec.dungeoncrawl.android.data.Stat;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite.SkillCheckResult;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Hero character that keeps inventory, equipment, skills, XP and quest progress, and writes it all
 * to a versioned save format.
 */
public class PlayerCharacter extends AiControllableCharacter {
    /**
     * A hero whose remaining hits are at or below a third of full hits is reported as badly
     * wounded in analytics.
     */
    public static final float HITS_LOW_PERCENTAGE = 0.33f;
    /**
     * Talent point budget, also used as the limit when loading talents.
     */
    public static final int TALENT_POINTS = 10;
    /**
     * how much development points does the hero get when reaching a new level?
     */
    public static final int SKILL_POINTS_PER_LEVEL = 30;
    /**
     * XP required to advance to next level
     */
    private static final int XP_REQUIREMENT_FOR_LEVEL_INCREASE = 1500;
    /**
     * additional XP required per level for the next level advance
     */
    private static final int XP_REQUIREMENT_INCREASE_PER_LEVEL = 600;
    /**
     * XP multiplier for the first kill of a monster type
     */
    private static final float KILL_XP_MULTIPLIER_FOR_FIRST_KILL = 2.0f;
    /**
     * XP multiplier once a monster type has been killed often
     */
    private static final float KILL_XP_MULTIPLIER_FOR_ROUTINE = 0.5f;
    /**
     * up to this number of monsters of one type killed the normal XP is awarded
     */
    private static final int KILL_XP_MAX_KILLS_FOR_NORMAL_XP = 100;
    /**
     * version of the serialization format
     */
    private static final int SERIALIZATION_VERSION = 28;
    /**
     * unique ID of this player character
     */
    private UUID id = UUID.randomUUID();
    /**
     * Name of this player character
     */
    private String name;
    /**
     * profession of this player character
     */
    private ProfessionTemplate professionTemplate;
    /**
     * race of this player character which dictates some basic modifiers to his skills and his appearance
     */
    private Race race;
    /**
     * talents of this player character
     */
    private final Set<Talent> talents = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * skill ranks of this player character
     */
    private final Map<Skill, Integer> skillRanks = Collections.synchronizedMap(new HashMap<>());
    /**
     * stat values of this character
     */
    private final Map<Stat, Integer> statValues = Collections.synchronizedMap(new HashMap<>());
    /**
     * items on this character, maps item to number of held items
     */
    private final Map<Item, Integer> allItems = Collections.synchronizedMap(new HashMap<>());
    /**
     * items on this character, maps item to the slots occupied by the item,
     * if no occupied locations are known, the item should not be found in this map
     */
    private final Map<Item, Collection<EquipmentSlot>> equippedItems = Collections.synchronizedMap(new HashMap<>());
    /**
     * total accumulated experience of this player character
     */
    private int xp = 0;
    /**
     * number of coins
     */
    private int coins = 0;
    /**
     * gender of this character
     */
    private Gender gender = Gender.MALE;
    /**
     * movement type of the hero
     */
    private MovementType movementType = MovementType.WALK;
    /**
     * special shop offers for this character
     */
    private SpecialShopOffers specialShopOffers;
    /**
     * maps the name of a monster to the number of times we killed this monster
     */
    private final Map<String, Integer> monster2NumKillsMap = new HashMap<>();
    /**
     * maps quest IDs to the states of these quests
     */
    private final Map<String, QuestState> questId2StateMap = new HashMap<>();
    /**
     * number of times the hero has been revived
     */
    private int revives = 0;
    /**
     * number of the dungeon the player is currently in
     */
    private int dungeonNo = 1;
    /**
     * should the hero auto-advance new levels when level up is possible
     */
    private boolean playerWantsAutoAdvance = true;
    /**
     * skill increases in the last level ups
     */
    private final Map<Skill, Integer> lastLevelSkillIncreases = new HashMap<>();
    /**
     * the game log written from all generated game log entries
     */
    private final GameLog gameLog = new GameLog();
    /**
     * how many game rounds has this character passed?
     */
    private int gameRounds = 0;
    /**
     * remember the detected vision range, must be invalidated whenever stats change because of new spells/skills/items/effects
     */
    private transient Integer cachedVisionRange = null;
    /**
     * Optional hook to be invoked when the hero is revived.
     */
    private transient Runnable reviveListener = null;
    /**
     * cached hits value, reset whenever it may have changed
     */
    private transient Integer cachedHits = null;
    /**
     * cached mana value, reset whenever it may have changed
     */
    private transient Integer cachedMana = null;

    /**
     * helper method that randomly removes single ranks from skills with more than one rank
     * until the number of used development points is valid again
     */
    private void correctInvalidNumberOfSkillRanks() {
        // Only skills with more than one rank are reduced, so this never drops a learned skill to
        // zero ranks. One random rank is removed per pass until the limit holds or no skill has
        // more than one rank left.
        final Random random = new Random();

        while (hasTooManySkillRanks()) {
            final List<Skill> skills = getSkillRanks().entrySet().stream().filter(e -> e.getValue() > 1).map(Entry::getKey)
                    .collect(Collectors.toList());
            if (skills.isEmpty()) {
                break;
            }
            final Skill skill = skills.get(random.nextInt(skills.size()));

            skillRanks.put(skill, getSkillRankFor(skill) - 1);
        }
    }

    /**
     * Create a new player character at level 0.
     */
    public static PlayerCharacter create() {
        final PlayerCharacter ret = new PlayerCharacter();
        ret.setLevel(0);
        return ret;
    }

    /**
     * helper method that computes the suitable player character image for the given portrait code
     */
    public static AndroidTile determineCharacterImageFor(final List<String> imageNames) {
        // Components are joined with "-" and suffixed with "1". Example: components a, b, c load
        // the tile "a-b-c1".
        final String imageName = determinePortaitImageIdFrom(imageNames) + "1";
        final AndroidTile ret = ServiceLocator.instance.get(DungeonCrawlGame.class)
                .getResourceManager().getTile(imageName);

        return ret;
    }

    /**
     * helper method that computes the name of the character image from the portrait code
     */
    public static String determinePortaitImageIdFrom(List<String> imageNames) {
        return TextUtil.join("-", imageNames.toArray());
    }

    /**
     * Helper method that determines the components for the portrait image name based on the
     * talents, the race and the gender of a character.
     */
    public static List<String> determinePortaitImageComponentsBasedOn(final Collection<Talent> talents, final Race race, final Gender gender) {
        Objects.requireNonNull(race, "Race must not be null when determining character portrait");

        // Talent image names are tried in talent order. The first talent and race combination
        // whose tile loads is used.
        final List<String> commonImageNames = talents.stream().filter(t -> !t.getImageNames().isEmpty()).flatMap(t -> t.getImageNames().stream()).collect(Collectors.toList());

        // without image names from the talents we use "adventurer" as a fallback
        if (commonImageNames.isEmpty()) {
            commonImageNames.add("adventurer");
        }

        final String genderCode = gender.portraitCode;
        final List<String> raceImageNames = race.getImageNames();

        // the first combination of talent and race image name for which an image exists is used
        for (final String commonImageName : commonImageNames) {
            for (final String raceImageName : raceImageNames) {
                final List<String> candidate = Arrays.asList(raceImageName, commonImageName, genderCode);

                if (doesCharacterImageExistFor(candidate)) {
                    return candidate;
                }
            }
        }

        Log.w("PlayerCharacter", "Could not determine character image");

        // fallback if no image could be found
        return Arrays.asList("human", "adventurer", genderCode);
    }

    /**
     * check, if a character image of this type exists in the resources
     *
     * @param images image components
     */
    private static boolean doesCharacterImageExistFor(final List<String> images) {
        // An image counts as existing when its tile loads to a non-null value.
        return null != determineCharacterImageFor(images);
    }

    /**
     * compute the development points available for this level, including the ones for the racial starting skills
     */
    private int getTotalAvailableDpsForLevel() {
        // The racial starting ranks are paid for on top of the per-level points, each at its
        // stat's development cost. Example: level 2 with one racial skill of 2 ranks at cost 3
        // gives 60 + 6 = 66 points.
        return getLevel() * SKILL_POINTS_PER_LEVEL + getRace().getStartingSkills().entrySet().stream().mapToInt(e -> getStatValueForSkill(e.getKey()).getDevelopmentCosts() * e.getValue()).sum();
    }

    private int getTotalUsedDpsForLevel() {
        return getSkillRanks().entrySet().stream().mapToInt(e -> getStatValueForSkill(e.getKey()).getDevelopmentCosts() * e.getValue()).sum();
    }

    /**
     * helper method that returns if a character uses more development points for skill ranks than she is allowed
     */
    private boolean hasTooManySkillRanks() {
        // a small buffer of development points above the available ones is tolerated
        return getTotalUsedDpsForLevel() > getTotalAvailableDpsForLevel() + 15;
    }

    /**
     * Add the skill ranks to a given skill or a replacement skill if it exists in
     * a map of replacement skills, if there is none given the base skill itself
     * will have the ranks added.
     *
     * @param replacementSkills map of skills to their replacement skills
     * @param skill             the base skill to add ranks to
     * @param development       development data for the skill
     */
    private void remapRanks(final Map<Skill, Skill> replacementSkills, final Skill skill,
                            final DevelopmentData development) {
        final Skill replacedSkill = replacementSkills.get(skill);

        if (replacedSkill != null) {
            addSkillRanksTo(replacedSkill, development.getRanks());
        } else {
            addSkillRanksTo(skill, development.getRanks());
        }
    }

    /**
     * in which dungeon level is the player?
     *
     * @return current dungeon level
     */
    public int getDungeonNo() {
        return dungeonNo;
    }

    public PlayerCharacter addCoins(int amount) {
        final int newCoins = coins + amount;

        // A spend larger than the purse throws and leaves coins unchanged. A zero amount changes
        // nothing and logs nothing.
        if (newCoins >= 0) {
            coins = newCoins;
        } else {
            throw new IllegalArgumentException("Can't spend more coins than the hero has in his pouch");
        }

        if (amount > 0) {
            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("GOLD_GAINED", getCoins());
            bundle.putInt("ADDITIONAL_GOLD", amount);
            bundle.putInt("REVIVES", getRevives());
            analyticsLogger.logEvent(bundle);
        } else if (amount < 0) {
            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("GOLD_SPENT", Math.abs(amount));
            analyticsLogger.logEvent(bundle);
        }
        return this;
    }

    /**
     * Add an item with a given number of quantities to this character
     *
     * @param item     item to add
     * @param quantity quantity to add
     */
    public void addItem(final Item item, final int quantity) {
        // Coins and gems never enter the item maps. Gems are kept in the shared game state, not on
        // the character.
        if (item.getType() == ItemType.COIN) {
            addCoins(quantity);
        } else if (item.getType() == ItemType.GEM) {
            getGameStateHolder().modifyGems(quantity);
        } else {
            // The inventory is rebuilt from a copy. A negative quantity removes items, and an
            // entry whose count reaches zero or less disappears. Equipped entries whose item has
            // left the inventory are dropped as well.
            final Map<Item, Integer> newAllItems = new HashMap<>(getAllItems());

            newAllItems.merge(item, quantity, Integer::sum);
            newAllItems.entrySet().removeIf(PlayerCharacter::hasNonPositiveCount);

            allItems.clear();
            allItems.putAll(newAllItems);

            // check if we have removed an equipped item
            final Map<Item, Collection<EquipmentSlot>> newEquippedItems = new HashMap<>(getEquippedItems());

            newEquippedItems.entrySet().removeIf(e -> !allItems.containsKey(e.getKey()));
            equippedItems.clear();
            equippedItems.putAll(newEquippedItems);
        }
    }

    /**
     * get the state object for a quest, will be created if it does not exist
     *
     * @return quest state object
     */
    public QuestState getQuestStateFor(final String questId) {
        // The existing state wins the merge, so a fresh QuestState is stored and returned only for
        // an unknown quest ID.
        return getQuestId2StateMap().merge(questId, new QuestState(), PlayerCharacter::keepFirstQuestState);
    }

    /**
     * determine the weapon skills to swap if the primary melee or missile skill of the race
     * differs from the one of the profession
     */
    private Map<Skill, Skill> determineSkillsToRemap() {
        // A race and a profession can favour different skills in the same weapon group. In that
        // case the two skills are mapped onto each other in both directions, so the profession's
        // ranks go to the race's preferred skill and the reverse.
        final Map<Skill, List<DevelopmentData>> professionalSkillDev = getProfessionTemplate().getPerLevelSkillDevelopment();
        final Skill racialMeleeSkill = determinePrimaryRacialSkillOfCategory("Melee Weapons");
        final Skill racialMissileSkill = determinePrimaryRacialSkillOfCategory("Missile Weapons");
        final Skill professionalMeleeSkill = determinePrimaryProfessionalSkillOfCategory(professionalSkillDev, "Melee Weapons");
        final Skill professionalMissileSkill = determinePrimaryProfessionalSkillOfCategory(professionalSkillDev, "Missile Weapons");
        final Map<Skill, Skill> replacementSkills = new HashMap<>();

        if (null != racialMeleeSkill && null != professionalMeleeSkill && !racialMeleeSkill.equals(professionalMeleeSkill)) {
            replacementSkills.put(professionalMeleeSkill, racialMeleeSkill);
            replacementSkills.put(racialMeleeSkill, professionalMeleeSkill);
        }
        if (null != racialMissileSkill && null != professionalMissileSkill && !racialMissileSkill.equals(professionalMissileSkill)) {
            replacementSkills.put(professionalMissileSkill, racialMissileSkill);
            replacementSkills.put(racialMissileSkill, professionalMissileSkill);
        }

        return replacementSkills;
    }

    private Skill determinePrimaryRacialSkillOfCategory(final String category) {
        return getRace().getStartingSkills().entrySet().stream().filter(v -> matchesEntryKey(category, v))
                .max(Comparator.comparingInt(v -> v.getValue()))
                .map(Entry::getKey).orElse(null);
    }

    private Skill determinePrimaryProfessionalSkillOfCategory(final Map<Skill, List<DevelopmentData>> professionalSkillDev,
                                                              final String category) {
        // Professional preference is the skill with the most ranks in its first development entry.
        // Every skill in the map must therefore have at least one development entry, or get(0)
        // throws.
        return professionalSkillDev.entrySet().stream().filter(v -> matchesEntryName(category, v))
                .max(Comparator.comparingInt(PlayerCharacter::primaryDevelopmentRanks))
                .map(Entry::getKey).orElse(null);
    }

    /**
     * Automatically advance a new level. The method does nothing if the player does
     * not have XP to advance to a new level
     */
    public void autoAdvanceLevel() {
        if (canAutoAdvanceLevel()) {
            // The swap map is taken before the level changes, and ranks are added before setLevel.
            // Only development entries whose level range contains the new level apply.
            final Map<Skill, Skill> replacementSkills = determineSkillsToRemap();
            final int newLevel = getLevel() + 1;

            // take the skills valid for the new level and let them develop
            getProfessionTemplate().getPerLevelSkillDevelopment().entrySet().forEach(v -> {
                final Skill baseSkill = v.getKey();

                v.getValue().stream().filter(d -> matchesDevelopmentLevel(newLevel, d)).forEach(d -> {
                    remapRanks(replacementSkills, baseSkill, d);
                });
            });
            // learn new spells
            getProfessionTemplate().getPerLevelSpellDevelopment().entrySet().forEach(v -> {
                final Spell spell = v.getKey();

                v.getValue().stream().filter(d -> matchesDevelopmentLevel(newLevel, d))
                        .forEach(d -> addSpellRanks(spell, d));
            });
            setLevel(newLevel);
        } else {
            Log.w(getClass().getSimpleName(), "Can't auto-advance a new level");
        }
    }

    /**
     * helper method that adds the skill ranks of a development data object for a spell to this character
     */
    private void addSpellRanks(final Spell skill, final DevelopmentData development) {
        addSkillRanksTo(skill, development.getRanks());
    }

    /**
     * can the player auto-advance a new level?
     *
     * @return true if the player can auto-advance a new level
     */
    public boolean canAutoAdvanceLevel() {
        // The character level can lag the level earned by XP, for example while auto-advance is
        // switched off. Each successful call closes the gap by one level only.
        return isPlayerWantsAutoAdvance() && getLevel() < getLevelForXp() && null != getProfessionTemplate();
    }

    private boolean canCastSpell(final Spell skill) {
        // A spell without a required talent can never be cast.
        return null != skill.getRequiredTalent() && talents.contains(skill.getRequiredTalent());
    }

    /**
     * does this character have spells with one of the given spell targets of area of effects?
     */
    public boolean canCastSpellsWithTargets(final Collection<SpellTarget> targets) {
        return !getSpellsWithTarget(targets).isEmpty();
    }

    @Override
    public boolean canDisarm(final GameSprite sprite) {
        final Skill skill = Skill.forName("Traps");

        return getSkillRankFor(skill) > 0 && sprite.isSkillCheckAllowedFor(this, skill);
    }

    public boolean canLearn(Skill skill) {
        // A skill named "*" can never be learned. Spells need their talent, Focus Mana needs at
        // least one castable spell, and other skills are learnable only if they have no
        // specializations.
        boolean ret = !"*".equals(skill.getName());

        if (ret) {
            if (skill instanceof Spell) {
                ret = null != ((Spell) skill).getRequiredTalent() && talents.contains(((Spell) skill).getRequiredTalent());
            } else if ("Focus Mana".equals(skill.getName())) {
                ret = isSpellCaster();
            } else {
                ret = skill.getSpecializations().isEmpty();
            }
        }

        return ret;
    }

    @Override
    public boolean canSpotHiddenDoor(final DoorSprite sprite) {
        final Skill skill = Skill.forName("Perception");

        return getSkillRankFor(skill) > 0 && sprite.isSkillCheckAllowedFor(this, skill);
    }

    @Override
    public boolean canUnlock(final GameSprite sprite) {
        final Skill skill = Skill.forName("Locks");

        return getSkillRankFor(skill) > 0 && sprite.isSkillCheckAllowedFor(this, skill);
    }

    @Override
    public void cancelStalking(final GameCharacter spottedBy) {
        // spotted while stalking?
        if (getMovementType() == MovementType.STALK) {
            setMovementType(MovementType.WALK);

            // setMovementType already logs the change back to walking. This message is added only
            // when someone other than the hero did the spotting.
            if (!equals(spottedBy)) {
                final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

                gameLogEntryGenerator.logStyledMessage(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterSpottedByMonster), getName()), TextStyle.YELLOW);
            }
        }
    }

    /**
     * consume an item from this character
     *
     * @param item item to consume
     */
    public List<ActionResult> consumeItem(final Item item) {
        if (item.getType().getUsageType() != UsageType.CONSUMABLE) {
            throw new IllegalArgumentException("Can't consume a " + item.getBaseName());
        } else {
            // One unit is removed from the inventory before its effect is applied.
            this.addItem(item, -1);
            return ((Consumable) item).consumeBy(this);
        }
    }

    @Override
    public void deserializeFrom(ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);

        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());

        if (version >= 21) {
            id = UUID.fromString(in.readUTF());
        }

        xp = in.readInt();
        coins = in.readInt();
        // Saves from version 11 up to 25 stored gems on the character. Those gems are moved into
        // the shared game state, and only a positive count is added.
        if (version >= 11 && version < 26) {
            final int gems = in.readInt();

            if (gems > 0) {
                getGameStateHolder().modifyGems(gems);
            }
        }
        // Fields must be read in exactly the order serializeTo writes them. Each block guarded by
        // a version check reads nothing for older saves, so that block's field keeps the value
        // reset or set just above.
        setName(in.readUTF());
        setRace(Race.forName(in.readUTF()));

        final String professionTemplateName = in.readUTF();

        // An empty name is what serializeTo writes for a missing profession, so it maps back to
        // null.
        if ("".equals(professionTemplateName)) {
            setProfessionTemplate(null);
        } else {
            setProfessionTemplate(ProfessionTemplate.forName(professionTemplateName));
        }

        final int numTalents = in.readInt();

        // make sure that the character does not get overpowered by using too many talent points
        talents.clear();
        // The budget of 10 equals TALENT_POINTS. Talents are kept in stream order until their
        // summed costs pass it, and every later talent is dropped. Example: costs 4, 4, 3 keep the
        // first two and drop the third, since 10 - 4 - 4 - 3 = -1.
        for (int remainingTalentPoints = 10, i = 0; i < numTalents; i++) {
            final String talentName = in.readUTF();
            final Talent talent = Talent.forName(talentName);

            remainingTalentPoints -= talent.getCosts();

            if (remainingTalentPoints >= 0) {
                talents.add(talent);
            } else {
                Log.w(getClass().getSimpleName(), "Need to remove Talent " + talentName + " because of too many points used for Talents.");
            }
        }

        final int numSkills = in.readInt();

        skillRanks.clear();
        for (int i = 0; i < numSkills; i++) {
            String skillName = in.readUTF();

            // handle situation where Teleport has been replaced with Slow
            if (version < 20 && "Teleport".equals(skillName)) {
                skillName = "Slow";
            }

            final int skillRank = in.readInt();
            final Skill skill = Skill.forName(skillName);

            // Ranks of skill names that no longer resolve are silently dropped.
            if (null != skill) {
                skillRanks.put(skill, skillRank);
            }
        }

        final int numStats = in.readInt();

        statValues.clear();
        for (int i = 0; i < numStats; i++) {
            final String statName = in.readUTF();
            final int statValue = in.readInt();
            final Stat stat = Stat.forName(statName);

            statValues.put(stat, statValue);
        }

        final int numItems = in.readInt();

        allItems.clear();
        for (int i = 0; i < numItems; i++) {
            final Item item = (Item) AppUtils.instantiateClass(in.readUTF());

            item.deserializeFrom(in);

            final int count = in.readInt();

            allItems.put(item, count);
        }

        // This runs after allItems has been filled, so deserializeEquippedItems can point equipped
        // entries at the same instances held in the inventory.
        deserializeEquippedItems(in, equippedItems);
        // Saves from version 10 up to 22 carry a second equipped map. From it, only items held in
        // a main hand slot are re-equipped, at their default slot-1 locations; failures leave them
        // unequipped.
        if (version >= 10 && version < 23) {
            final Map<Item, Collection<EquipmentSlot>> loadedEquipped = new HashMap<>();

            deserializeEquippedItems(in, loadedEquipped);

            // make hero wear the loaded hand items
            loadedEquipped.entrySet()
                    .stream()
                    .filter(PlayerCharacter::isHandEquipped)
                    .map(Entry::getKey)
                    .forEach(this::equipDefault);
        }

        gender = Gender.valueOf(in.readUTF());

        movementType = MovementType.valueOf(in.readUTF());

        specialShopOffers = null;
        if (version >= 14) {
            final boolean hasOffers = in.readBoolean();

            if (hasOffers) {
                specialShopOffers = new SpecialShopOffers();
                specialShopOffers.deserializeFrom(in);
            }
        }

        monster2NumKillsMap.clear();
        if (version >= 15) {
            final int numEntries = in.readInt();

            for (int i = 0; i < numEntries; i++) {
                monster2NumKillsMap.put(in.readUTF(), in.readInt());
            }
        }

        questId2StateMap.clear();
        if (version >= 22) {
            final int numEntries = in.readInt();

            for (int i = 0; i < numEntries; i++) {
                final String questId = in.readUTF();
                final boolean qsStarted = in.readBoolean();
                final boolean qsFinished = in.readBoolean();
                final boolean qsFailed = in.readBoolean();
                final QuestState qs = new QuestState();

                qs.started = qsStarted;
                qs.finished = qsFinished;
                qs.failed = qsFailed;
                questId2StateMap.put(questId, qs);
            }
        }

        if (version >= 18) {
            this.revives = in.readInt();
        }

        if (version >= 24) {
            this.playerWantsAutoAdvance = in.readBoolean();
        }

        if (version >= 27) {
            dungeonNo = in.readInt();
        }

        // last level up skill increases
        lastLevelSkillIncreases.clear();
        if (version >= 25) {
            final int numEntries = in.readInt();

            for (int i = 0; i < numEntries; i++) {
                final Skill skill = Skill.forName(in.readUTF());
                final int increase = in.readInt();

                lastLevelSkillIncreases.put(skill, increase);
            }
        }

        gameLog.clear();
        if (version >= 19) {
            gameLog.deserializeFrom(in);
        }

        if (version >= 28) {
            gameRounds = in.readInt();
        }

        // on old save files compensate invalid increases of
        // skill ranks to prevent obvious exploits
        if (hasTooManySkillRanks()) {
            correctInvalidNumberOfSkillRanks();
        }
    }

    /**
     * helper method that determines the best weapon of the other weapon skill group than the one of the current weapon
     *
     * @return best secondary weapon or null if none was found
     */
    public Weapon determineBestSecondaryWeapon() {
        Weapon ret = null;
        // The replacement is picked from the other weapon group: melee for missile and missile for
        // melee. It is the weapon with the best offensive rating the character meets the
        // requirement for.
        final Skill weaponSkill = getWeapon().getSkillRequirement().skill;

        if (null != weaponSkill) {
            final Skill weaponSkillGroup = weaponSkill.getSpecializationOf();

            if (null != weaponSkillGroup) {
                Skill secondarySkillGroup = null;

                switch (weaponSkillGroup.getName()) {
                    case "Missile Weapons":
                        secondarySkillGroup = Skill.forName("Melee Weapons");
                        break;
                    case "Melee Weapons":
                        secondarySkillGroup = Skill.forName("Missile Weapons");
                        break;
                    default:
                        Log.w(getClass().getSimpleName(), "Unknown weapon skill group: " + weaponSkillGroup);
                }

                if (null != secondarySkillGroup) {
                    ret = getSkillsForSpecializationSorted(secondarySkillGroup).stream()
                            .map(s -> getBestWeaponFor(s))
                            .filter(Objects::nonNull)
                            .max(this::compareOffensiveRating)
                            .orElse(null);
                }
            }
        }

        return ret;
    }

    /**
     * Determine names of the player characters's classes. This is a single name for the profession
     * if the player has a profession or the names of the talents otherwise.
     */
    public List<String> determineClassNames() {
        List<String> ret;

        if (null != getProfessionTemplate()) {
            ret = Collections.singletonList(getProfessionTemplate().getName());
        } else {
            // Without a profession, the class names are the talent names ordered by cost, cheapest
            // first.
            ret = getTalents().stream().sorted(Comparator.comparingInt(Talent::getCosts))
                    .map(Talent::getName).collect(Collectors.toList());
        }

        return ret;
    }

    /**
     * compute number of gems required to revive dead player
     *
     * @return number of gems required to revive dead player
     */
    public int determineGemsForRevival() {
        // Example: XP level 1 needs 101 gems, and XP level 10 needs 100 + (int) 56.2 = 156. The
        // level comes from XP, not from the advanced level.
        return 100 + (int) Math.pow(getLevelForXp(), 1.75);
    }

    /**
     * return the item at the given slot, null is returned if no item is at this slot
     *
     * @param slot equipment slot
     * @return item at the given slot or null if no item was found
     */
    @SuppressWarnings("unchecked")
    public <T extends Item> T determineItemAt(final EquipmentSlot slot) {
        return (T) determineItemsAt(Collections.singleton(slot)).stream().findFirst().orElse(null);
    }

    /**
     * Helper method that determines a set of media file components that identify the
     * player character image corresponding to the given class.
     *
     * @return string array with portrait components
     */
    public List<String> determinePortaitImageComponents() {
        // A male character with this name, in any letter case, always gets the fixed portrait.
        return Gender.MALE.equals(getGender()) && "gandalf".equalsIgnoreCase(getName())
                ? Arrays.asList("gandalf", "wizard", getGender().portraitCode)
                : determinePortaitImageComponentsBasedOn(getTalents(), getRace(), getGender());
    }

    /**
     * determine the items that can be upgraded, we aggregate in regards
     * to the number of items we possess and how we use them
     *
     * @return Map mapping upgradeable items to pairs containing the number of items held
     * and collections of equipment slots where the item was worn
     */
    public Map<Item, Pair<Integer, Collection<EquipmentSlot>>> determineUpgradableItems() {
        // Side effect: every held item gets an identification attempt before upgradability is
        // checked.
        getItems().keySet().stream().forEach(this::tryIdentifyingItem);

        return getItems().entrySet().stream().filter(PlayerCharacter::canUpgradeEntry).collect(Collectors.toMap(Entry::getKey, Entry::getValue));
    }

    /**
     * return the item at the given slot, null is returned if no item is at this slot
     *
     * @param slot equipment slot
     * @param type item type the returned item has to be
     * @return item at the given slot or null if no item was found
     */
    @SuppressWarnings("unchecked")
    private <T extends Item> T determineItemOfTypeAt(final EquipmentSlot slot, final ItemType type) {
        T ret = null;

        synchronized (equippedItems) {
            // The first matching entry in map iteration order wins. A null type accepts any item
            // at the slot.
            for (final Entry<Item, Collection<EquipmentSlot>> e : equippedItems.entrySet()) {
                if (e.getValue().contains(slot)) {
                    final Item temp = e.getKey();

                    if (null == type || temp.getType() == type) {
                        ret = (T) temp;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * determine the items equipped at the given slots
     *
     * @param slots slots to check for items
     * @return set of items located at the given slots
     */
    private <T extends Item> Set<T> determineItemsAt(final Collection<EquipmentSlot> slots) {
        return slots.stream().map(s -> this.<T>determineItemOfTypeAt(s, null)).filter(Objects::nonNull).collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    }

    private GameStateHolder getGameStateHolder() {
        // Without a game, the registered game state holder is used.
        return null != getGame() ? getGame().getContext().gameState : ServiceLocator.instance.get(GameStateHolder.class);
    }

    /**
     * return a L10N'ed string
     *
     * @param resId resource id to find string for
     * @return corresponding L10N'ed string
     */
    private String getL10NString(final int resId) {
        final GameActivity ctx = ServiceLocator.instance.get(GameActivity.class);
        return BaseActivity.getCachedString(ctx, resId);
    }

    /**
     * augment weapon rating by skill bonus
     *
     * @param weapon weapon to calculate the real rating for
     * @return rating of the weapon taking into account skill ranks
     */
    private float getOffensiveRatingWith(final Weapon weapon) {
        // Example: weapon rating 3 with base skill bonus 50 gives 1.03 * 50 = 51.5.
        return (1f + getWeaponRating(weapon) / 100f) * getBaseSkillBonusFor(weapon.getSkillRequirement().skill);
    }

    /**
     * compute the refresh rate multiplier for hits and mana from the armor's Refreshing ability
     *
     * @param armor armor to use as a basis
     * @return refresh rate multiplier
     */
    private int getRefreshingMultiplierFrom(final Armor armor) {
        // An armor without the ability counts as level 0, which gives a multiplier of 1.
        return armor.findAbilityLevelForName("Refreshing") + 1;
    }

    /**
     * determine the defense bonus of the worn armor
     *
     * @return armor bonus value
     */
    private int getArmorBonus() {
        final Armor armor = determineItemOfTypeAt(EquipmentSlot.BODY, ItemType.ARMOR);

        // Without body armor there is no armor bonus at all, including the armor data's defense
        // modifier.
        return armor == null ? 0 : armor.getBonus() + getArmorData().getDefenseMod();
    }

    /**
     * determine the defense bonus of the shield, scaled down by the armor bonus
     *
     * @return shield bonus value
     */
    private int getShieldBonus() {
        final Shield shield = getShield();
        final ShieldData shieldData = shield.getShieldData();
        final int baseShieldBonus = shieldData.getDefenseMod() + shield.getBonus();
        // at least 10% of the shield bonus is applied
        final int maxArmorMinusBonus = Math.max(100 - getArmorBonus(), 10);

        return baseShieldBonus * maxArmorMinusBonus / 100;
    }

    /**
     * Get a weapon's rating based on its level and damage multiplier.
     */
    private float getWeaponRating(final Weapon weapon) {
        // An unidentified weapon is rated as level 1.5, and the damage part is cut to an int.
        // Example: identified, level 2, damage multiplier 3 gives 2 + (int) 1.5 = 3.
        return (weapon.isIdentified() ? weapon.determineLevel() : 1.5f) +
                (int) (0.5f * weapon.getWeaponData().getDamageMultiplier());
    }

    /**
     * find the best rated weapon held that can be used with the given skill
     *
     * @param skillGroup skill the weapon requires
     * @return best usable weapon or null
     */
    private Weapon getBestWeaponFor(final Skill skillGroup) {
        final int levelForBestFitBonus = getBaseSkillBonusFor(skillGroup);

        // A weapon qualifies only if it requires exactly this skill and the character's base bonus
        // meets its minimum.
        return getAllItems().keySet().stream().filter(PlayerCharacter::isWeaponItem)
                .map(i -> (Weapon) i)
                .filter(w -> isWeaponUsableAt(skillGroup, levelForBestFitBonus, w))
                .max(this::compareRating)
                .orElse(null);
    }

    /**
     * add the racial starting skills to this character
     */
    public void addRacialStartingSkills() {
        for (final Entry<Skill, Integer> e : getRace().getStartingSkills().entrySet()) {
            addSkillRanksTo(e.getKey(), e.getValue());
        }
    }

    /**
     * adds the specified amount of skill ranks to a skill.
     *
     * @param skill element to add ranks to
     * @param ranks ranks to add
     */
    public void addSkillRanksTo(final Skill skill, final int ranks) {
        final int newRanks = getSkillRankFor(skill) + ranks;

        skillRanks.put(skill, newRanks);

        // if the skill that was changed was Damage Resistance,
        // then invalidate the hits
        if ("Damage Resistance".equals(skill.getName())) {
            cachedHits = null;
        } else if ("Focus Mana".equals(skill.getName())) {
            cachedMana = null;
        } else if ("Perception".equals(skill.getName())) {
            invalidateCachedVisionRange();
        }
    }

    /**
     * add the starting items provided by the profession and the race
     */
    public void addStartingItems() {
        final List<String> items = new ArrayList<>();

        if (null != getProfessionTemplate()) {
            items.addAll(getProfessionTemplate().getStartingItems());
        }
        items.addAll(getRace().getStartingItems());

        for (final String item : items) {
            Item i = null;

            try {
                // Names that Item.createFrom rejects are looked up as item data. Only weapons,
                // armor and shields can be built from that data, and any other type throws.
                i = Item.createFrom(item);
            } catch (IllegalArgumentException e) {
                final ItemData itemData = ItemData.forName(item);

                if (null == itemData) {
                    Log.w(getClass().getSimpleName(), "Starting item " + item + " cannot be created");
                    continue;
                } else {
                    switch (itemData.getType()) {
                        case WEAPON:
                            final WeaponData weaponData = itemData.getCreationType() == CreationType.RANDOM ?
                                    (WeaponData) ItemFactory.selectForLevel(Integer.MAX_VALUE, WeaponData.getNamedValues()
                                            .values()) : WeaponData.forName(itemData.getName());

                            i = Weapon.createFrom(weaponData);
                            break;
                        case ARMOR:
                            final ArmorData armorData = itemData.getCreationType() == CreationType.RANDOM ?
                                    (ArmorData) ItemFactory.selectForLevel(Integer.MAX_VALUE, ArmorData.getNamedValues()
                                            .values()) : ArmorData.forName(itemData.getName());

                            i = Armor.createFrom(armorData);
                            break;
                        case SHIELD:
                            final ShieldData shieldData = itemData.getCreationType() == CreationType.RANDOM ?
                                    (ShieldData) ItemFactory.selectForLevel(Integer.MAX_VALUE, ShieldData.getNamedValues()
                                            .values()) : ShieldData.forName(itemData.getName());

                            i = Shield.createFrom(shieldData);
                            break;
                        default:
                            throw new IllegalArgumentException("Items of type " + itemData.getType() + " not yet supported!");
                    }
                    i.setType(itemData.getType());
                    i.setSubType(itemData.getSubType());
                    i.getAbilities().putAll(itemData.getAbilities());
                }
            }
            addItem(i, 1);

            // equip the item if it has default slots and the character has nothing equipped at the location
            try {
                // An item first goes to its default slots if they are empty. Otherwise it goes to
                // its slot-1 locations if those are empty, and it stays in the inventory when both
                // are taken.
                final Collection<EquipmentSlot> defaultSlots = i.getDefaultLocationsFor(this);

                if (!defaultSlots.isEmpty() && determineItemsAt(defaultSlots).isEmpty()) {
                    try {
                        equipItem(i, defaultSlots);
                    } catch (ItemEquipException e) {
                        Log.w(getClass().getSimpleName(), "Skill bonus of starting character too low", e);
                    }
                } else {
                    final Collection<EquipmentSlot> defaultSlotsWithIndex1 = i.getDefaultLocationsForSlot(this, 1);

                    if (!defaultSlotsWithIndex1.isEmpty() && determineItemsAt(defaultSlotsWithIndex1).isEmpty()) {
                        try {
                            equipItem(i, defaultSlotsWithIndex1);
                        } catch (ItemEquipException e) {
                            Log.w(getClass().getSimpleName(), "Skill bonus of starting character too low", e);
                        }
                    }
                }
            } catch (CannotEquipException ex) {
                // we can't equip this item, let's leave it in the inventory
            }
        }
    }

    /**
     * add experience to this player character.
     * If a new level is reached, the level is auto-advanced if possible.
     *
     * @param xp xp to add
     */
    public PlayerCharacter addXp(final int xp) {
        final int oldLevel = getLevelForXp();

        this.xp += xp;

        final int levelAdvanced = getLevelForXp() - oldLevel;

        if (levelAdvanced > 0) {
            final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

            gameLogEntryGenerator.logStyledMessage(String.format(
                            gameLogEntryGenerator.game.getL10NString(R.string.msg_characterReachedLevel), getName(), getLevelForXp()),
                    TextStyle.GREEN);
            getSprite().showLevelUpAnimationFor(levelAdvanced);

            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("HERO_LEVEL_ADVANCED", getLevelForXp());
            bundle.putInt("REVIVES", getRevives());
            bundle.putString("CLASS_NAME", TextUtil.join("-", determineClassNames().toArray()));
            bundle.putString("RACE_NAME", getRace().getName());
            analyticsLogger.logEvent(bundle);

            // if player wants to auto-advance then do so
            if (canAutoAdvanceLevel()) {
                autoAdvanceLevel();
            } else {
                // display option menu level up hint
                getGame().getContext().invalidateOptionsMenuSafely();
            }
        }

        return this;
    }

    /**
     * gain some XP for killing this monster. Also the number of kills for this players will be counted.
     */
    public PlayerCharacter addXpFor(final MonsterCharacter monster) {
        int xp = monster.getKillXp();

        if (xp > 0) {
            // apply modification to XP based on how often this monster has already been killed
            final int numMonsterKilled = getMonster2NumKillsMap().getOrDefault(monster.getName(), 0);

            // The float multiplier is applied through a compound assignment, so the result is cut
            // to an int. Example: 15 XP gives 30 on the first kill and 7 after 100 kills. The
            // floor of 1 keeps a 1-XP monster at 1 XP under the 0.5 multiplier.
            xp *= getKillXpModifierForNumKills(numMonsterKilled);
            xp = Math.max(1, xp);
            addXp(xp);

            // The kill is counted only after its XP has been computed, so the very first kill of a
            // type gets the first-kill multiplier.
            getMonster2NumKillsMap().merge(monster.getName(), 1, Integer::sum);

            final int totalMonstersKilled = getMonster2NumKillsMap().values().stream().mapToInt(Integer::intValue).sum();

            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("MONSTER_KILLED", totalMonstersKilled);
            bundle.putInt("MONSTER_LEVEL", monster.getLevel());
            bundle.putString("MONSTER_TYPE", monster.getMonsterType().name());
            bundle.putInt("REVIVES", getRevives());
            analyticsLogger.logEvent(bundle);

            final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

            gameLogEntryGenerator
                    .logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterGainedXP), getName(), xp));
            getSprite().showXpAnimationWith(xp, monster.getSprite());
        }

        return this;
    }

    /**
     * adjust stun damage based on stun-negating abilities of armor and then apply damage to character,
     * if the character goes below 1/3 of his full HP the corresponding analytics event will be triggered.
     */
    @Override
    public Damage apply(final Damage damage, final AttackSource source) {
        Damage netDamage = damage;

        if (netDamage.getStun() > 0) {
            // Every level of Stun-Negating removes one point of stun, never going below zero.
            // Example: stun 3 with level 2 leaves 1. The copy keeps the incoming damage object
            // unchanged.
            final int stunNegatingLevel = getArmor().findAbilityLevelForName("Stun-Negating");

            if (stunNegatingLevel > 0) {
                netDamage = Damage.copy(netDamage).withStun(Math.max(0, netDamage.getStun() - stunNegatingLevel));
            }
        }

        final Damage ret = super.apply(netDamage, source);

        // The event is logged on every hit taken while at or below a third of full hits, not just
        // on the first one.
        if (getRemainingHitsPercentage() <= HITS_LOW_PERCENTAGE) {
            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putBoolean("HERO_BADLY_WOUNDED", true);
            analyticsLogger.logEvent(bundle);
        }

        return ret;
    }

    @Override
    public void atEndOfGameRound() {
        super.atEndOfGameRound();

        // Rest mode ends once the hero has no queued action. In auto-play the next automatic
        // action is queued at that point.
        if (!getSprite().hasQueuedAction()) {
            // leave rest mode when no more actions are queued
            getGame().removeGameMode(GameMode.REST);

            if (getGame().hasGameMode(GameMode.AUTO_PLAY)) {
                getSprite().addQueuedAction(new AutoPlayAction(getSprite()));
            }
        }
    }

    public boolean canEqual(final Object other) {
        return other instanceof PlayerCharacter;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is the UUID alone, so equality and hashing ignore every other field. Saves
        // before version 21 get a new random ID on each load.
        if (o == this) return true;
        if (!(o instanceof PlayerCharacter)) return false;
        final PlayerCharacter other = (PlayerCharacter) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        return true;
    }

    /**
     * equip an item at its default locations
     *
     * @param item item to equip
     * @throws ItemEquipException if the character's skill bonus is too low for the item
     */
    public void equipItem(final Item item) throws ItemEquipException {
        equipItem(item, item.getDefaultLocationsFor(this));
    }

    @Override
    public void generateDeathLogEntry() {
        getGameLog().addLogEntry(String.format(getL10NString(R.string.msg_characterDies), getName()), TextStyle.RED);
    }

    @Override
    public MonsterData.AiType getAiType() {
        return MonsterData.AiType.FRIENDLY;
    }

    /**
     * Get a mapping from all items held to the number of items held
     *
     * @return unmodifiable mapping from held items to number of held items
     */
    public Map<Item, Integer> getAllItems() {
        // Callers get a snapshot copied under the map's lock, so later changes to the character do
        // not show in it.
        synchronized (allItems) {
            return Collections.unmodifiableMap(new HashMap<>(allItems));
        }
    }

    /**
     * get the current armor of this character
     *
     * @return the armor worn by the character, if he is not wearing any the no-armor object is returned
     */
    @Override
    public Armor getArmor() {
        Armor ret = determineItemOfTypeAt(EquipmentSlot.BODY, ItemType.ARMOR);

        if (ret == null) {
            ret = Armor.getNoArmor();
        }

        return ret;
    }

    @Override
    public ArmorData getArmorData() {
        return getArmor().getArmorData();
    }

    /**
     * retrieve base attack bonus for this character
     *
     * @return base attack bonus, based on the primary weapon skill the character has
     */
    @Override
    public int getBaseAttackBonus() {
        final Skill s = Skill.forName(getWeaponData().getSpecialization());
        final int baseSkillBonus = s == null ? 0 : getSkillBonusFor(s);
        // Spell modifications of the ATTACK type are subtracted, not added.
        final int spellModBonus = getSpellModificationsFor(SkillData.SkillType.ATTACK);

        return baseSkillBonus - spellModBonus;
    }

    /**
     * retrieve base defense bonus for this character needed to calculate total AC
     *
     * @return base defense bonus
     */
    @Override
    public int getBaseDefenseBonus() {
        final int agilityBonus = getStatBonusFor(Stat.forName("Agility"));
        final int armorBonus = getArmorBonus();
        final int shieldBonus = getShieldBonus();

        return agilityBonus + armorBonus + shieldBonus;
    }

    /**
     * returns the base skill bonus of the character for the given skill.
     * The base skill bonus is the sum of skill ranks with the addition of the stat, race and talent bonuses.
     *
     * @param skill skill to check
     * @return base skill bonus value
     */
    @Override
    public int getBaseSkillBonusFor(final Skill skill) {
        // The rank bonus is read from the progression table named "Skill". Items, equipment and
        // spells are left out here; they are added in getSkillBonusFor.
        final int skillRank = getSkillRankFor(skill);

        // compute base bonus
        return SkillProgressionData.forName("Skill").getBonusForRank(skillRank) +
                getStatBonusFor(skill.getStat()) +
                getTalentBonusFor(skill) +
                getRacialBonusFor(skill);
    }

    @Override
    public BodySize getBodySize() {
        return getRace().getBodySize() == null ? BodySize.NORMAL : getRace().getBodySize();
    }

    public int getCoins() {
        return coins;
    }

    @Override
    public TextStyle getDamageLogFormat() {
        return TextStyle.RED;
    }

    /**
     * compute the net bonus applied to a skill because of worn armor/shield
     *
     * @param skill skill to find bonus for
     * @return armor bonus for some skill
     */
    public int getEquipmentModifierFor(final Skill skill) {
        final int armorMod = getArmorData().getSkillMod() + getShieldData().getSkillMod();
        // Armor and shield skill modifiers are summed and then scaled by the skill's own
        // multiplier.
        final int equipmentMod = skill.getArmorModMultiplier() * armorMod;

        // Spells also take the hand-occupancy penalty from getSpellCastingModifier.
        return skill instanceof Spell ? equipmentMod + getSpellCastingModifier() : equipmentMod;
    }

    /**
     * Get a mapping from all equipped items to the set of equipment slots used for the item.
     * Each item can occupy 1-x locations and each location can only hold one item.
     *
     * @return immutable mapping from equipment slots to equipped items.
     */
    public Map<Item, Collection<EquipmentSlot>> getEquippedItems() {
        synchronized (equippedItems) {
            return Collections.unmodifiableMap(new HashMap<>(equippedItems));
        }
    }

    /**
     * get the game instance the hero is associated with, falls back to the registered game instance
     *
     * @return current game
     */
    @Override
    public DungeonCrawlGame getGame() {
        // Without an attached game, the registered game instance is used.
        return null != super.getGame() ? super.getGame() : ServiceLocator.instance.get(DungeonCrawlGame.class);
    }

    public GameLog getGameLog() {
        return gameLog;
    }

    /**
     * how many game rounds has this character passed?
     */
    public int getGameRounds() {
        return this.gameRounds;
    }

    public int getGems() {
        final GameStateHolder gse = getGameStateHolder();

        return null == gse ? 0 : gse.getGems();
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * concrete player character class has hitpoint modifications
     *
     * @return skill bonus for Damage Resistance
     */
    @Override
    public int getHits() {
        // Hits and mana are cached. Within this class the caches are cleared only in
        // addSkillRanksTo (Damage Resistance and Focus Mana) and in equipItem and unequipItem.
        if (null == cachedHits) {
            cachedHits = getSkillBonusFor(Skill.forName("Damage Resistance"));
        }

        return cachedHits;
    }

    @Override
    public int getHitsRefreshRate() {
        return getRefreshingMultiplierFrom(getArmor());
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public Intelligence getIntelligence() {
        return Intelligence.NORMAL;
    }

    /**
     * get the total bonuses of the items worn on this character
     *
     * @return item bonuses applied to the skill
     */
    public int getItemBonusFor(final Skill skill) {
        return getEquippedItems().keySet().stream().mapToInt(i -> i.getBonusFor(skill)).sum();
    }

    /**
     * Get a mapping from all items held to the number of items held and the equipment slots for the items
     *
     * @return unmodifiable mapping from held items to count and collection of equipment slots, the collection is empty if no slots are known
     */
    public Map<Item, Pair<Integer, Collection<EquipmentSlot>>> getItems() {
        final Map<Item, Pair<Integer, Collection<EquipmentSlot>>> ret = new HashMap<>();

        // Every held item starts with no slots. Equipped entries then replace the slots and keep
        // the held count, and an equipped item missing from the inventory gets count 1.
        getAllItems().forEach((k, v) -> ret.put(k, Pair.<Integer, Collection<EquipmentSlot>>create(v, Collections.emptyList())));
        getEquippedItems().forEach((k, v) -> putEquipped(ret, k, v));

        return Collections.unmodifiableMap(ret);
    }

    /**
     * get the localized names of the given player character classes
     *
     * @return localized class names joined into one string
     */
    public String getL10NClassNameFor(final List<String> names) {
        // Names are joined with "- ".
        return names.stream().map(PlayerCharacter::localizedClassName).collect(Collectors.joining("- "));
    }

    public Map<Skill, Integer> getLastLevelSkillIncreases() {
        return this.lastLevelSkillIncreases;
    }

    /**
     * determine level that corresponds to the player's experience points
     *
     * @return level for the player's experience points
     */
    public int getLevelForXp() {
        int i = xp;
        int level = 0;
        int xpRequiredForThisLevel = XP_REQUIREMENT_FOR_LEVEL_INCREASE;

        // Each pass spends the XP cost of one more level, and that cost grows by 600 per level.
        // Example: 3599 XP gives level 2 (1500 spent, 2099 left, 2100 needed), while 3600 XP gives
        // level 3. Zero XP is level 1 and negative XP is level 0.
        while (i >= 0) {
            ++level;
            i -= xpRequiredForThisLevel;
            xpRequiredForThisLevel += XP_REQUIREMENT_INCREASE_PER_LEVEL;
        }

        return level;
    }

    @Override
    public LightSource getLightSource() {
        // A light source in the left hand takes precedence over one worn at the neck.
        final LightSource leftHand = determineItemOfTypeAt(EquipmentSlot.LEFT_HAND, ItemType.LIGHT_SOURCE);

        if (null == leftHand) {
            return determineItemOfTypeAt(EquipmentSlot.NECK, ItemType.LIGHT_SOURCE);
        } else {
            return leftHand;
        }
    }

    @Override
    public int getMana() {
        if (null == cachedMana) {
            cachedMana = getSkillBonusFor(Skill.forName("Focus Mana"));
        }

        return cachedMana;
    }

    @Override
    public int getManaRefreshRate() {
        return getRefreshingMultiplierFrom(getArmor());
    }

    public Map<String, Integer> getMonster2NumKillsMap() {
        return monster2NumKillsMap;
    }

    @Override
    public MovementType getMovementType() {
        return movementType;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Find a preferred skill of all the skills in the given skill group.
     * A single skill of the group is always preferred, otherwise the skill with the highest bonus
     * is preferred if its bonus exceeds the second highest bonus times the given factor.
     *
     * @param skillGroup          specialized skill to find the skill for
     * @param preferredFactorHint factor by which the preferred skill's bonus must exceed the next one
     * @return the preferred skill or null if no skill could be selected
     */
    public Skill getPreferredSkillForGroup(final Skill skillGroup, final float preferredFactorHint) {
        final List<Skill> skills = getSkillsForSpecializationSorted(skillGroup);
        final Skill ret;

        // A single skill is always chosen. Otherwise the best skill wins only if it beats the
        // runner-up by the factor. Example: bonuses 60 and 40 with factor 1.25 pick the first,
        // since 60 > 50. No skills gives null.
        if (1 == skills.size()) {
            ret = skills.get(0);
        } else if (skills.size() > 1 && getSkillBonusFor(skills.get(0)) > getSkillBonusFor(skills.get(1)) * preferredFactorHint) {
            ret = skills.get(0);
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * return the character's current profession
     *
     * @return the character's current profession
     */
    public ProfessionTemplate getProfessionTemplate() {
        return professionTemplate;
    }

    public Map<String, QuestState> getQuestId2StateMap() {
        return questId2StateMap;
    }

    public Race getRace() {
        // A missing race is lazily set to Human, and the field keeps that value from then on.
        if (null == race) {
            race = Race.forName("Human");
        }

        return race;
    }

    /**
     * find the racial bonus for a given skill.
     * Racial bonus means the base hits or mana of the race
     *
     * @param skill skill to find bonus for
     * @return racial bonus for the given skill
     */
    public int getRacialBonusFor(final Skill skill) {
        if ("Focus Mana".equals(skill.getName())) {
            return getRace().getBaseMana();
        }

        if ("Damage Resistance".equals(skill.getName())) {
            return getRace().getBaseHits();
        }

        return 0;
    }

    /**
     * get an optional hook to be invoked when the hero is revived
     */
    public Runnable getReviveListener() {
        return this.reviveListener;
    }

    /**
     * Get how often was the hero revived?
     *
     * @return how often was the hero revived?
     */
    public int getRevives() {
        return this.revives;
    }

    @Override
    public Integer getSecondaryAttackBonus() {
        Integer ret = null;
        final WeaponData secondaryWeaponData = getSecondaryWeaponData();

        if (null != secondaryWeaponData) {
            final String spec = secondaryWeaponData.getSpecialization();

            if (null != spec) {
                ret = getSkillBonusFor(Skill.forName(spec));
            }
        }

        return ret;
    }

    /**
     * return the character's secondary weapon
     *
     * @return secondary weapons or null if none is equipped as secondary weapon
     */
    @Override
    public Weapon getSecondaryWeapon() {
        Weapon ret = null;

        // Only the right-hand secondary slot is checked for a weapon.
        if (hasSecondaryWeaponsEquipped()) {
            final Item item = determineItemAt(EquipmentSlot.RIGHT_HAND2);

            if (item instanceof Weapon) {
                ret = (Weapon) item;
            }
        }

        return ret;
    }

    /**
     * get details on the secondary weapon
     *
     * @return WeaponData or null if no secondary weapon is held
     */
    @Override
    public WeaponData getSecondaryWeaponData() {
        final Weapon secondaryWeapon = getSecondaryWeapon();

        return null == secondaryWeapon ? null : secondaryWeapon.getWeaponData();
    }

    /**
     * get the current shield of this character
     *
     * @return the shield worn by the character, if he has none no shield is returned
     */
    @Override
    public Shield getShield() {
        Shield ret = (Shield) determineItemOfTypeAt(EquipmentSlot.LEFT_HAND, ItemType.SHIELD);

        if (null == ret) {
            ret = Shield.getNoShield();
        }

        return ret;
    }

    @Override
    public ShieldData getShieldData() {
        return getShield().getShieldData();
    }

    /**
     * determine skill bonus for some skill, this includes:
     * <br>
     * - ranks
     * <br>
     * - stat bonus
     * <br>
     * - racial bonus
     * <br>
     * - talent bonus
     * <br>
     * - item bonus
     * <br>
     * - equipment modifier
     * <br>
     * - spell modifications
     *
     * @param skill skill to find bonus for
     * @return total skill bonus
     */
    @Override
    public int getSkillBonusFor(final Skill skill) {
        return getBaseSkillBonusFor(skill) +
                getItemBonusFor(skill) +
                getEquipmentModifierFor(skill) +
                getSpellModificationsFor(skill);
    }

    @Override
    public int getSkillRankFor(final Skill skill) {
        final Integer r = skillRanks.get(skill);

        return r == null ? 0 : r;
    }

    /**
     * get ranks of this character's skills
     *
     * @return immutable mapping from skill to its ranks
     */
    public Map<Skill, Integer> getSkillRanks() {
        synchronized (skillRanks) {
            return Collections.unmodifiableMap(new HashMap<>(skillRanks));
        }
    }

    public List<Skill> getSkillsForSpecializationSorted(final Skill skillGroup) {
        // Only skills present in the rank map are considered, sorted by total bonus from highest
        // to lowest.
        return getSkillRanks().keySet().stream()
                .filter(s -> isSpecializationOfSkill(skillGroup, s))
                .sorted(this::compareBonus)
                .collect(Collectors.toList());
    }

    public SpecialShopOffers getSpecialShopOffers() {
        return specialShopOffers;
    }

    /**
     * spell modifier for the case that the character is casting spells but does not have any hands free to do so
     *
     * @return spell modifier from not being able to cast spells
     */
    public int getSpellCastingModifier() {
        // Both hands must hold an item for the -20 to apply, so one free hand avoids it.
        boolean hasNoFreeHands = false == determineItemsAt(Collections.singleton(EquipmentSlot.LEFT_HAND)).isEmpty();

        hasNoFreeHands &= false == determineItemsAt(Collections.singleton(EquipmentSlot.RIGHT_HAND)).isEmpty();

        // -20 if both hands are occupied
        return hasNoFreeHands ? -20 : 0;
    }

    /**
     * get all spells that the character knows with the given specific type of spell target
     *
     * @param targets target of spells to find
     * @return list of spells with given target
     */
    public Collection<Spell> getSpellsWithTarget(final Collection<SpellTarget> targets) {
        // When nothing matches, the shared immutable empty list is returned, so callers must not
        // add to the result.
        List<Spell> ret = Collections.emptyList();

        for (Map.Entry<Skill, Integer> e : getSkillRanks().entrySet()) {
            if (e.getKey() instanceof Spell) {
                final Spell spell = (Spell) e.getKey();

                if (targets.contains(spell.getAreaOfEffect().getSpellTarget())) {
                    if (ret.isEmpty()) {
                        ret = new ArrayList<>();
                    }
                    ret.add(spell);
                }
            }
        }

        return ret;
    }

    @Override
    public Staff getStaff() {
        return (Staff) determineItemOfTypeAt(EquipmentSlot.LEFT_HAND, ItemType.STAFF);
    }

    /**
     * retrieve stat bonus that the concrete stat gives
     *
     * @param stat stat to check
     * @return bonus value for this character
     */
    public int getStatBonusFor(final Stat stat) {
        final Integer statValue = getStatValues().get(stat);
        final int base = statValue == null ? 0 : StatValue.forValue(statValue).getBonus();

        // add racial stat bonus
        final Integer racialBonus = getRace().getStatBonuses().get(stat);

        return base + (null == racialBonus ? 0 : racialBonus);
    }

    /**
     * retrieve the stat value for a skill
     *
     * @param skill skill to retrieve value for
     * @return stat value
     */
    public StatValue getStatValueForSkill(final Skill skill) {
        final Integer statValue = getStatValues().get(skill.getStat());

        return StatValue.forValue(statValue == null ? 0 : statValue);
    }

    public Map<Stat, Integer> getStatValues() {
        return statValues;
    }

    /**
     * return the talent bonus this character has for the given skill
     *
     * @param skill skill to get bonus for
     * @return talent bonus
     */
    public int getTalentBonusFor(final Skill skill) {
        return getTalents().stream().mapToInt(t -> t.getCategoryBonusFor(skill.getCategory())).sum();
    }

    public Set<Talent> getTalents() {
        return talents;
    }

    @Override
    public int getVisionRange() {
        int visionRange;

        // The cached value is cleared only by invalidateCachedVisionRange. Within this class that
        // happens on Perception rank changes and on every equip or unequip.
        if (null == cachedVisionRange) {
            final LightSource lightSource = getLightSource();
            final int lightSourceRange = lightSource == null ? 0 : lightSource.getRange();
            final int perception = getSkillBonusFor(Skill.forName("Perception"));
            // Perception 75 gives factor 1.0, and every 50 points add or remove 0.2. Example:
            // perception 125 with a light range of 5 gives (int)(5 * 1.2) = 6. The map's natural
            // vision range is the minimum.
            final float perceptionFactor = (perception - 75) * 0.2f / 50f + 1f;

            visionRange = Math.max(getGame().getOrLoadMap().getNaturalVisionRange(), (int) (lightSourceRange * perceptionFactor));

            cachedVisionRange = visionRange;
        } else {
            visionRange = cachedVisionRange;
        }

        return visionRange;
    }

    /**
     * get the weapon in the right hand
     *
     * @return equipped weapon or the bare fist if none is equipped
     */
    @Override
    public Weapon getWeapon() {
        Weapon ret = (Weapon) determineItemOfTypeAt(EquipmentSlot.RIGHT_HAND, ItemType.WEAPON);

        if (ret == null) {
            ret = Weapon.getBareFist();
        }

        return ret;
    }

    @Override
    public WeaponData getWeaponData() {
        return this.getWeapon().getWeaponData();
    }

    /**
     * the character's total XP
     *
     * @return xp value
     */
    public int getXp() {
        return xp;
    }

    /**
     * get XP required to advance to a particular level
     *
     * @param level level for which the required XP is searched
     * @return required XP to level up
     */
    public int getXpForLevel(final int level) {
        // Closed form of the loop in getLevelForXp: the sum of 1500 + 600*k for k = 0 to level-2.
        // Example: level 3 needs 2*1500 + 1*2*600/2 = 3600 XP, level 2 needs 1500 and level 1
        // needs 0.
        return (level - 1) * XP_REQUIREMENT_FOR_LEVEL_INCREASE +
                (level - 2) * (level - 1) * XP_REQUIREMENT_INCREASE_PER_LEVEL / 2;
    }

    /**
     * do the upgradeable items usable for upgrading the given item provide enough item power for its upgrade?
     *
     * @return true if the item power of the usable items suffices
     */
    public boolean hasEnoughUnequippedItemsToUpgrade(final Item item) {
        final int requiredItemPower = item.determineRequiredItemPowerForUpgrade();
        // Each distinct item counts once, whatever quantity of it is held.
        final int candidatesItemPower = determineUpgradableItems().keySet().stream()
                .filter(u -> u.canBeUsedForUpgradeOf(this, item))
                .mapToInt(u -> u.determinePower())
                .sum();

        return candidatesItemPower >= requiredItemPower;
    }

    /**
     * is the given item equipped somewhere?
     *
     * @param item item to check
     * @return true if item is equipped somewhere
     */
    public boolean hasEquipped(final Item item) {
        final Collection<EquipmentSlot> slots = getEquippedItems().get(item);

        return null != slots && !slots.isEmpty();
    }

    /**
     * is the given item equipped at a slot with the given index or a slot without index?
     *
     * @param item  item to check
     * @param index slot index to check
     * @return true if item is equipped at a matching slot
     */
    public boolean hasEquippedForSlot(final Item item, final int index) {
        final Collection<EquipmentSlot> slots = getEquippedItems().get(item);

        // Slots without an index match every index.
        return null != slots && slots.stream().anyMatch(s -> matchesSlot(index, s));
    }

    /**
     * Is a secondary weapon equipped
     *
     * @return true if a secondary weapons is equipped
     */
    public boolean hasSecondaryWeaponsEquipped() {
        return getEquippedItems().values().stream().anyMatch(PlayerCharacter::hasSecondaryWeaponSlots);
    }

    /**
     * does this character have at least one spell skill?
     */
    public boolean hasSpellSkillRanks() {
        return getSkillRanks().entrySet().stream().anyMatch(PlayerCharacter::hasSpellSkillRanksEntry);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        return result;
    }

    public PlayerCharacter inDungeonNo(final int dungeonNo) {
        this.dungeonNo = dungeonNo;
        return this;
    }

    /**
     * make sure that the cached vision range is recalculated.
     */
    public void invalidateCachedVisionRange() {
        cachedVisionRange = null;
    }

    @Override
    public boolean isLeftHandFree() {
        return null == determineItemOfTypeAt(EquipmentSlot.LEFT_HAND, null);
    }

    /**
     * get flag if player wants to auto-advance new levels if gained XP grants new levels
     *
     * @return true to auto-advance level on level up
     */
    public boolean isPlayerWantsAutoAdvance() {
        return playerWantsAutoAdvance;
    }

    @Override
    public void onCharacterDeath() {
        super.onCharacterDeath();

        // set player game to be done
        getGame().setGameOver(true);
    }

    /**
     * do the preparations for the first dungeon entry of the hero
     */
    public PlayerCharacter prepare() {
        // A new character starts at level 0 and XP 0, whose XP level is 1. So with auto-advance
        // on, this call raises the level to 1 before the starting items are handed out.
        if (null != getProfessionTemplate()) {
            // add first starting level
            autoAdvanceLevel();

            addStartingItems();
        }

        return this;
    }

    /**
     * does this character reach a critical state in a given number of game rounds?
     *
     * @param numRounds number of game rounds to check
     * @return true if the character would drop below 25% of her full hits (taking end of round damage into account)
     * if the round was fought, else false
     */
    public boolean reachesCriticalDamageInRounds(final int numRounds) {
        final Damage damageTaken = getDamageTaken();
        boolean ret = false;

        if (damageTaken.getEndOfRoundDamage() > 0) {
            // This is true when the damage taken after numRounds of end-of-round damage reaches
            // three quarters of full hits, meaning at most 25% remains. Example: 40 hits, 20
            // taken, 3 per round over 4 rounds gives 32 >= 30. Without end-of-round damage it is
            // always false.
            final int estimatedHitsAfterRounds = damageTaken.getHits() + damageTaken.getEndOfRoundDamage() * numRounds;

            if (estimatedHitsAfterRounds >= getHits() * 3 / 4) {
                ret = true;
            }
        }

        return ret;
    }

    public void refundGems(final int amount) {
        // Negative amounts are treated as zero.
        getGameStateHolder().modifyGems(Math.max(0, amount));
    }

    /**
     * adjust character's damage to revive it
     */
    public void revive() {
        // set full hit points
        damageTaken = Damage.create();
        // restore full mana
        useMana(-getManaUsed());
        // remove any status effects
        clearActiveEffects();
        // increment number of revives
        ++revives;
        // add log entry
        final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

        gameLogEntryGenerator.logStyledMessage(String.format(
                gameLogEntryGenerator.game.getL10NString(R.string.msg_characterRevived), getName()), TextStyle.BOLD);

        if (null != getReviveListener()) {
            getReviveListener().run();
        }
    }

    /**
     * Revive this character when paying with gems.
     * Revives the player character if dead by spending the required number of gems.
     *
     * @throws NotEnoughGemsException if the player character doesn't have the required amount of gems to revive
     */
    public void reviveWithGems() throws NotEnoughGemsException {
        if (!isAlive()) {
            final int gemsForRevival = determineGemsForRevival();

            // useGems throws before revive runs, so the hero is never revived without paying. A
            // living hero pays nothing.
            useGems(gemsForRevival);

            revive();

            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("GEMS_SPENT_REVIVE", gemsForRevival);
            analyticsLogger.logEvent(bundle);
        }
    }

    /**
     * write this player character to the given stream
     *
     * @param out stream to write to
     * @throws IOException on writing problems
     */
    @Override
    public void serializeTo(ObjectOutputStream out) throws IOException {
        // The write order here is the read order in deserializeFrom. A new field must be appended
        // at the end, SERIALIZATION_VERSION raised, and the read guarded by that version.
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);

        out.writeUTF(id.toString());
        out.writeInt(xp);
        out.writeInt(coins);
        // A null name is written as an empty string, and deserialization restores it as an empty
        // name, not null.
        out.writeUTF(null == name ? "" : name);
        // getRace never returns null here because it falls back to Human.
        out.writeUTF(getRace().getName());
        out.writeUTF(null == professionTemplate ? "" : professionTemplate.getName());
        out.writeInt(talents.size());
        for (final Talent t : talents) {
            out.writeUTF(t.getName());
        }
        out.writeInt(skillRanks.size());
        for (final Entry<Skill, Integer> e : skillRanks.entrySet()) {
            out.writeUTF(e.getKey().getName());
            out.writeInt(e.getValue());
        }
        out.writeInt(statValues.size());
        for (final Entry<Stat, Integer> e : statValues.entrySet()) {
            out.writeUTF(e.getKey().getName());
            out.writeInt(e.getValue());
        }
        out.writeInt(allItems.size());
        for (final Entry<Item, Integer> e : allItems.entrySet()) {
            final Item item = e.getKey();

            AppUtils.writeClassName(out, item);
            item.serializeTo(out);
            out.writeInt(e.getValue());
        }
        serializeEquippedItems(out, equippedItems);
        out.writeUTF(gender.name());
        out.writeUTF(movementType.name());
        out.writeBoolean(null != specialShopOffers);
        if (null != specialShopOffers) {
            specialShopOffers.serializeTo(out);
        }

        out.writeInt(getMonster2NumKillsMap().size());
        for (final Entry<String, Integer> e : getMonster2NumKillsMap().entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue());
        }

        out.writeInt(getQuestId2StateMap().size());
        for (final Entry<String, QuestState> e : getQuestId2StateMap().entrySet()) {
            out.writeUTF(e.getKey());
            out.writeBoolean(e.getValue().started);
            out.writeBoolean(e.getValue().finished);
            out.writeBoolean(e.getValue().failed);
        }
        out.writeInt(this.revives);

        out.writeBoolean(this.playerWantsAutoAdvance);

        out.writeInt(dungeonNo);

        out.writeInt(this.getLastLevelSkillIncreases().size());
        for (final Entry<Skill, Integer> e : this.getLastLevelSkillIncreases().entrySet()) {
            out.writeUTF(e.getKey().getName());
            out.writeInt(e.getValue());
        }

        // game log serialization
        gameLog.serializeTo(out);

        // game round counter
        out.writeInt(gameRounds);
    }

    public void setGameRounds(final int gameRounds) {
        this.gameRounds = gameRounds;
    }

    public void setMovementType(final MovementType movementType) {
        if (movementType != this.movementType) {
            if (movementType == MovementType.STALK) {
                final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

                gameLogEntryGenerator
                        .logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterStartsStalking), getName()));
            } else if (this.movementType == MovementType.STALK) {
                final LogMessageWriter gameLogEntryGenerator = getGame().getGameLogEntryGenerator();

                gameLogEntryGenerator
                        .logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterMovesNormally), getName()));
            }
            this.movementType = movementType;

            // Turning to stalking takes off every light source and queues a follow-up action for
            // the sprite.
            if (movementType == MovementType.STALK && null != getLightSource()) {
                // switching to stalking unequips all light sources
                unequipLightSources();
                getSprite().addQueuedAction(new MultiAction(2, getSprite()));
            }
        }
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * set flag if player wants to auto-advance new levels if gained XP grants new levels
     *
     * @param playerWantsAutoAdvance true to auto-advance level on level up
     */
    public void setPlayerWantsAutoAdvance(final boolean playerWantsAutoAdvance) {
        this.playerWantsAutoAdvance = playerWantsAutoAdvance;
    }

    /**
     * change the character's profession
     *
     * @param professionTemplate new profession
     */
    public void setProfessionTemplate(final ProfessionTemplate professionTemplate) {
        // The profession's talents and stats are added without removing those of any previous
        // profession.
        this.professionTemplate = professionTemplate;

        // add profession's talents and stats
        if (null != professionTemplate) {
            talents.addAll(professionTemplate.getTalents());
            statValues.putAll(professionTemplate.getStatValues());
        }
    }

    public void setRace(final Race race) {
        this.race = race;
    }

    /**
     * set an optional hook to be invoked when the hero is revived
     *
     * @param reviveListener hook to invoke
     */
    public void setReviveListener(final Runnable reviveListener) {
        this.reviveListener = reviveListener;
    }

    public void setSpecialShopOffers(final SpecialShopOffers specialShopOffers) {
        this.specialShopOffers = specialShopOffers;
    }

    public void setXp(final int xp) {
        this.xp = xp;
    }

    /**
     * swap the items of the primary and the secondary hand slots
     */
    public void swapItems() {
        final Item itemInRightHand = determineItemAt(EquipmentSlot.RIGHT_HAND);
        final Item itemInRightHand2 = determineItemAt(EquipmentSlot.RIGHT_HAND2);
        final Item itemInLeftHand = determineItemAt(EquipmentSlot.LEFT_HAND);
        final Item itemInLeftHand2 = determineItemAt(EquipmentSlot.LEFT_HAND2);

        // All four hand items are read before anything is unequipped. Each primary item is
        // re-equipped at its slot-1 locations and each secondary at its defaults. An item spanning
        // both hands is equipped only once, through the equals checks.
        unequipItemsAt(Arrays.asList(EquipmentSlot.RIGHT_HAND, EquipmentSlot.LEFT_HAND, EquipmentSlot.RIGHT_HAND2, EquipmentSlot.LEFT_HAND2));

        if (null != itemInRightHand) {
            equipDefault(itemInRightHand);
        }
        if (null != itemInRightHand2) {
            equipAtDefaultLocations(itemInRightHand2);
        }
        if (null != itemInLeftHand && !itemInLeftHand.equals(itemInRightHand)) {
            equipDefault(itemInLeftHand);
        }
        if (null != itemInLeftHand2 && !itemInLeftHand2.equals(itemInRightHand2)) {
            equipAtDefaultLocations(itemInLeftHand2);
        }
    }

    /**
     * equip the item at its default locations
     *
     * @param item item to equip
     */
    private void equipAtDefaultLocations(final Item item) {
        try {
            equipItem(item);
        } catch (ItemEquipException | CannotEquipException e) {
            // items that can't be equipped stay unequipped
        }
    }

    /**
     * switch to secondary weapon
     */
    @Override
    public void switchWeapons() {
        swapItems();
    }

    /**
     * get a nice string representation containing the name of the character
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return getName() + ", " + getL10NString(R.string.label_level) + " " + getLevel() +
                " " + getRace().getL10NName() + " " + getL10NClassNameFor(determineClassNames());
    }

    /**
     * try identifying an item using the Identify Items skill
     *
     * @param item item to identify
     */
    public void tryIdentifyingItem(final Item item) {
        if (!item.isIdentified()) {
            final Skill identifyingSkill = Skill.forName("Identify Items");
            final int skillRank = getSkillRankFor(identifyingSkill);
            final SkillCheckResult item2SkillRank = item.getIdentifyResult();

            // have we not tried yet based on the skill rank or was the previous check done with a lower skill rank of the character?
            if (null == item2SkillRank || item2SkillRank.getSkillRanks() < skillRank) {
                // the roll is modified by twice the item's level
                item.setIdentifyResult(
                        SkillCheckResult.createFor(this, identifyingSkill, skillRank,
                                ServiceLocator.instance.get(CombatRollHandler.class).rollManeuver(getSkillBonusFor(identifyingSkill), -2 * item.determineLevel()).value
                        )
                );
            }
        }
    }

    /**
     * unequip an item from all locations where it is worn
     *
     * @param item item to remove from equipment slots
     */
    public void unequipItem(final Item item) {
        // All cached values that depend on worn items are cleared, whether or not the item
        // affected them.
        equippedItems.remove(item);

        // check if we have unequipped a light source
        invalidateCachedVisionRange();

        // same for mana and hits, we now have a higher or lower bonus based
        // on which items we are wearing
        cachedMana = null;
        cachedHits = null;
    }

    /**
     * Unequip all light sources
     */
    public void unequipLightSources() {
        // Light sources are collected into a set first and unequipped afterwards.
        final Set<Item> lightSources = getEquippedItems().keySet().stream()
                .filter(PlayerCharacter::isLightSourceItem)
                .collect(Collectors.toSet());

        // unequip all light sources
        lightSources.stream().forEach(i -> unequipItem(i));
    }

    /**
     * spend the given number of gems for some service
     *
     * @param numGems number of gems to spend
     * @throws NotEnoughGemsException if the player character doesn't have enough gems for the service
     */
    public void useGems(final int numGems) throws NotEnoughGemsException {
        if (getGems() < numGems) {
            throw new NotEnoughGemsException(String.format("The hero has only %d gems left, but %d were requested", getGems(), numGems));
        } else {
            // This path runs before any gems are deducted, and only for games not loaded from a
            // valid save.
            if (!getGame().isFromValidSaveGame()) {
                final GameActivity ctx = getGame().getContext();

                if (!AppCheck.isValid(ctx)) {
                    // we exit the VM immediately
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            // Negative numbers pass the gem check but deduct nothing.
            getGameStateHolder().modifyGems(-Math.max(0, numGems));

            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle bundle = new Bundle();

            bundle.putInt("GEMS_SPENT", numGems);
            analyticsLogger.logEvent(bundle);
        }
    }

    public PlayerCharacter withGender(final Gender gender) {
        this.gender = gender;
        return this;
    }

    public PlayerCharacter withProfession(final ProfessionTemplate professionId) {
        setProfessionTemplate(professionId);
        return this;
    }

    public PlayerCharacter withRace(final Race race) {
        // Each call adds the racial starting ranks again.
        setRace(race);
        // add racial starting skills now that the race is known
        addRacialStartingSkills();
        return this;
    }

    /**
     * equip an item at the given slots, any items at these slots get unequipped
     *
     * @param item  item to equip
     * @param slots slots to equip the item at
     * @throws ItemEquipException if the character's skill bonus is too low for the item
     */
    private void equipItem(final Item item, final Collection<EquipmentSlot> slots) throws ItemEquipException {
        if (item.getType().getUsageType() != UsageType.EQUIP) {
            throw new IllegalArgumentException("Can't equip a " + item.getBaseName());
        }
        // Only the base skill bonus counts here, so item, equipment and spell modifiers cannot
        // help meet a skill requirement.
        if (null != item.getSkillRequirement()
                && getBaseSkillBonusFor(item.getSkillRequirement().skill) < item.getSkillRequirement().minimumBonus) {
            throw new ItemEquipException(item.getSkillRequirement());
        }

        // Any item touching one of the target slots is removed from all of its slots, not just the
        // overlapping ones.
        unequipItemsAt(slots);

        final Map<Item, Collection<EquipmentSlot>> newEquippedItems = new HashMap<>(getEquippedItems());

        // If the item is still equipped elsewhere, its old and new slots are combined.
        newEquippedItems.merge(item, slots, PlayerCharacter::unionOfSlots);
        equippedItems.clear();
        equippedItems.putAll(newEquippedItems);

        // equipping a light source ends stalking
        if (item.getType() == ItemType.LIGHT_SOURCE && getMovementType() == MovementType.STALK) {
            setMovementType(MovementType.WALK);
        }

        invalidateCachedVisionRange();
        cachedMana = null;
        cachedHits = null;
    }

    private boolean isSpellCaster() {
        return Skill.getNamedValues().values().stream().filter(s -> s instanceof Spell).map(s -> (Spell) s).anyMatch(this::canCastSpell);
    }

    /**
     * serialize the equipped items map to the given output stream
     */
    private void serializeEquippedItems(final ObjectOutputStream out, final Map<Item, Collection<EquipmentSlot>> itemMap) throws IOException {
        out.writeInt(itemMap.size());
        for (final Entry<Item, Collection<EquipmentSlot>> e : itemMap.entrySet()) {
            final Item item = e.getKey();

            AppUtils.writeClassName(out, item);
            item.serializeTo(out);

            final Collection<EquipmentSlot> slots = e.getValue();

            out.writeInt(slots.size());
            for (final EquipmentSlot slot : slots) {
                out.writeUTF(slot.name());
            }
        }
    }

    /**
     * deserialize the equipped items and write them to the given target map
     *
     * @param in   input stream to deserialize from
     * @param ret  equippable map to write to
     */
    private void deserializeEquippedItems(final ObjectInputStream in, final Map<Item, Collection<EquipmentSlot>> ret) throws IOException {
        final int numOfItems = in.readInt();

        // Any previous content of the target map is discarded.
        ret.clear();
        for (int i = 0; i < numOfItems; i++) {
            final Item item = (Item) AppUtils.instantiateClass(in.readUTF());

            item.deserializeFrom(in);

            final int numOfSlots = in.readInt();
            final List<EquipmentSlot> slots = new ArrayList<>();

            for (int ii = 0; ii < numOfSlots; ii++) {
                slots.add(EquipmentSlot.valueOf(in.readUTF()));
            }

            // map the deserialized item to the equal item held in allItems, if there is one
            final Item realItem = allItems.keySet().stream().filter(u -> u.equals(item)).findFirst().orElse(item);

            ret.put(realItem, slots);
        }
    }

    /**
     * unequip any items at given slots
     *
     * @param slots set of equipment slots containing the items to unequip
     */
    private void unequipItemsAt(final Collection<EquipmentSlot> slots) {
        determineItemsAt(slots).stream().forEach(PlayerCharacter.this::unequipItem);
    }

    @Override
    public HeroSprite getSprite() {
        return (HeroSprite) super.getSprite();
    }

    /**
     * helper method that provides a multiplier for experience gained when killing the same monster
     * again and again
     *
     * @param numMonsterKilled number of monsters of that type killed
     * @return XP multiplier
     */
    private float getKillXpModifierForNumKills(final int numMonsterKilled) {
        final float ret;

        // 0 earlier kills gives x2, 1 to 99 earlier kills gives x1, and 100 or more gives x0.5.
        if (0 == numMonsterKilled) {
            ret = KILL_XP_MULTIPLIER_FOR_FIRST_KILL;
        } else if (numMonsterKilled < KILL_XP_MAX_KILLS_FOR_NORMAL_XP) {
            ret = 1;
        } else {
            ret = KILL_XP_MULTIPLIER_FOR_ROUTINE;
        }

        return ret;
    }

    /**
     * keep the existing quest state
     *
     * @param a existing quest state
     * @param b new quest state
     * @return the existing quest state
     */
    public static QuestState keepFirstQuestState(final QuestState a, final QuestState b) {
        return a;
    }

    public static boolean hasNonPositiveCount(Entry<Item, Integer> e) {
        return e.getValue() <= 0;
    }

    /**
     * equip the item at its default locations for the first slot
     *
     * @param item item to equip
     */
    private void equipDefault(final Item item) {
        try {
            equipItem(item, item.getDefaultLocationsForSlot(PlayerCharacter.this, 1));
        } catch (ItemEquipException | CannotEquipException e) {
            // items that can't be equipped stay unequipped
        }
    }

    /**
     * Compare the offensive ratings of two weapons.
     *
     * @return positive if weapon 1 is better, negative if weapon 2 is better, 0 if both weapons are rated equally
     */
    private int compareOffensiveRating(final Weapon w1, final Weapon w2) {
        return Float.compare(getOffensiveRatingWith(w1), getOffensiveRatingWith(w2));
    }

    /**
     * Compare skills based on their skill bonus, the skill with the higher bonus comes first
     *
     * @return negative when the first skill has the higher bonus, positive if the second skill has the higher bonus
     */
    private int compareBonus(final Skill skill, final Skill i2) {
        return -Integer.compare(getSkillBonusFor(skill), getSkillBonusFor(i2));
    }

    public static boolean isLightSourceItem(Item i) {
        return i.getType() == ItemType.LIGHT_SOURCE;
    }

    public static Pair<Integer, Collection<EquipmentSlot>> mergeItemPairs(Pair<Integer, Collection<EquipmentSlot>> count, Pair<Integer, Collection<EquipmentSlot>> slots) {
        // The count comes from the existing pair and the slots from the new one.
        return Pair.create(count.first, slots.second);
    }

    /**
     * create the translated string of a profession template
     *
     * @param professionName profession name
     * @return translated profession name
     */
    public static String localizedClassName(String professionName) {
        GameActivity ctx = ServiceLocator.instance.get(GameActivity.class);

        return ctx.getLocalizedString(professionName, "profession_");
    }

    private static void putEquipped(final Map<Item, Pair<Integer, Collection<EquipmentSlot>>> ret, final Item item, final Collection<EquipmentSlot> slots) {
        ret.merge(item, Pair.create(1, slots), PlayerCharacter::mergeItemPairs);
    }

    public static boolean isWeaponItem(Item i) {
        return i.getType() == ItemType.WEAPON;
    }

    public static boolean isWeaponUsableAt(Skill skillGroup, int levelForBestFitBonus, Weapon w) {
        return null != w && skillGroup.equals(w.getSkillRequirement().skill) && levelForBestFitBonus >= w.getSkillRequirement().minimumBonus;
    }

    /**
     * Compare weapon ratings of two weapons.
     *
     * @return positive if weapon 1 is better, negative if weapon 2 is better, 0 if both weapons are of equal rating
     */
    private int compareRating(final Weapon w1, final Weapon w2) {
        return Float.compare(getWeaponRating(w1), getWeaponRating(w2));
    }

    private static boolean isSpecializationOfSkill(Skill needle, Skill s) {
        return needle.equals(s.getSpecializationOf());
    }

    /**
     * check if a skill's specialization category is the same as a given category
     *
     * @param category category to compare to
     * @param entry    skill development pair to check
     * @return true if skill has the given specialization category
     */
    public static boolean matchesEntryName(final String category, final Entry<Skill, List<DevelopmentData>> entry) {
        return null != entry.getKey().getSpecializationOf() && category.equals(entry.getKey().getSpecializationOf().getName());
    }

    /**
     * check if the category of a skill ranks pair is a certain racial specialization
     *
     * @param category name of specialization
     * @param entry    skill rank pair to check
     * @return true if the category of the pair is the given category
     */
    public static boolean matchesEntryKey(final String category, final Entry<Skill, Integer> entry) {
        return null != entry.getKey().getSpecializationOf() && category.equals(entry.getKey().getSpecializationOf().getName());
    }

    /**
     * get the ranks of the first development data entry
     *
     * @param entry entry containing a list with the development data
     * @return ranks of the first development data entry
     */
    public static int primaryDevelopmentRanks(final Entry<?, List<DevelopmentData>> entry) {
        return entry.getValue().get(0).getRanks();
    }

    /**
     * does this combined map entry (skill plus ranks) hold a spell with ranks
     *
     * @param entry entry to check
     * @return true if the entry holds a spell with at least one rank
     */
    public static boolean hasSpellSkillRanksEntry(final Entry<Skill, Integer> entry) {
        return entry.getKey() instanceof Spell && entry.getValue() > 0;
    }

    /**
     * check that the given level is within the level range of the development data
     *
     * @param level level to check
     * @param data  development data holding the level range
     * @return true if the level is between the defined range of the object
     */
    public static boolean matchesDevelopmentLevel(final int level, final DevelopmentData data) {
        return data.getFromLevel() <= level && data.getToLevel() >= level;
    }

    /**
     * does an item upgrade pair contain an upgradeable item?
     *
     * @param entry entry to check
     * @return true if the item can be upgraded
     */
    public static boolean canUpgradeEntry(final Entry<Item, Pair<Integer, Collection<EquipmentSlot>>> entry) {
        return entry.getKey().canUpgrade();
    }

    public static Collection<EquipmentSlot> unionOfSlots(Collection<EquipmentSlot> one, Collection<EquipmentSlot> two) {
        return Stream.concat(one.stream(), two.stream()).collect(Collectors.toSet());
    }

    public static boolean isHandEquipped(Entry<Item, Collection<EquipmentSlot>> e) {
        return e.getValue().contains(EquipmentSlot.RIGHT_HAND) || e.getValue().contains(EquipmentSlot.LEFT_HAND);
    }

    public static boolean matchesSlot(final int index, final EquipmentSlot s) {
        return null == s.index || s.index == index;
    }

    public static boolean hasSecondaryWeaponSlots(Collection<EquipmentSlot> slots) {
        return slots.contains(EquipmentSlot.RIGHT_HAND2) || slots.contains(EquipmentSlot.LEFT_HAND2);
    }

    /**
     * get the portrait image name components of a talent
     */
    public static Stream<String> imageNameStream(final Talent talent) {
        return talent.getImageNames().stream();
    }

    /**
     * does the talent give portrait image name components?
     */
    public static boolean hasImageNames(final Talent talent) {
        return !talent.getImageNames().isEmpty();
    }

    /**
     * does the skill ranks entry hold more than one rank, so that a rank can be taken away?
     */
    public static boolean hasExcessRanks(final Entry<Skill, Integer> entry) {
        return entry.getValue() > 1;
    }

    /**
     * add the ranks of a development data object to a skill or its replacement skill
     */
    public static void remapAndAddRanks(final PlayerCharacter character, final Map<Skill, Skill> replacementSkills, final Skill skill,
                                        final DevelopmentData development) {
        character.remapRanks(replacementSkills, skill, development);
    }

    /**
     * add the ranks of a development data object to a spell
     */
    public static void addSpellRanksForLevel(final PlayerCharacter character, final Spell spell, final DevelopmentData development) {
        character.addSpellRanks(spell, development);
    }

    /**
     * can the candidate item be used to upgrade the given item of the character?
     */
    public static boolean hasEnoughUnequippedFor(final PlayerCharacter character, final Item item, final Item candidate) {
        return candidate.canBeUsedForUpgradeOf(character, item);
    }

    /**
     * may the character learn and cast the spell?
     */
    public static boolean isSpellLearnable(final PlayerCharacter character, final Spell spell) {
        return character.canCastSpell(spell);
    }

    /**
     * is the item of the entry no longer held by the character?
     */
    public static boolean isNotOwnedItem(final PlayerCharacter character, final Entry<Item, ?> entry) {
        return !character.allItems.containsKey(entry.getKey());
    }

    /**
     * get the XP value of a boxed number
     */
    public static int xpValueOf(final Integer xp) {
        return xp;
    }

    /**
     * does the development data apply to the level the character advances to?
     */
    public static boolean matchesNextDevelopmentLevel(final int newLevel, final DevelopmentData data) {
        return matchesDevelopmentLevel(newLevel, data);
    }
}
