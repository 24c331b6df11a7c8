package de.peldatec.dungeoncrawl.android.meta;

/**
 * Progress of a player character in one quest
 */
public class QuestState {

    /**
     * has the quest giver assigned the quest?
     */
    public boolean started;
    /**
     * has the quest been solved?
     */
    public boolean finished;
    /**
     * has the quest failed?
     */
    public boolean failed;
    /**
     * has the hero talked to the quest giver again after the quest was assigned?
     */
    public boolean talkedToTwice;

    /**
     * Checks if the quest is under way, i.e. started and not yet solved
     *
     * @return true if yes, false if no
     */
    public boolean isActive() {
        return this.started && !this.finished;
    }
}
