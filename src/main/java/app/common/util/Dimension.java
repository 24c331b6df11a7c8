package app.common.util;

import androidx.collection.SparseArrayCompat;

import de.peldatec.common.game.object.ObjectPool;

public final class Dimension {
	public static final SparseArrayCompat<Dimension> cache = new SparseArrayCompat<>(500);
	public static final ObjectPool pool = new ObjectPool(1);
	/**
	 * the width of this dimension
	 */
	public final int width;
	/**
	 * the height of this dimension
	 */
	public final int height;

	/**
	 * Create a dimension
	 * @param width the width of the dimension
	 * @param height the height of the dimension
	 */
	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Obtain a dimension, reusing a cached instance if possible
	 * @param width the width of the dimension
	 * @param height the height of the dimension
	 * @return a dimension pojo
	 */
	public static Dimension obtain(int width, int height) {
		// Entries are keyed by the hash. A cached dimension is reused only when its width and
		// height match; otherwise a new one is stored under that hash.
		int co = hashOf(width, height);
		Dimension dim = cache.get(co);
		if (dim == null || dim.width != width || dim.height != height) {
			dim = new Dimension(width, height);
			cache.put(co, dim);
		}
		return dim;
	}

	/**
	 * Compute the hash of a width and height pair; both values are packed into one int when they fit into 16 bits
	 * @param width the width
	 * @param height the height
	 * @return the hash value
	 */
	public static int hashOf(int width, int height) {
		if (Math.abs(width) <= 32767 && Math.abs(height) <= 32767) {
			// Both values are packed into one int, e.g. width 3 and height 5 give 0x00030005. A
			// negative value keeps its low 16 bits, so -1 becomes 0xffff.
			return (width & 0xffff) << 16 | height & 0xffff;
		}
		// Outside ±32767 the values are mixed instead, so different pairs can share a hash.
		return width * 31 ^ height << 16 ^ height >> 16;
	}

	/**
	 * Get the dimension's area
	 * @return area
	 */
	public int area() {
		return this.width * this.height;
	}

	public boolean equals(Object other) {
		boolean result;
		if (other instanceof Dimension && this.width == ((Dimension)other).width && this.height == ((Dimension)other).height) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public int hashCode() {
		return hashOf(this.width, this.height);
	}

	public String toString() {
		return "Dimension(width=" + this.width + ", height=" + this.height + ")";
	}
}
