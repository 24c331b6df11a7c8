package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A median cut color quantizer for Android bitmap images.
 *
 */
public abstract class ColorQuantizer {

    public static final double[] SCALE_TABLE = new double[]{
            0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11, 0.12, 0.14, 0.15, 0.16,
            0.17, 0.18, 0.20, 0.21, 0.22, 0.24, 0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38,
            0.40, 0.42, 0.44, 0.46, 0.48, 0.50, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68, 0.71, 0.74,
            0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98, 1.0, 1.06, 1.12, 1.18, 1.24, 1.30,
            1.36, 1.42, 1.48, 1.54, 1.60, 1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 2.25,
            2.37, 2.50, 2.62, 2.75, 2.87, 3.0, 3.2, 3.4, 3.6, 3.8, 4.0, 4.3, 4.7, 4.9,
            5.0, 5.5, 6.0, 6.5, 6.8, 7.0, 7.3, 7.5, 7.8, 8.0, 8.4, 8.7, 9.0, 9.4,
            9.6, 9.8, 10.0};

    /**
     * Calculate the distance between two colors.
     *
     * @param c1 first color
     * @param c2 second color
     * @return distance
     */
    public static int colorDistance(final int c1, final int c2) {

        return Math.abs(Color.alpha(c1) - Color.alpha(c2)) +
                Math.abs(Color.red(c1) - Color.red(c2)) +
                Math.abs(Color.green(c1) - Color.green(c2)) +
                Math.abs(Color.blue(c1) - Color.blue(c2));
    }

    /**
     * Split a box at a given axis.
     *
     * @param axis         axis to split at (0: red, 1: green, 2: blue)
     * @param box          the box to split
     * @param partialSums  cumulative pixel counts along the axis
     * @param lookaheadSum remaining pixel counts along the axis
     * @param total        total pixel count of the box
     * @return a box splitted in two parts or null if the split was not possible
     */
    public static ColorBox[] splitBox(
            final int axis, final ColorBox box,
            final ArrayList<Integer> partialSums, final ArrayList<Integer> lookaheadSum, final int total) {
        // range of the box along the given axis
        final int axisDim;
        final int axisMultipl;

        if (axis == 0) {
            axisDim = box.rMin;
            axisMultipl = box.rMax;
        } else if (axis == 1) {
            axisDim = box.gMin;
            axisMultipl = box.gMax;
        } else if (axis == 2) {
            axisDim = box.bMin;
            axisMultipl = box.bMax;
        } else {
            axisDim = 0;
            axisMultipl = 0;
        }

        // splitting of a box along a single axis
        for (int i = axisDim; i < axisMultipl; ++i) {
            if (partialSums.get(i) > total / 2) {
                final ColorBox box1 = box.copy();
                final ColorBox box2 = box.copy();
                final int left = i - axisDim;
                final int right = axisMultipl - i;
                int splitPoint;

                if (left <= right) {
                    splitPoint = (int) (Math.min(axisMultipl - 1, (int) (i + (right / 2))));
                } else {
                    splitPoint = (int) Math.max(axisDim, (int) (i - 1 - (left / 2)));
                }

                // skip values on the left side which are null
                while (partialSums.get(splitPoint) == null) {
                    splitPoint++;
                }

                // check if we have null values on right side again to avoid stuck the quantizer
                Integer nextn = lookaheadSum.get(splitPoint);

                while (nextn == null && partialSums.get(splitPoint - 1) == null) {
                    splitPoint--;
                    nextn = lookaheadSum.get(splitPoint);
                }

                // Return the two boxes but cut in the middle
                if (axis == 0) {
                    box1.rMax = splitPoint;
                    box2.rMin = splitPoint + 1;
                } else {
                    if (axis == 1) {
                        box1.gMax = splitPoint;
                        box2.gMin = splitPoint + 1;
                    } else {
                        box1.bMax = splitPoint;
                        box2.bMin = splitPoint + 1;
                    }
                }

                return new ColorBox[]{box1, box2};
            }
        }

        // Box cannot be split
        return null;
    }

