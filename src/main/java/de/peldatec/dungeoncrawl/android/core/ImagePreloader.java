package de.peldatec.dungeoncrawl.android.core;

import app.dispatch.TileLoadTask;
import de.peldatec.dungeoncrawl.android.data.ImageDescription;
import loading.LoadingTask;

import java.util.concurrent.ExecutorService;

/**
 * Registers the given image descriptions and submits a loading task for each of them to the given thread pool.
 */
public final class ImagePreloader extends LoadingTask {
    public final GameDataLoader owner;
    public final ImageDescription[] descriptions;

    public ImagePreloader(final GameDataLoader owner, final ImageDescription[] imagesToPreload) {
        this.owner = owner;
        this.descriptions = imagesToPreload;
    }

    /**
     * Registers every description before its task is submitted. The tasks are not awaited, and an
     * empty array submits nothing.
     */
    public void execute(final ExecutorService tp) {
        for (final ImageDescription image : descriptions) {
            // register the description so that it can be looked up by its id
            ImageDescription.getId2Values().put(image.getId(), image);

            final String imageName = image.getId();

            // Each image gets its own task on the pool, so loads may complete in any order.
            tp.submit(new TileLoadTask(this, image, imageName, 1));
        }
    }
}
