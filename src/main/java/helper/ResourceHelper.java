package helper;

import resources.ResourceService;

/**
 * Looks up resources through the {@link ResourceService}
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * Get a localized string
     *
     * @param resources resource service
     * @param id        id of the string resource
     * @return string
     */
    public static String getString(final ResourceService resources, final int id) {
        return resources.game.getL10NString(id);
    }
}