    /**
     * Extracts a color palette from a bitmap.
     *
     * @throws IllegalArgumentException if the bitmap contains no usable pixels
     */
    public static ArrayList<Integer> extractPalette(final Bitmap bitmap) {
        // get the dimensions of the image
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int count = w * h;
        final int[] pixels = new int[count];

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        final int pixelDist = (int) Math.max(1, Math.sqrt(count / 4000.0));
        // get sample colors from the image
        final ArrayList<int[]> pixels2 = new ArrayList<int[]>(count / 10);

        for (int i = 0; i < count; i += pixelDist) {
            final int[] rgb = new int[3];
            final int pixel = pixels[i];

            rgb[0] = (pixel >> 16) & 0xFF;
            rgb[1] = (pixel >> 8) & 0xFF;
            rgb[2] = pixel & 0xFF;
            // skip nearly white pixels
            if (rgb[0] <= 250 || rgb[1] <= 250 || rgb[2] <= 250) {
                pixels2.add(rgb);
            }
        }

        // no usable pixels found
        if (pixels2.size() == 0) {
            throw new IllegalArgumentException();
        }
        // histogram with five bits per color
        final int[] histo = new int[32768];

        for (final int[] pix : pixels2) {
            final int[] p = pix;

            histo[colorIndex(p[0] >> 3, p[1] >> 3, p[2] >> 3)]++;
        }
        // Find the axial extremes
        int rMin = 1000000, rMax = 0, gMin = 1000000, gMax = 0, bMin = 1000000, bMax = 0;

        for (final int[] pix : pixels2) {
            final int[] p = pix;
            final int r = p[0] >> 3;
            final int g = p[1] >> 3;
            final int b = p[2] >> 3;

            if (r < rMin) {
                rMin = r;
            }
            if (r > rMax) {
                rMax = r;
            }
            if (g < gMin) {
                gMin = g;
            }
            if (g > gMax) {
                gMax = g;
            }
            if (b < bMin) {
                bMin = b;
            }
            if (b > bMax) {
                bMax = b;
            }
        }

        // Create a workQueue and add the first box to it
        final ArrayList<ColorBox> pq = new ArrayList<ColorBox>();

        pq.add(new ColorBox(rMin, rMax, gMin, gMax, bMin, bMax, histo));

        // Call subdivide
        final Object[] result = subdivide(pq, 16 * .75, histo, 0, 0);
        final List<ColorBox> prePops = (List<ColorBox>) result[0];

        Collections.sort(prePops);
        // Call subdivide again
        final List<ColorBox> colors = (List<ColorBox>) subdivide(prePops, 16 - prePops.size(), histo, 0, (Integer) result[2])[0];
        // Return color palette
        final ArrayList<int[]> paletteArray = new ArrayList<int[]>();

        for (final ColorBox colorBox : colors) {
            // calculate the average color of the box if not yet done
            int[] palArrObj = colorBox.average;

            if (palArrObj == null) {
                int rAve = 0, gAve = 0, bAve = 0, hPop = 0;

                // Get the average color
                for (int r = colorBox.rMin; r <= colorBox.rMax; r++) {
                    for (int g = colorBox.gMin; g <= colorBox.gMax; g++) {
                        for (int b = colorBox.bMin; b <= colorBox.bMax; b++) {
                            final int index = colorIndex(r, g, b);
                            final int hits = colorBox.histogram[index];

                            hPop += hits;
                            rAve += hits * (r + 0.5) * 8;
                            gAve += hits * (g + 0.5) * 8;
                            bAve += hits * (b + 0.5) * 8;
                        }
                    }
                }
                // Set the average color to the colorBox
                if (hPop > 0) {
                    rAve = (int) (rAve / hPop);
                    gAve = (int) (gAve / hPop);
                    bAve = (int) (bAve / hPop);
                    colorBox.average = new int[]{rAve, gAve, bAve};
                } else {
                    colorBox.average = new int[]{
                            (int) ((colorBox.rMin + colorBox.rMax + 1) * 8 / 2),
                            (int) ((colorBox.gMin + colorBox.gMax + 1) * 8 / 2),
                            (int) ((colorBox.bMin + colorBox.bMax + 1) * 8 / 2)
                    };
                }
                palArrObj = colorBox.average;
            }
            // Insert color in the beginning of the palette array
            paletteArray.add(0, palArrObj);
        }

        final ArrayList<Integer> palIntArray = new ArrayList<Integer>();

        for (final int[] p : paletteArray) {
            palIntArray.add(Color.rgb(p[0], p[1], p[2]));
        }

        return palIntArray;
    }

    /**
     * Get the histogram index of a color
     *
     * @param r value of r between 0 and 31
     * @param g value of g between 0 and 31
     * @param b value of b between 0 and 31
     */
    public static int colorIndex(final int r, final int g, final int b) {

        return (r << (5 + 5)) + (g << 5) + b;
    }

