package de.peldatec.dungeoncrawl.android.core;

import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.common.game.android.SoundType;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.CoinData;
import de.peldatec.dungeoncrawl.android.data.DailyLoginBonusData;
import de.peldatec.dungeoncrawl.android.data.ImageDescription;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.LevelDefinition;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.Race;
import de.peldatec.dungeoncrawl.android.data.RoomEquipment;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.SkillCategory;
import de.peldatec.dungeoncrawl.android.data.SkillData;
import de.peldatec.dungeoncrawl.android.data.SkillProgressionData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData;
import de.peldatec.dungeoncrawl.android.data.StaffData;
import de.peldatec.dungeoncrawl.android.data.Stat;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.ui.Preferences;

/**
 * Loads the game data, images and sounds from the assets
 */
public final class GameDataLoader {

    /**
     * Owning game; gives access to the Android context, assets, preferences and sound manager.
     */
    public final DungeonCrawlGame game;

    public boolean loaded = false;
    /**
     * Tiles keyed by name; getTile returns null for a name that was never put here.
     */
    public final Hashtable tiles = new Hashtable();
    public final HashMap cachedBitmaps = new HashMap();
    public final HashMap pendingBitmaps = new HashMap();
    public boolean retroStyleTiles = false;
    public boolean enhanceTiles = false;

    public GameDataLoader(final DungeonCrawlGame game) {
        this.game = game;
    }

    public AndroidTile getTile(String name) {
        return (AndroidTile) this.tiles.get(name);
    }

    /**
     * Load a tile of its own for one field of a map, so that each field keeps its own visibility
     * and lighting
     *
     * @param name name of the tile
     * @return copy of the named tile, null for a name that was never put here
     */
    public AndroidTile loadTile(final String name) {
        final AndroidTile tile = getTile(name);

        return tile == null ? null : tile.clone();
    }

    private Void loadTalents() throws IOException {
        this.loadNamedAsset("raw/talents.json", Talent[].class, Talent.getNamedValues());

        return null;
    }

    private Void loadLevels() throws IOException {
        final Map<Integer, LevelDefinition> levelDefinitions = LevelDefinition.getLevelValues();
        // The asset is read before the map is cleared, so a failed read throws and leaves the
        // previous levels in place.
        final LevelDefinition[] levels = (LevelDefinition[]) this.readJsonAsset(LevelDefinition[].class, "raw/levels.json");

        levelDefinitions.clear();
        for (final LevelDefinition ld : levels) {
            // Keyed by level number; if two entries share a level, the later one in the file wins.
            levelDefinitions.put(ld.getLevel(), ld);
        }
        return null;
    }

    private Void loadPotions() throws IOException {
        this.loadNamedAsset("raw/potions.json", PotionData[].class, PotionData.getNamedValues());

        return null;
    }

    private Void loadStaffs() throws IOException {
        this.loadNamedAsset("raw/staffs.json", StaffData[].class, StaffData.getNamedValues());

        return null;
    }

    private Void loadStats() throws IOException {
        this.loadNamedAsset("raw/stats.json", Stat[].class, Stat.getNamedValues());

        return null;
    }

    private Void loadSkillCategories() throws IOException {
        this.loadNamedAsset("raw/skill_categories.json", SkillCategory[].class, SkillCategory.getNamedValues());

        return null;
    }

    private Void loadSkillProgressions() throws IOException {
        this.loadNamedAsset("raw/skill_progressions.json", SkillProgressionData[].class, SkillProgressionData.getNamedValues());

        return null;
    }

    private Void loadSkills() throws IOException {
        final SkillData[] skills = (SkillData[]) this.readJsonAsset(SkillData[].class, "raw/skills.json");

        // The spells loader adds to this same map, so spells must load after skills or this clear
        // would drop them.
        Skill.getNamedValues().clear();
        for (final SkillData skillData : skills) {
            // Each specialization below copies category, armor multiplier and skill type from this
            // parent skill.
            final Skill sd = new Skill(skillData);

            Skill.getNamedValues().put(sd.getName(), sd);
            for (final String name : skillData.getSpecializations()) {
                final Skill spec = new Skill();

                spec.setName(name);
                spec.setCategory(sd.getCategory());
                // Uses an override whose specialization name equals this specialization's name,
                // else the parent's stat. Stat.forName needs the stats loaded first.
                spec.setStat(skillData.getSpecializationStatOverrides().stream()
                        .filter(override -> matchesSpecialization(spec, override))
                        .map(GameDataLoader::toStat)
                        .findAny()
                        .orElse(sd.getStat()));
                spec.setArmorModMultiplier(sd.getArmorModMultiplier());
                spec.setSkillType(sd.getSkillType());
                spec.setSpecializationOf(sd);
                // Registered in the same map as top-level skills, so a specialization with a
                // skill's name replaces that entry.
                Skill.getNamedValues().put(spec.getName(), spec);
                sd.getSpecializations().add(spec);
            }
        }
        return null;
    }

