/*
 * Performs background work chosen by an integer mode fixed at construction. The tile path turns an
 * ImageDescription into a bitmap. It reuses a processed copy from the app cache directory when one
 * loads; otherwise it decodes the asset and restyles, brightens, scales and rotates it, then hands
 * the result to a low-priority thread for saving. The bitmap is then registered in three maps of
 * the owning GameDataLoader. Another path runs one callable and sorts it into a success set or an
 * error list, and the remaining path builds rooms via DungeonMap.addRooms.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.util.LruCache;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.ColorQuantizer;
import de.peldatec.common.game.android.GameContext;
import de.peldatec.common.game.android.GameHost;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.ImagePreloader;
import de.peldatec.dungeoncrawl.android.core.TileCategory;
import de.peldatec.dungeoncrawl.android.core.GameDataLoader;
import de.peldatec.dungeoncrawl.android.data.ImageDescription;
import de.peldatec.dungeoncrawl.android.data.LevelDefinition;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import image.LoadedImage;
import app.common.util.ServiceLocator;
import app.menu.AppUtils;

/**
 * A callable whose work is selected by the mode it was created with.
 */
public final class TileLoadTask implements Callable {

    public final int mode;
    public final Object source;
    public final Object input;
    public final Object key;

    public TileLoadTask(Object source, Object input, Object key, int mode) {
        this.mode = mode;
        this.source = source;
        this.input = input;
        this.key = key;
    }