    /**
     * Subdivide algorithmus.
     * Repeatedly splits the last box of the sorted list along its largest dimension.
     *
     * @param colours     boxes to subdivide
     * @param maxColors   number of splits after which to stop
     * @param histo       color histogram
     * @param pixelCnt    number of splits done so far
     * @param targetColor number of iterations done so far
     * @return the boxes, the number of splits and the number of iterations
     */
    public static Object[] subdivide(
            List<ColorBox> colours, final double maxColors, final int[] histo, int pixelCnt, int targetColor) {
        while (targetColor < 1000) {
            final ColorBox currColorSet = colours.get(colours.size() - 1);

            colours.remove(colours.size() - 1);
            // empty boxes are put back and count as an iteration
            if (currColorSet.getPopulation() == 0) {
                colours.add(currColorSet);
                targetColor++;
                continue;
            }

            // value used to fill gaps in the partial sums
            final Integer population = 0;
            final ColorBox[] cb;

            // get the new box via the dividing algorithmus
            if (currColorSet.getPopulation() == 0) {
                throw new IllegalArgumentException();
            } else if (currColorSet.getPopulation() == 1) {
                cb = new ColorBox[]{currColorSet.copy()};
            } else {
                // find the largest dimension and split
                final int rw = currColorSet.rMax - currColorSet.rMin + 1;
                final int gw = currColorSet.gMax - currColorSet.gMin + 1;
                final int bw = currColorSet.bMax - currColorSet.bMin + 1;
                final int maxw = Math.max(Math.max(rw, gw), bw);
                final ArrayList<Integer> partialSums = new ArrayList<Integer>();
                int lookaheadSum = 0;
                final ArrayList<Integer> lookaheadSums = new ArrayList<Integer>();
                final int totsum;
                if (maxw == rw) {
                    for (int r = currColorSet.rMin; r <= currColorSet.rMax; r++) {
                        int sum = 0;

                        for (int g = currColorSet.gMin; g <= currColorSet.gMax; g++) {
                            for (int b = currColorSet.bMin; b <= currColorSet.bMax; b++) {
                                final int index = colorIndex(r, g, b);

                                sum += histo[index];
                            }
                        }
                        lookaheadSum += sum;
                        // fill up the partialSums array in case we have received there instances without any value
                        if (partialSums.size() < r) {
                            final int missing = r - partialSums.size();

                            for (int n = partialSums.size(); n < missing; n++) {
                                partialSums.add(population);
                            }
                        }
                        partialSums.add(r, lookaheadSum);
                    }
                    totsum = lookaheadSum;
                } else {
                    if (maxw == gw) {
                        for (int g = currColorSet.gMin; g <= currColorSet.gMax; g++) {
                            int sum = 0;

                            for (int r = currColorSet.rMin; r <= currColorSet.rMax; r++) {
                                for (int b = currColorSet.bMin; b <= currColorSet.bMax; b++) {
                                    final int index = colorIndex(r, g, b);

                                    sum += histo[index];
                                }
                            }

                            lookaheadSum += sum;
                            // fill up the partialSums array in case we have received there instances without any value
                            if (partialSums.size() < g) {
                                final int missing = g - partialSums.size();

                                for (int m = partialSums.size(); m < missing; m++) {
                                    partialSums.add(population);
                                }
                            }
                            partialSums.add(g, lookaheadSum);
                        }
                        totsum = lookaheadSum;
                    } else {
                        for (int b = currColorSet.bMin; b <= currColorSet.bMax; b++) {
                            int sum = 0;

                            for (int r = currColorSet.rMin; r <= currColorSet.rMax; r++) {
                                for (int g = currColorSet.gMin; g <= currColorSet.gMax; g++) {
                                    final int index = colorIndex(r, g, b);

                                    sum += histo[index];
                                }
                            }
                            lookaheadSum += sum;
                            // fill up the partialSums array in case we have received there instances without any value
                            if (partialSums.size() < b) {
                                final int missing = b - partialSums.size();

                                for (int u = partialSums.size(); u < missing; u++) {
                                    partialSums.add(population);
                                }
                            }
                            partialSums.add(b, lookaheadSum);
                        }
                        totsum = lookaheadSum;
                    }
                }
                for (int i = 0; i < partialSums.size(); i++) {
                    lookaheadSums.add(i, totsum - partialSums.get(i));
                }

                ColorBox[] dim = null;

                if (maxw == rw) {
                    dim = splitBox(0, currColorSet, partialSums, lookaheadSums, totsum);
                } else {
                    if (maxw == gw) {
                        dim = splitBox(1, currColorSet, partialSums, lookaheadSums, totsum);
                    } else {
                        dim = splitBox(2, currColorSet, partialSums, lookaheadSums, totsum);
                    }
                }
                cb = dim;
            }
            // separate the color box if possible
            if (cb != null && cb.length >= 2) {
                final ColorBox color1 = cb[0];
                final ColorBox color2 = cb[1];

                if (color1 == null) {
                    break;
                }
                colours.add(color1);
                if (color2 != null) {
                    colours.add(color2);
                    pixelCnt++;
                }
                if (pixelCnt >= maxColors) {
                    break;
                }
                if (targetColor > 1000) {
                    targetColor++;
                    break;
                }
                targetColor++;
            } else {
                colours.add(currColorSet);
                targetColor++;
            }

            Collections.sort(colours);
        }

        return new Object[]{colours, pixelCnt, targetColor};
    }
}