    private Void loadSpells() throws IOException {
        final SpellData[] spells = (SpellData[]) this.readJsonAsset(SpellData[].class, "raw/spells.json");

        // load spell data
        for (final SpellData sd : spells) {
            final Spell s = new Spell(sd);

            Skill.getNamedValues().put(s.getName(), s);
        }
        Skill.getNamedValues().putAll(Skill.getNamedValues());

        return null;
    }

    private Void loadRaces() throws IOException {
        this.loadNamedAsset("raw/races.json", Race[].class, Race.getNamedValues());

        return null;
    }

    private Void loadStatValues() throws IOException {
        final Map<Integer, StatValue> statValues = StatValue.getStatValues();
        final StatValue[] values = (StatValue[]) this.readJsonAsset(StatValue[].class, "raw/stat_values.json");

        statValues.clear();
        for (final StatValue sv : values) {
            statValues.put(sv.getValue(), sv);
        }
        return null;
    }

    private Void loadProfessionTemplates() throws IOException {
        this.loadNamedAsset("raw/profession_templates.json", ProfessionTemplate[].class, ProfessionTemplate.getNamedValues());

        return null;
    }

    private Void loadMonsters() throws IOException {
        this.loadNamedAsset("raw/monsters.json", MonsterData[].class, MonsterData.getNamedValues());

        return null;
    }

    private Void loadItemAbilities() throws IOException {
        this.loadNamedAsset("raw/item_abilities.json", ItemAbilityData[].class, ItemAbilityData.getNamedValues());

        return null;
    }

    private Void loadQuests() throws IOException {
        final Map<Integer, QuestData> quests = QuestData.getLevelValues();
        final QuestData[] values = (QuestData[]) this.readJsonAsset(QuestData[].class, "raw/quests.json");

        quests.clear();
        for (final QuestData questData : values) {
            // One quest per level; a later entry with the same atLevel replaces the earlier one.
            quests.put(questData.getAtLevel(), questData);
        }
        return null;
    }

    private Void loadDailyLoginBonuses() throws IOException {
        final Map<Integer, DailyLoginBonusData> dailyBonuses = DailyLoginBonusData.getDailyBonuses();
        final DailyLoginBonusData[] values = (DailyLoginBonusData[]) this.readJsonAsset(DailyLoginBonusData[].class, "raw/daily_login_bonus.json");

        dailyBonuses.clear();
        for (final DailyLoginBonusData dlb : values) {
            // Keyed by day; duplicate days keep the last entry.
            dailyBonuses.put(dlb.getDay(), dlb);
        }
        return null;
    }

    private Void loadRoomEquipment() throws IOException {
        this.loadNamedAsset("raw/room_equipment.json", RoomEquipment[].class, RoomEquipment.getNamedValues());

        return null;
    }

    private Void loadCoins() throws IOException {
        this.loadNamedAsset("raw/coins.json", CoinData[].class, CoinData.getNamedValues());

        return null;
    }

    private Void loadWeapons() throws IOException {
        this.loadNamedAsset("raw/weapons.json", WeaponData[].class, WeaponData.getNamedValues());

        return null;
    }

    private Void loadArmors() throws IOException {
        this.loadNamedAsset("raw/armors.json", ArmorData[].class, ArmorData.getNamedValues());

        return null;
    }

    private Void loadShields() throws IOException {
        this.loadNamedAsset("raw/shields.json", ShieldData[].class, ShieldData.getNamedValues());

        return null;
    }

    private Void loadLightSources() throws IOException {
        this.loadNamedAsset("raw/light_sources.json", LightSourceData[].class, LightSourceData.getNamedValues());

        return null;
    }


