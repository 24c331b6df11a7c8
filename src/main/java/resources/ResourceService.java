package resources;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;

/**
 * Service giving game objects access to the app's resources
 */
public final class ResourceService {

    /**
     * game whose activity holds the resources
     */
    public final DungeonCrawlGame game;

    /**
     * Create the service
     *
     * @param game game whose activity holds the resources
     */
    public ResourceService(final DungeonCrawlGame game) {
        this.game = game;
    }
}