    /**
     * Mode 1 loads one tile image, 2 runs one callable, and any other value generates a level. Each mode casts source, input and key to its own types, so mismatched
     * arguments throw ClassCastException.
     */
    @Override
    public final Object call() throws IOException {
        switch (this.mode) {
            case 1:
                // Load the image of a tile, process it and register the resulting tile
                ImagePreloader imagePreloader = (ImagePreloader) this.source;
                // The tile options and the three destination maps all come from the preloader's
                // owning loader.
                GameDataLoader owner = imagePreloader.owner;
                float tileScaling = owner.game.getTileScaling();
                DungeonCrawlGame dungeonCrawlGame = owner.game;
                // Final factor is game scale times tile scaling, e.g. 2.0 × 0.5 gives 1.0. It also
                // starts the cache name, so changing either factor leads to fresh processing.
                float scaleFactor = dungeonCrawlGame.getScale() * tileScaling;
                ImageDescription imageDescription = (ImageDescription) this.input;
                // The asset name is both the decode source and the suffix of the cache name.
                String image = imageDescription.getImage() + ".webp";
                // Creatures and characters are shrunk to 75%
                float typeScale = (imageDescription.getType() == TileCategory.CREATURE || imageDescription.getType() == TileCategory.CHARACTER) ? 0.75f : 1.0f;
                // A creature with description scale 1.0 still counts as scaled, because its type
                // factor is 0.75.
                boolean scaled = imageDescription.getScale() == 1.0f && typeScale == 1.0f ? false : true;
                boolean rotated = imageDescription.getRotation() != 0.0f ? true : false;
                // The name of the cached file reflects all processing options applied to the image
                String cacheName = "i2_" + scaleFactor + new StringBuilder()
                        .append(imageDescription.getType().solid && owner.retroStyleTiles ? "_retro" : "")
                        .append(imageDescription.getType().solid && owner.enhanceTiles ? "_enhance" : "")
                        .append(scaled ? "_s" + imageDescription.getScale() * typeScale : "")
                        .append(rotated ? "_r" + imageDescription.getRotation() : "")
                        .toString() + "_" + image;
                // The file sits directly in the app cache directory, which Android may clear; a
                // missing file only means the image is processed again.
                File file = new File(AppUtils.appendStrings(new StringBuilder()
                        .append(dungeonCrawlGame.getContext().getCacheDir().getAbsolutePath()), File.separator, cacheName));
                // Stays null unless a cached copy loads, which is what triggers processing from
                // the asset.
                Bitmap bitmap = null;
                if (file.exists()) {
                    GameHost storageService = (GameHost) ServiceLocator.instance.services.get(GameHost.class);
                    GameContext streamSource = new GameContext(storageService, 2);
                    try {
                        bitmap = BitmapUtils.loadImage(streamSource, file.getAbsolutePath(), new Matrix(), null);
                    } catch (IOException e) {
                        String simpleName = GameDataLoader.class.getSimpleName();
                        // A defective cache file is only logged; bitmap stays null, so the image
                        // is rebuilt from the asset below.
                        Log.w(simpleName, "Cached image was defective", e);
                    }
                }
                if (bitmap == null) {
                    Bitmap decodeScaledImage = BitmapUtils.loadScaledImage(image, new Matrix(), scaleFactor);
                    // Retro styling and brightening apply only to solid tile types, in that order,
                    // before scaling and rotation.
                    if (imageDescription.getType().solid) {
                        // Apply a retro style to solid tiles (if the corresponding option has been set)
                        if (owner.retroStyleTiles) {
                            // Block size is width × 8 / 128, rounded down, e.g. a 128-pixel tile
                            // gives 8 and a 200-pixel tile gives 12.
                            int blockSize = (decodeScaledImage.getWidth() * 8) / 128;
                            try {
                                // Quantizes the tile in blocks using a palette extracted from the
                                // tile itself, then boosts the saturation of the result.
                                decodeScaledImage = BitmapUtils.retroStyle(decodeScaledImage, blockSize, ColorQuantizer.extractPalette(decodeScaledImage));
                                decodeScaledImage = BitmapUtils.boostSaturation(decodeScaledImage);
                            } catch (Exception e) {
                                // Fall back to simple pixelation
                                int width = decodeScaledImage.getWidth();
                                int height = decodeScaledImage.getHeight();
                                // One pixel per block, rounded up so a partial block still gets a
                                // pixel, e.g. width 100 with block 6 gives 17.
                                int ceil = (int) Math.ceil(width / (double) blockSize);
                                int ceil2 = (int) Math.ceil(height / (double) blockSize);
                                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeScaledImage, ceil, ceil2, true);
                                // Makes sure the shrunk bitmap is mutable, copying it with the
                                // source's config.
                                if (!createScaledBitmap.isMutable()) {
                                    createScaledBitmap = createScaledBitmap.copy(decodeScaledImage.getConfig(), true);
                                }
                                // Enlarges without filtering so each pixel becomes a hard-edged
                                // block; the result can exceed the original, e.g. 17 × 6 = 102
                                // pixels for a width of 100.
                                decodeScaledImage = Bitmap.createScaledBitmap(createScaledBitmap, ceil * blockSize, ceil2 * blockSize, false);
                            }
                        }
                        // Increase the brightness of the image (if the corresponding option has been set)
                        if (owner.enhanceTiles) {
                            Bitmap sourceBitmap = decodeScaledImage;
                            Bitmap createBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                            new Canvas(createBitmap);
                            // Brightened colors are memoized per source color in a 500-entry
                            // LruCache kept in BitmapUtils.colorCaches under the factor 1.25, so a
                            // color repeated within or across tiles is converted once.
                            HashMap colorCaches = BitmapUtils.colorCaches;
                            LruCache brightnessCache = (LruCache) colorCaches.get(1.25F);
                            if (brightnessCache == null) {
                                brightnessCache = new LruCache<>(500);
                                colorCaches.put(1.25F, brightnessCache);
                            }
                            int width = createBitmap.getWidth();
                            int height = createBitmap.getHeight();
                            int pixelCount = width * height;
                            int[] pixels = new int[pixelCount];
                            sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                            float[] hsv = new float[3];
                            for (int index = 0; index < pixelCount; index++) {
                                int pixel = pixels[index];
                                Integer color = (Integer) brightnessCache.get(pixel);
                                if (color == null) {
                                    Color.colorToHSV(pixel, hsv);
                                    // Raises the HSV value by 25%; HSVToColor pins out-of-range
                                    // values, so 0.9 becomes 1.0 rather than 1.125.
                                    hsv[2] = hsv[2] * 1.25F;
                                    // Restores the original alpha, which the HSV form does not
                                    // hold.
                                    color = Color.HSVToColor(Color.alpha(pixel), hsv);
                                    brightnessCache.put(pixel, color);
                                }
                                pixels[index] = color;
                            }
                            createBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                            decodeScaledImage = createBitmap;
                        }
                    }
                    // Scale the image (if it is to be scaled)
                    if (scaled) {
                        // Combined factor, e.g. description scale 0.8 on a character gives 0.6.
                        float scale = imageDescription.getScale() * typeScale;
                        int width = decodeScaledImage.getWidth();
                        int height = decodeScaledImage.getHeight();
                        // The canvas keeps the source size, so the scaled image is centred inside
                        // it and a factor above 1 is cut off at the edges.
                        Bitmap createBitmap2 = Bitmap.createBitmap(width, height, decodeScaledImage.getConfig());
                        Canvas canvas2 = new Canvas(createBitmap2);
                        canvas2.drawColor(0);
                        int sourceWidth = decodeScaledImage.getWidth();
                        int sourceHeight = decodeScaledImage.getHeight();
                        Rect rect = new Rect(0, 0, sourceWidth, sourceHeight);
                        int scaledWidth = (int) (sourceWidth * scale);
                        int scaledHeight = (int) (sourceHeight * scale);
                        // Centering offsets, e.g. width 64 at 0.75 gives 48 pixels and left 8.
                        int left = (width - scaledWidth) / 2;
                        int top = (height - scaledHeight) / 2;
                        canvas2.drawBitmap(decodeScaledImage, rect, new Rect(left, top, scaledWidth + left, scaledHeight + top), BitmapUtils.createPaint());
                        decodeScaledImage = createBitmap2;
                    }
                    // Rotate the image (if it is to be rotated)
                    if (rotated) {
                        float rotation = imageDescription.getRotation();
                        int width = decodeScaledImage.getWidth();
                        int height = decodeScaledImage.getHeight();
                        // Rotation turns about the centre within the original bounds, so parts
                        // rotated outside them are cut off.
                        Bitmap createBitmap3 = Bitmap.createBitmap(width, height, decodeScaledImage.getConfig());
                        Canvas canvas3 = new Canvas(createBitmap3);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation, width / 2f, height / 2f);
                        canvas3.drawBitmap(decodeScaledImage, matrix, BitmapUtils.createPaint());
                        decodeScaledImage = createBitmap3;
                    }
                    /*
                     * Save the processed image to the cache file in the background
                     */
                    Runnable saveTask = new DispatchRunnable(10, decodeScaledImage, file);
                    Thread thread = new Thread(saveTask);
                    // Priority 1 is Thread.MIN_PRIORITY; call() does not wait for this thread, so
                    // the tile is registered before the save finishes.
                    thread.setPriority(1);
                    thread.start();
                    bitmap = decodeScaledImage;
                }
                // The key indexes the cached and pending maps, while the description's id indexes
                // the tile map.
                String tileKey = (String) this.key;
                LoadedImage loadedImage = LoadedImage.create(tileKey, bitmap);
                AndroidTile tile = AndroidTile.createWith(loadedImage);
                imagePreloader.owner.cachedBitmaps.put(tileKey, loadedImage);
                // This map receives the asset file name, not the bitmap.
                imagePreloader.owner.pendingBitmaps.put(tileKey, image);
                imagePreloader.owner.tiles.put(imageDescription.getId(), tile);
                // Mode 1 returns null; its results are only the map entries above.
                return null;

            case 2:
                // The callable comes from the key of the map entry in source. Success adds it to
                // the input set; an Exception is appended to the list in key instead.
                Set set = (Set) this.input;
                Callable callable = (Callable) ((Map.Entry) this.source).getKey();
                try {
                    callable.call();
                    set.add(callable);
                } catch (Exception e) {
                    ((List) this.key).add(e);
                }
                return null;

            default:
                // Returns whatever DungeonMap.addRooms builds from the level definition, map and
                // quest data; no other branch returns a value.
                DungeonMap dungeonMap = (DungeonMap) this.input;
                QuestData questData = (QuestData) this.key;
                return DungeonMap.addRooms((LevelDefinition) this.source, dungeonMap, questData);
        }
    }
}
