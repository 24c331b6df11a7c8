package de.peldatec.common.game.android;

/**
 * Simple object to save color boxes.
 *
 */
public final class ColorBox implements Comparable {

    public int[] average;        // Average color
    public int rMin, rMax, gMin, gMax, bMin, bMax; // bounds of the box per color axis
    public Integer population;
    public final int[] histogram;
    public Integer volume;

    public ColorBox(final int rMin, final int rMax, final int gMin, final int gMax, final int bMin, final int bMax, final int[] histogram) {
        this.rMin = rMin;
        this.rMax = rMax;
        this.gMin = gMin;
        this.gMax = gMax;
        this.bMin = bMin;
        this.bMax = bMax;
        this.histogram = histogram;
    }

    /**
     * Creates a copy of this box sharing the same histogram
     */
    public final ColorBox copy() {
        return new ColorBox(this.rMin, this.rMax, this.gMin, this.gMax, this.bMin, this.bMax, this.histogram);
    }

    /**
     * Gets the population of the color group
     */
    public final int getPopulation() {
        // you only have to calculate the internal population once
        Integer pop = this.population;

        if (pop != null) {
            return pop;
        }
        pop = 0;
        // Get population for the color group
        for (int i = this.rMin; i <= this.rMax; i++) {
            for (int j = this.gMin; j <= this.gMax; j++) {
                for (int k = this.bMin; k <= this.bMax; k++) {
                    final int index = ColorQuantizer.colorIndex(i, j, k);

                    pop += histogram[index];
                }
            }
        }

        return (this.population = pop);
    }

    /**
     * Gets the volume of the color box
     */
    public final int getVolume() {
        // you only have to calculate the internal volume once

        if (volume == null) {
            volume = ((this.rMax - this.rMin + 1) * (this.gMax - this.gMin + 1) * (this.bMax - this.bMin + 1));
        }
        return volume;
    }

    /**
     * Compares boxes by population times volume
     */
    @Override
    public final int compareTo(final Object obj) {
        final ColorBox box = (ColorBox) obj;
        final long population = (long) this.getPopulation() * this.getVolume();
        final long populationB = (long) box.getPopulation() * box.getVolume();

        return (population < populationB ? -1 : (population == populationB ? 0 : 1));
    }

    @Override
    public final String toString() {
        final StringBuilder data = new StringBuilder("r1: ").append(rMin).append(" / r2: ");

        data.append(rMax).append(" / g1: ").append(gMin).append(" / g2: ").append(gMax);
        data.append(" / b1: ").append(bMin).append(" / b2: ").append(bMax);
        data.append("\n");
        return data.toString();
    }
}
