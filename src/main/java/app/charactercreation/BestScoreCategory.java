package app.charactercreation;

/**
 * Enumerates the different categories for which you can get the best score
 *
 */
public enum BestScoreCategory {
    /**
     * Category id for the most powerful characters (highest level)
     */
    CHARACTER_LEVEL("CgkIgIuT3pICEAIQOQ", "Most powerful hero", true),
    /**
     * Ids are opaque and compared exactly by matchesId; changing one breaks lookups of existing
     * scores for that category.
     */
    CHARACTER_LEVEL_HARDCORE("CgkIgIuT3pICEAIQOg", "Most powerful hero that never died", true),
    DUNGEON_LEVEL("CgkIgIuT3pICEAIQAg", "Best dungeon level", true),
    BEST_MAGE("CgkIgIuT3pICEAIQBw", "Most powerful Mage", true),
    BEST_CLERIC("CgkIgIuT3pICEAIQCA", "Most powerful Cleric", true),
    BEST_PALADIN("CgkIgIuT3pICEAIQCQ", "Most powerful Paladin", true),
    BEST_RANGER("CgkIgIuT3pICEAIQCg", "Most powerful Ranger", true),
    BEST_BERSERKER("CgkIgIuT3pICEAIQCw", "Most powerful Berserker", true),
    BEST_ADVENTURER("CgkIgIuT3pICEAIQDA", "Most powerful Adventurer", true),
    BEST_WARRIOR("CgkIgIuT3pICEAIQDQ", "Most powerful Warrior", true),
    BEST_THIEF("CgkIgIuT3pICEAIQDg", "Most powerful Thief", true),
    BEST_TRACKER("CgkIgIuT3pICEAIQFg", "Most powerful Tracker", true),
    BEST_DRUID("CgkIgIuT3pICEAIQMQ", "Most powerful Druid", true),
    BEST_SORCERER("CgkIgIuT3pICEAIQMg", "Most powerful Sorcerer", true),
    BEST_WARRIOR_MAGE("CgkIgIuT3pICEAIQMw", "Most powerful Warrior Mage", true),
    BEST_SHADOWBLADE("CgkIgIuT3pICEAIQNQ", "Most powerful Shadow Blade", true),
    BEST_TRICKSTER("CgkIgIuT3pICEAIQOA", "Most powerful Trickster", true),
    /**
     * From here on the entries are race categories, so classCategory is false.
     */
    BEST_HUMAN("CgkIgIuT3pICEAIQJg", "Most powerful Human", false),
    BEST_DWARF("CgkIgIuT3pICEAIQJw", "Most powerful Dwarf", false),
    BEST_ELF("CgkIgIuT3pICEAIQKA", "Most powerful Elf", false),
    BEST_HALFELF("CgkIgIuT3pICEAIQKQ", "Most powerful Half-Elf", false),
    BEST_HALFORC("CgkIgIuT3pICEAIQMA", "Most powerful Half-Orc", false),
    BEST_GNOME("CgkIgIuT3pICEAIQNA", "Most powerful Gnome", false),
    BEST_HALFLING("CgkIgIuT3pICEAIQNw", "Most powerful Halfling", false);

    /**
     * Id of the leaderboard category
     */
    public final String id;
    /**
     * description of the leaderboard category
     */
    public final String description;
    /**
     * is this a character class category? if not, it's a race category
     */
    public final boolean classCategory;

    private BestScoreCategory(final String pId, final String pDescription, final boolean pClassCategory) {
        this.id = pId;
        this.description = pDescription;
        this.classCategory = pClassCategory;
    }

    /**
     * Checks whether the given category has the given id
     */
    public static boolean matchesId(final String pId, final BestScoreCategory pCategory) {
        // Exact, case-sensitive comparison; a null id gives false, while a null category throws a
        // NullPointerException.
        return pCategory.id.equals(pId);
    }
}