    /**
     * Matches by exact, case-sensitive name equality.
     */
    private static boolean matchesSpecialization(final Skill spec, final SkillData.SpecializationStatOverride override) {
        return override.getSpecialization().equals(spec.getName());
    }

    static Stat toStat(final SkillData.SpecializationStatOverride override) {
        return Stat.forName(override.getStat());
    }


    public void loadGameData() throws IOException {
        // Dependencies below must name these same variables: method references compare by
        // identity, so a fresh this::loadStats would not match any key.
        final Callable<Void> levels = this::loadLevels,
                monsters = this::loadMonsters,
                roomEquipment = this::loadRoomEquipment,
                coins = this::loadCoins,
                weapons = this::loadWeapons,
                armors = this::loadArmors,
                shields = this::loadShields,
                lightSources = this::loadLightSources,
                potions = this::loadPotions,
                staffs = this::loadStaffs,
                stats = this::loadStats,
                skillCategories = this::loadSkillCategories,
                skillProgressions = this::loadSkillProgressions,
                skills = this::loadSkills,
                spells = this::loadSpells,
                talents = this::loadTalents,
                races = this::loadRaces,
                statValues = this::loadStatValues,
                professionTemplates = this::loadProfessionTemplates,
                abilities = this::loadItemAbilities,
                quests = this::loadQuests,
                daily = this::loadDailyLoginBonuses;
        // each task is mapped to the tasks that have to be finished before it may run
        final Map<Callable<Void>, Collection<Callable<Void>>> tasks = Collections.synchronizedMap(new HashMap<>());

        tasks.put(levels, Collections.emptySet());
        tasks.put(monsters, Collections.emptySet());
        tasks.put(roomEquipment, Collections.emptySet());
        tasks.put(coins, Collections.emptySet());
        tasks.put(weapons, Collections.emptySet());
        tasks.put(armors, Collections.emptySet());
        tasks.put(shields, Collections.emptySet());
        tasks.put(lightSources, Collections.emptySet());
        tasks.put(potions, Collections.emptySet());
        tasks.put(staffs, Collections.emptySet());
        tasks.put(stats, Collections.emptySet());
        tasks.put(skillCategories, Collections.emptySet());
        tasks.put(skillProgressions, Collections.emptySet());
        // Skills need stats for Stat.forName, plus progressions and categories.
        tasks.put(skills, Arrays.asList(stats, skillProgressions, skillCategories));
        // Spells go into the Skill map that loadSkills clears, so they must come after it.
        tasks.put(spells, Collections.singletonList(skills));
        tasks.put(talents, Collections.singletonList(skillCategories));
        tasks.put(races, Collections.singletonList(skills));
        tasks.put(statValues, Collections.emptySet());
        // Templates refer to talents, stats, skills and spells, so all four must be loaded.
        tasks.put(professionTemplates, Arrays.asList(talents, stats, skills, spells));
        tasks.put(abilities, Collections.emptySet());
        // Quests depend on every item kind they may hand out.
        tasks.put(quests, Arrays.asList(weapons, armors, shields, lightSources, potions, staffs, coins));
        tasks.put(daily, Collections.emptySet());

        final Deque<Map.Entry<Callable<Void>, Collection<Callable<Void>>>> queue = tasks.entrySet().stream().collect(Collectors.toCollection(ArrayDeque::new));
        final ArrayList<Exception> errors = new ArrayList<>();
        final QueueProcessor qp = new QueueProcessor(queue, errors, Collections.synchronizedSet(new HashSet<>()));

        // Two minutes is the most the await below waits. If it expires without a recorded error,
        // this method returns normally.
        qp.timeout = 2;
        qp.timeUnit = TimeUnit.MINUTES;

        // Pool size is taken from the processor so the two stay in step.
        final ExecutorService executor = Executors.newFixedThreadPool(qp.threadCount);

        qp.execute(executor);
        executor.shutdown();
        try {
            executor.awaitTermination(qp.timeout, (TimeUnit) qp.timeUnit);
        } catch (final InterruptedException e) {
            // stop waiting and check for errors
        }
        // Only the first recorded error is rethrown; any others are dropped.
        if (!errors.isEmpty()) {
            Exception e = (Exception) errors.get(0);

            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                // Non-IO failures are wrapped so callers only deal with IOException.
                throw new IOException(e);
            }
        }
    }

    public void loadImages() throws IOException {
        final Preferences prefs = this.game.getContext().getSettings();

        // Both flags are read before the preloader is created, and the preloader is given this
        // handler.
        this.retroStyleTiles = prefs.preferences.getBoolean("RetroStyleTiles", false);
        this.enhanceTiles = prefs.preferences.getBoolean("EnhanceTiles", false);

        final ImageDescription[] imageDescriptions = (ImageDescription[]) this.readJsonAsset(ImageDescription[].class, "raw/images.json");
        final ImagePreloader preloader = new ImagePreloader(this, imageDescriptions);

        preloader.timeout = 2;
        preloader.timeUnit = TimeUnit.MINUTES;

        final ExecutorService executor = Executors.newFixedThreadPool(preloader.threadCount);

        preloader.execute(executor);
        executor.shutdown();
        try {
            executor.awaitTermination(preloader.timeout, (TimeUnit) preloader.timeUnit);
        } catch (final InterruptedException e) {
            // stop waiting for the remaining images
        }
        // Requests a collection after the bulk decode, which creates many temporary objects.
        System.gc();
    }

    /**
     * Returns an instance of the given type, usually an array; the caller casts it. Each call
     * builds its own ObjectMapper.
     */
    public Object readJsonAsset(final Class type, final String resourceId) throws IOException {
        try (final InputStream in = new BufferedInputStream(game.getContext().getAssets().open(resourceId))) {
            // Comments are allowed so the JSON assets may carry notes.
            return (new ObjectMapper())
                    .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                    .readValue(in, type);
        } catch (final IOException ex) {
            // Logs which asset failed, then rethrows so the caller still sees the error.
            Log.w(GameDataLoader.class.getSimpleName(), "Failed loading " + resourceId);
            throw ex;
        }
    }

    /**
     * Fills the map with each entity under its name and, if present, its alias. The type must be
     * an array of NamedEntity.
     */
    public void loadNamedAsset(final String resourceId, final Class type, final Map toNamedValues) throws IOException {
        final NamedEntity[] entities = (NamedEntity[]) this.readJsonAsset(type, resourceId);

        // Cleared only after a successful read, so an IO failure keeps the old entries.
        toNamedValues.clear();
        for (final NamedEntity e : entities) {
            toNamedValues.put(e.getName(), e);

            if (null != e.getAlias()) {
                // The alias points to the same object. An alias equal to another entity's name
                // replaces that entry.
                toNamedValues.put(e.getAlias(), e);
            }
        }
    }

    /**
     * Failures are only logged; a missing cache entry is not an error for the caller.
     */
    public static void saveImageToCache(final Bitmap image, final File cacheDir) {
        try {
            BitmapUtils.saveImage(image, cacheDir);
        } catch (final IOException ioe) {
            Log.w(GameDataLoader.class.getSimpleName(), "Could not save bitmap in cache directory", ioe);
        }
    }

    static void applyMusicState(final SoundManager sm, final Music music) {
        // Every music track is registered in the OFF state.
        sm.addSound(music.fileName, SoundType.MUSIC, SoundState.OFF);
    }

    static void setSoundState(final SoundManager sm, final SoundState targetState, final String fileName) {
        sm.addSound(fileName, SoundType.SOUND, targetState);
    }

    /**
     * Monster sounds come from MonsterData, so the monsters must be loaded before this runs.
     */
    public void loadSounds() {
        final SoundManager sm = game.getSoundManager();

        Arrays.stream(Music.values())
                .forEach(m -> applyMusicState(sm, m));
        Arrays.stream(SoundEffect.values())
                .forEach(SoundEffect::getSound);

        final Preferences prefs = this.game.getContext().getSettings();
        // Monster sounds are switched on only when the VibrationActive preference is set.
        final SoundState vibrationFileState = prefs.preferences.getBoolean("VibrationActive", false) ? SoundState.ON : SoundState.OFF;

        MonsterData.getNamedValues().values().stream()
                .map(MonsterData::getDeathSoundName)
                .filter(Objects::nonNull)
                .distinct()
                .forEach(fileName -> setSoundState(sm, vibrationFileState, fileName));
    }

}
