package image;

import android.graphics.Bitmap;

/**
 * A loaded image together with the id it was loaded by, so that it can be saved by id and loaded
 * again
 */
public final class LoadedImage {

    /**
     * id the image was loaded by
     */
    public final Object id;
    /**
     * the image
     */
    public final Bitmap bitmap;

    private LoadedImage(final Object id, final Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    /**
     * Create a loaded image
     *
     * @param id     id the image was loaded by
     * @param bitmap the image
     * @return loaded image
     */
    public static LoadedImage create(final Object id, final Bitmap bitmap) {
        return new LoadedImage(id, bitmap);
    }

    @Override
    public String toString() {
        return "LoadedImage(" + this.id + ")";
    }
}
