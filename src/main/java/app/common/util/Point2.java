package app.common.util;

import androidx.collection.SparseArrayCompat;

import de.peldatec.common.game.object.ObjectPool;

public final class Point2 {
	public static final SparseArrayCompat<Point2> cache = new SparseArrayCompat<>(1000);
	public static final ObjectPool pool = new ObjectPool(2);
	/**
	 * the x coordinate
	 */
	public final int x;
	/**
	 * the y coordinate
	 */
	public final int y;

	/**
	 * Create a new 2-dimensional point
	 * @param x the x coordinate of the point
	 * @param y the y coordinate of the point
	 */
	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Obtain a point2
	 * @param x x of the point
	 * @param y y of the point
	 * @return The point2 object.
	 */
	public static Point2 of(int x, int y) {
		// A cached point is reused only when both coordinates match. Otherwise a new one is stored
		// under the same hash. Sharing is possible because x and y are final.
		int co = hashOf(x, y);
		Point2 point = cache.get(co);
		if (point == null || point.x != x || point.y != y) {
			point = new Point2(x, y);
			cache.put(co, point);
		}
		return point;
	}

	/**
	 * Compute the hash of a coordinate pair; both values are packed into one int when they fit into 16 bits
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return the hash value
	 */
	public static int hashOf(int x, int y) {
		if (Math.abs(x) <= 32767 && Math.abs(y) <= 32767) {
			// Example: x = -1, y = 2 packs to 0xffff0002.
			return (x & 0xffff) << 16 | y & 0xffff;
		}
		return x * 31 ^ y << 16 ^ y >> 16;
	}

	/**
	 * Get the angle to another point
	 * @param p the point
	 * @return the angle to that point in [0;360]
	 */
	public double angleTo(final Point2 p) {
		// acos of dx over the distance gives 0 to 180. It is negated when this point lies below p,
		// then +360 and %360 fold it into range. (0,0) to (1,0) gives 0; (0,0) to (0,-1) gives
		// 270. Equal points give NaN.
		return (Math.acos((p.x - this.x) / Math.sqrt(this.squaredDistanceTo(p))) * (this.y <= p.y ? 1 : -1) * 180 / Math.PI + 360) % 360;
	}

	/**
	 * Get the distance to another point
	 * @param p the point
	 * @return the distance to that point
	 */
	public double distanceTo(final Point2 p) {
		return Math.sqrt(this.squaredDistanceTo(p));
	}

	/**
	 * Get the squared distance to another point
	 * @param p the point
	 * @return the squared distance to that point
	 */
	public double squaredDistanceTo(final Point2 p) {
		final int dx = this.x - p.x;
		final int dy = this.y - p.y;

		// Summed in int and only widened to double for the return.
		return dx * dx + dy * dy;
	}

	/**
	 * Subtract x and y from a point and obtain the result of that translation
	 * @param x subtracted from the point's x
	 * @param y subtracted from the point's y
	 * @return a new point instance which is the translated version of this point
	 */
	public Point2 subtractXY(final int x, final int y) {
		return of(this.x - x, this.y - y);
	}

	/**
	 * Subtract another point from this point
	 * @param p the other point
	 * @return a new point instance which is the translated version of this point
	 */
	public Point2 subtract(final Point2 p) {
		return subtractXY(p.x, p.y);
	}

	/**
	 * Scale a point by a given scale value
	 * @param n scale value
	 * @return a new point instance which is the scaled version of this point
	 */
	public Point2 scale(final float n) {
		// The casts truncate toward zero, e.g. (3,-3) scaled by 0.5 gives (1,-1).
		return of((int) (this.x * n), (int) (this.y * n));
	}

	/**
	 * Translate a point by x and y and obtain the result of that translation
	 * @param x the point's x is translated
	 * @param y the point's y is translated
	 * @return a new point instance which is the translated version of this point
	 */
	public Point2 translate(final int x, final int y) {
		return of(this.x + x, this.y + y);
	}

	/**
	 * Add another point to this point
	 * @param p the other point
	 * @return a new point instance which is the translated version of this point
	 */
	public Point2 plus(final Point2 p) {
		return translate(p.x, p.y);
	}

	public boolean equals(Object other) {
		boolean result;
		if (other instanceof Point2 && this.x == ((Point2)other).x && this.y == ((Point2)other).y) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public int hashCode() {
		return hashOf(this.x, this.y);
	}

	public String toString() {
		return "Point(x=" + this.x + ", y=" + this.y + ")";
	}
}
