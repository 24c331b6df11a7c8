/*
 * Turns game event bundles into Play Games calls and one save request. onBundleReceived checks a
 * fixed chain of keys and handles only the first one present. Level-type events are compared with
 * scores saved in activity.leaderboards before a highscore is submitted. Achievements unlock at
 * set thresholds, and event counters are incremented through the helpers. unlockAchievement and
 * submitEvent do nothing while activity.signedInAccount is null, so bundles received while signed
 * out unlock and count nothing through this class; leaderboard submits are not guarded here.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;

import main.GameActivity;
import app.playgames.LeaderboardManager;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import app.menu.AppUtils;
import app.analytics.ShopDataListener;

import java.util.Optional;

/**
 * Reports game events to the Play Games leaderboards, achievements and events, and saves the game
 * when an event asks for it
 */
public final class PlayGamesEventHandler implements ShopDataListener {

    /**
     * Supplies the leaderboard manager, the signed-in account and autoSave used below. It is also
     * the Context handed to the Games clients.
     */
    public final GameActivity activity;

    public PlayGamesEventHandler(final GameActivity activity) {
        this.activity = activity;
    }

    /**
     * The branches are exclusive, so a bundle carrying several keys is handled only for the first
     * key in this chain. For example, a bundle with both GOLD_GAINED and GOLD_SPENT reports only
     * the gain.
     */
    @Override
    public final void onBundleReceived(final Bundle bundle) {
        if (bundle.containsKey("LEVEL_LOADED")) {
            final int level = bundle.getInt("LEVEL_LOADED");

            // The submit happens only when the level is strictly above the saved score, so
            // reloading level 3 after reaching 5 submits nothing. loadRemoteScore is called right
            // after each submit for the same leaderboard id.
            if (level > activity.leaderboards.getSavedScore("CgkIgIuT3pICEAIQAg")) {
                activity.leaderboards.submitHighscore(level, "CgkIgIuT3pICEAIQAg");
                activity.leaderboards.loadRemoteScore("CgkIgIuT3pICEAIQAg");
            }

            // Achievements unlock only at exactly 1, 5, 10 or 20. A loaded level that passes a
            // threshold without equalling it, such as 6 after 4, unlocks none.
            if (level == 1) {
                unlockAchievement(1);
            } else if (level == 5) {
                unlockAchievement(2);
            } else if (level == 10) {
                unlockAchievement(3);
            } else if (level == 20) {
                unlockAchievement(4);
            }

            // Counts every level load as one occurrence, whether or not a highscore was submitted
            // above.
            submitEvent(1, "CgkIgIuT3pICEAIQFw");
            Log.d("k1", "Processed level loaded event for level " + level);
        } else if (bundle.containsKey("HERO_LEVEL_ADVANCED")) {
            final int heroLevel = bundle.getInt("HERO_LEVEL_ADVANCED");
            final int bestDungeonLevel = activity.leaderboards.getSavedScore("CgkIgIuT3pICEAIQOQ");
            final LeaderboardManager leaderboards = activity.leaderboards;

            if (heroLevel > bestDungeonLevel) {
                leaderboards.submitHighscore(heroLevel, "CgkIgIuT3pICEAIQOQ");
                leaderboards.loadRemoteScore("CgkIgIuT3pICEAIQOQ");
            }

            // A missing REVIVES entry yields -1, so the no-revive leaderboard is updated only when
            // the bundle explicitly reports zero revives.
            final int reviveCount = bundle.getInt("REVIVES", -1);

            if (reviveCount == 0 && heroLevel > leaderboards.getSavedScore("CgkIgIuT3pICEAIQOg")) {
                leaderboards.submitHighscore(heroLevel, "CgkIgIuT3pICEAIQOg");
                leaderboards.loadRemoteScore("CgkIgIuT3pICEAIQOg");
            }

            final String className = bundle.getString("CLASS_NAME");

            if (null != className) {
                final String classLeaderBoardId;

                // Order matters because contains is a substring test. "Warrior Mage" must be
                // tested before "Mage" and "Warrior"; otherwise that class would land on the Mage
                // board, since "Mage" is checked first.
                if (className.contains("Warrior Mage")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQMw";
                } else if (className.contains("Mage")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQBw";
                } else if (className.contains("Cleric")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQCA";
                } else if (className.contains("Paladin")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQCQ";
                } else if (className.contains("Ranger")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQCg";
                } else if (className.contains("Berserker")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQCw";
                } else if (className.contains("Warrior")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQDQ";
                } else if (className.contains("Thief")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQDg";
                } else if (className.contains("Tracker")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQFg";
                } else if (className.contains("Druid")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQMQ";
                } else if (className.contains("Sorcerer")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQMg";
                } else if (className.contains("Shadow Blade")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQNQ";
                } else if (className.contains("Trickster")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQOA";
                } else if (className.contains("Adventurer") || className.contains("Fighter") || className.contains("Rogue") || className.contains("Outdoorsman")) {
                    classLeaderBoardId = "CgkIgIuT3pICEAIQDA";
                } else {
                    // A class name matching none of the words above leaves the class leaderboard
                    // untouched. The race and event steps below still run.
                    classLeaderBoardId = null;
                }

                if (null != classLeaderBoardId) {
                    final int bestLevelInClass = activity.leaderboards.getSavedScore(classLeaderBoardId);

                    if (heroLevel > bestLevelInClass) {
                        leaderboards.submitHighscore(heroLevel, classLeaderBoardId);
                        leaderboards.loadRemoteScore(classLeaderBoardId);
                    }
                }
            }


            final String raceName = bundle.getString("RACE_NAME");

            if (null != raceName) {
                final String raceLeaderboardId;

                // Unlike the class lookup, races need an exact, case-sensitive match, so
                // "Half-Elf" hits its board but "half elf" gets none.
                switch (raceName) {
                    case "Dwarf":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQJw";
                        break;
                    case "Elf":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQKA";
                        break;
                    case "Gnome":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQNA";
                        break;
                    case "Human":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQJg";
                        break;
                    case "Halfling":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQNw";
                        break;
                    case "Half-Elf":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQKQ";
                        break;
                    case "Half-Orc":
                        raceLeaderboardId = "CgkIgIuT3pICEAIQMA";
                        break;
                    default:
                        raceLeaderboardId = null;
                        break;
                }

                if (null != raceLeaderboardId) {
                    final int bestLevelInRace = activity.leaderboards.getSavedScore(raceLeaderboardId);

                    if (heroLevel > bestLevelInRace) {
                        leaderboards.submitHighscore(heroLevel, raceLeaderboardId);
                    }
                }
            }

            // Counted once per hero level advance, independent of any leaderboard outcome above.
            submitEvent(1, "CgkIgIuT3pICEAIQGA");
            Log.d("k1", "Processed hero level advanced event for level " + heroLevel);
        } else if (bundle.containsKey("GOLD_GAINED")) {
            final int gold = bundle.getInt("GOLD_GAINED");

            // GOLD_GAINED carries a running total, and these are independent checks rather than an
            // else-if chain. A total of 150000 therefore unlocks achievements 5 and 6 in the same
            // call, and later calls repeat those unlocks.
            if (gold >= 10000) {
                unlockAchievement(5);
            }

            if (gold >= 100000) {
                unlockAchievement(6);
            }

            if (gold >= 1000000) {
                unlockAchievement(7);
            }

            // The event is incremented by the amount just added, defaulting to 0, not by the total
            // used for the achievements. For example, gaining 250 toward a total of 12000 adds
            // 250.
            final int additionalGold = bundle.getInt("ADDITIONAL_GOLD", 0);

            submitEvent(additionalGold, "CgkIgIuT3pICEAIQGQ");
            Log.d("k1", "Processed gold gained event for amount added " + additionalGold + " and total " + gold);
        } else if (bundle.containsKey("GOLD_SPENT")) {
            final int gold = bundle.getInt("GOLD_SPENT");

            submitEvent(gold, "CgkIgIuT3pICEAIQHA");
            Log.d("k1", "Processed gold spent event for amount " + gold);
        } else if (bundle.containsKey("MONSTER_KILLED")) {
            final int monstersKilled = bundle.getInt("MONSTER_KILLED");

            // Exact matches on the kill total, so each achievement is unlocked only on the event
            // whose total equals its threshold.
            if (monstersKilled == 100) {
                unlockAchievement(8);
            } else if (monstersKilled == 500) {
                unlockAchievement(9);
            } else if (monstersKilled == 2500) {
                unlockAchievement(10);
            } else if (monstersKilled == 10000) {
                unlockAchievement(11);
            }

            submitEvent(1, "CgkIgIuT3pICEAIQGg");

            // The level event is incremented by the monster's level, defaulting to 1, so killing a
            // level-7 monster adds 7 while the kill counter above adds 1.
            final int monsterLevel = bundle.getInt("MONSTER_LEVEL", 1);

            submitEvent(monsterLevel, "CgkIgIuT3pICEAIQGw");

            // The default empty string equals no enum name, so a bundle without MONSTER_TYPE
            // increments no per-type event.
            final String monsterType = bundle.getString("MONSTER_TYPE", "");

            if (MonsterData.MonsterType.ANIMAL.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQHw");
            } else if (MonsterData.MonsterType.HUMANOID.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQIA");
            } else if (MonsterData.MonsterType.UNDEAD.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQIQ");
            } else if (MonsterData.MonsterType.DEMON.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQIg");
            } else if (MonsterData.MonsterType.ANIMATED.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQIw");
            } else if (MonsterData.MonsterType.SPECIAL.name().equals(monsterType)) {
                submitEvent(1, "CgkIgIuT3pICEAIQJA");
            }

            Log.d("k1", "Processed monster killed event for total monsters " + monstersKilled);
        } else if (bundle.containsKey("GEMS_EARNED")) {
            final int gems = bundle.getInt("GEMS_EARNED");

            submitEvent(gems, "CgkIgIuT3pICEAIQHQ");
            Log.d("k1", "Processed gems earned event for amount " + gems);
        } else if (bundle.containsKey("GEMS_SPENT")) {
            final int gems = bundle.getInt("GEMS_SPENT");

            submitEvent(gems, "CgkIgIuT3pICEAIQHg");
            Log.d("k1", "Processed gems spent event for amount " + gems);
        } else if (bundle.containsKey("REWARD_VIDEO_WATCHED")) {
            final int rewardPoints = bundle.getInt("REWARD_VIDEO_WATCHED");

            submitEvent(rewardPoints, "CgkIgIuT3pICEAIQJQ");
            Log.d("k1", "Processed reward video watched event");
        } else if (bundle.containsKey("REWARD_SURVEY_FILLED")) {
            final int rewardPoints = bundle.getInt("REWARD_SURVEY_FILLED");

            submitEvent(rewardPoints, "CgkIgIuT3pICEAIQNg");
            Log.d("k1", "Processed reward video watched event");
        } else if (bundle.containsKey("GEMS_SPENT_AUTOPLAY")) {
            final int gems = bundle.getInt("GEMS_SPENT_AUTOPLAY");

            // The four gem-spending categories pass types 7 to 10 to submitGemsSpentEvent, which
            // resolves the event id from the type instead of using a literal.
            submitGemsSpentEvent(7, gems);
        } else if (bundle.containsKey("GEMS_SPENT_REVIVE")) {
            final int gems = bundle.getInt("GEMS_SPENT_REVIVE");

            submitGemsSpentEvent(8, gems);
        } else if (bundle.containsKey("GEMS_SPENT_REFRESH")) {
            final int gems = bundle.getInt("GEMS_SPENT_REFRESH");

            submitGemsSpentEvent(9, gems);
        } else if (bundle.containsKey("GEMS_SPENT_UPGRADE")) {
            final int gems = bundle.getInt("GEMS_SPENT_UPGRADE");

            submitGemsSpentEvent(10, gems);
        } else if (bundle.containsKey("PLAY_TIME")) {
            // Milliseconds are turned into whole seconds by integer division, so 90500 ms reports
            // 90. The int cast assumes the seconds fit in an int.
            final long playTime = bundle.getLong("PLAY_TIME") / 1000L;
            submitEvent((int) playTime, "CgkIgIuT3pICEAIQLg");
            Log.d("k1", "Processed play time event reporting " + playTime + "s played");
        } else if (bundle.containsKey("SAVEDGAME_SIZE")) {
            // Bytes are divided by 1000 and truncated, so a 2500-byte save reports 2 and anything
            // under 1000 reports 0.
            final int saveGameSize = bundle.getInt("SAVEDGAME_SIZE") / 1000;
            submitEvent(saveGameSize, "CgkIgIuT3pICEAIQLw");
            Log.d("k1", "Processed save game size event reporting " + saveGameSize + "kb save game");
        } else if (bundle.containsKey("REQUEST_AUTO_SAVE")) {
            // saved on the posting thread, before the poster goes on; mode 2 also stores it on the server
            activity.autoSave(bundle.getBoolean("STORE_ON_SERVER") ? 2 : 1);
        }
    }

    /**
     * The type selects the event id through AppUtils.getEncodedIdSetB.
     */
    public final void submitGemsSpentEvent(final int type, final int gems) {
        // The type picks both the event id and, only for the log line, the event name.
        submitEvent(gems, AppUtils.getEncodedIdSetB(type));
        Log.d("k1", "Processed event " + AppUtils.getEventName(type) + " for amount " + gems);
    }

    public final void unlockAchievement(final int type) {
        // Without a signed-in account the unlock is skipped; nothing here stores it for a later
        // attempt.
        if (activity.signedInAccount != null) {
            AchievementsClient ac = Games.getAchievementsClient(activity, activity.signedInAccount);
            ac.unlock(AppUtils.getEncodedIdSetA(type));
        }
    }

    public final void submitEvent(final int quantity, final String id) {
        // Increments the event by quantity only when an account is present; otherwise the call
        // does nothing.
        Optional.ofNullable(activity.signedInAccount).ifPresent(account -> Games.getEventsClient(activity, account).increment(id, quantity));
    }
}
