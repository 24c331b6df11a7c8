/*
 * Runs one game data loader as a Callable, so each load can be submitted as a separate task. The
 * index picks which static GameDataLoader method is called with the owner, and the loader's result
 * is returned as a raw Object.
 */
package de.peldatec.dungeoncrawl.android.core;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Callable running one of the data loaders, chosen by the index.
 */
public final class ActionTask implements Callable {

    public ActionTask(final GameDataLoader owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object call() throws IOException {
        // Indexes 0 to 20 each map to one loader. Every other value, including negatives and
        // anything above 20, falls to the default and loads profession templates, so 21 and 99
        // behave alike. Any IOException from a loader propagates out of call.
        return switch (index) {
            case 0 -> GameDataLoader.loadLevels(owner);
            case 1 -> GameDataLoader.loadItemAbilities(owner);
            case 2 -> GameDataLoader.loadMonsters(owner);
            case 3 -> GameDataLoader.loadQuests(owner);
            case 4 -> GameDataLoader.loadDailyLoginBonuses(owner);
            case 5 -> GameDataLoader.loadRoomEquipment(owner);
            case 6 -> GameDataLoader.loadCoins(owner);
            case 7 -> GameDataLoader.loadWeapons(owner);
            case 8 -> GameDataLoader.loadArmors(owner);
            case 9 -> GameDataLoader.loadShields(owner);
            case 10 -> GameDataLoader.loadStats(owner);
            case 11 -> GameDataLoader.loadLightSources(owner);
            case 12 -> GameDataLoader.loadPotions(owner);
            case 13 -> GameDataLoader.loadStaffs(owner);
            case 14 -> GameDataLoader.loadSkillCategories(owner);
            case 15 -> GameDataLoader.loadSkillProgressions(owner);
            case 16 -> GameDataLoader.loadSkills(owner);
            case 17 -> GameDataLoader.loadSpells(owner);
            case 18 -> GameDataLoader.loadTalents(owner);
            case 19 -> GameDataLoader.loadRaces(owner);
            case 20 -> GameDataLoader.loadStatValues(owner);
            default -> GameDataLoader.loadProfessionTemplates(owner);
        };
    }

    /**
     * Both fields are fixed at construction, and owner is handed unchanged to whichever loader is
     * chosen.
     */
    public final GameDataLoader owner;
    public final int index;
}
