package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;

import java.util.function.BiFunction;

import java.util.Arrays;

/**
 * Calculates the visibility within a map around a light source, using recursive shadowcasting
 */
public final class LightingMap {
    
    public int rows, columns;
    
    /**
     * blocking[x][y] is between 0 and 1
     * the lower the value, the more light passes
     */
    public float[][] blocking;
    
    /**
     * visibility[x][y] is between 0 and strength
     * 0 -> invisible
     * strength -> fully illuminated
     */
    public float[][] visibility;    
    
    /**
     * maximum allowed distance of the light source from its origin
     */
    public float radius;

    /**
     * light strength
     */
    public float strength;

    /**
     * light source
     */
    public Point2 origin;

    /**
     * calculate the distance of a point within the map from the light source
     */
    public BiFunction<Integer, Integer, Float> falloff;


    /**
     * compute the visibility of the light source inside the current blocking map
     * 
     * @return floating point map with positive visibility values, origin position is highest value, the more away from
     * the origin position, the lower the value
     */
    public final float[][] computeVisibility() {
        this.rows = this.blocking.length;
        this.columns = this.blocking[0].length;
        // The visibility array is reused and zeroed when its size matches; otherwise it is
        // reallocated.
        if (this.visibility == null || this.visibility.length != this.rows || this.visibility[0].length != this.columns) {
            this.visibility = new float[this.rows][this.columns];
        } else {
            for (int r = 0; r < this.rows; ++r) {
                Arrays.fill(this.visibility[r], 0);
            }
        }
        // An origin outside the grid throws on its first write. The exception is swallowed and the
        // all-zero map is returned.
        try {
            this.visibility[this.origin.x][this.origin.y] = this.strength;
            for (Direction d : Direction.DIAGONALS) {
                // Each direction scans two octants, the second with the axes swapped, so together
                // they cover all around the origin.
                castLight(1, 1, 0, 0, d.offset.x, d.offset.y, 0);
                castLight(1, 1, 0, d.offset.x, 0, 0, d.offset.y);
            }
        } catch (final IndexOutOfBoundsException ex) {
            // ignore, we walked out of the map boundaries
        }

        return this.visibility;
    }


    /**
     * recursive light casting function
     */
    public final void castLight(final int cRow, final float sStart, final float sEnd, final int xx, final int xy, final int yx, final int yy) {
        if (sStart < sEnd) {
            return;
        }
        float startSlope = sStart, newStartSlope = 0F;
        boolean blocked = false;
        
        // A row that ends on a wall stops this scan, because the recursive calls have already
        // handled what lies past it.
        for (int row = cRow; row <= this.radius && !blocked; ++row) {
            final int dy = -row;
            
            for (int dx = -row; dx <= 0; ++dx) {
                final int cellX = this.origin.x + dx * xx + dy * xy;
                final int cellY = this.origin.y + dx * yx + dy * yy;
                // These are the slopes of the cell's outer corners. At row 1, dx = -1 gives lsl 3
                // and rsl about 0.33, and dx = 0 gives lsl 1 and rsl about -0.33.
                final float lsl = (dx - 0.5F) / (dy + 0.5F);
                final float rsl = (dx + 0.5F) / (dy - 0.5F);
                
                if (cellX < 0 || cellY < 0 || cellX >= this.rows || cellY >= this.columns || 
                    startSlope < rsl) {
                    continue;
                }
                if (sEnd > lsl) {
                    break;
                }

                final float distance = falloff.apply(dx, dy);
                
                if (distance <= radius) {
                    // Light falls off linearly: strength 1, radius 8 and distance 2 give 0.75.
                    // Cells beyond the radius keep their previous value.
                    this.visibility[cellX][cellY] = strength * (1 - distance / radius);
                }
                if (blocked) { // previous cell was blocking
                    // Only a blocking value of at least 1 stops light. Lower values are lit and
                    // pass light on unchanged.
                    if (blocking[cellX][cellY] >= 1) { // hit a wall
                        newStartSlope = rsl;
                        continue;
                    } else {
                        blocked = false;
                        startSlope = newStartSlope;
                    }
                } else {
                    if (blocking[cellX][cellY] >= 1 && row < radius) { // hit a wall within sight line
                        blocked = true;
                        // This continues the lit part beyond the wall in the next row, narrowed to
                        // end at the wall's left slope. The row < radius check keeps the recursion
                        // within range.
                        castLight(row + 1, startSlope, lsl, xx, xy, yx, yy);
                        newStartSlope = rsl;
                    }
                }
            }
        }
    }
}
