package de.peldatec.dungeoncrawl.android.data;

import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.core.TileCategory;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import main.GameActivity;

/**
 * Describes an image used for a tile: the image asset it is drawn from, its category and how it
 * is scaled and rotated
 */
@Data
public class ImageDescription {

    /**
     * Descriptions indexed by their ids, filled while the images are loaded
     */
    private static final Map<String, ImageDescription> id2Values = new HashMap<>();
    /**
     * id under which the tile is found
     */
    private String id;
    /**
     * base name of the image asset
     */
    private String image;
    /**
     * category of the tile
     */
    private TileCategory type;
    /**
     * factor to scale the image with
     */
    private float scale = 1.0f;
    /**
     * angle in degrees to rotate the image by
     */
    private float rotation = 0.0f;

    /**
     * Returns the descriptions indexed by their ids
     *
     * @return  id map
     */
    public static Map<String, ImageDescription> getId2Values() {
        return id2Values;
    }

    /**
     * Returns the description with the given id
     *
     * @param id    id to look up
     * @return  description, null for an unknown id
     */
    public static ImageDescription forId(final String id) {
        return getId2Values().get(id);
    }

    /**
     * Returns the localized name of what the image shows
     *
     * @return  localized name
     */
    public String getL10NName() {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getId(), "image_");
    }
}
