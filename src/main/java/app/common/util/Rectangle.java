package app.common.util;

import androidx.collection.SparseArrayCompat;

import de.peldatec.common.game.object.ObjectPool;

import java.util.ArrayList;
import java.util.Iterator;

public final class Rectangle {
	public static final SparseArrayCompat<Rectangle> cache = new SparseArrayCompat<>(500);
	public static final ObjectPool pool = new ObjectPool(3);
	/**
	 * the rectangle's location
	 */
	public final Point2 location;
	/**
	 * the rectangle's size
	 */
	public final Dimension size;

	/**
	 * Create a rectangle with a location and size
	 * @param location the location of the rectangle
	 * @param size the size of the rectangle
	 */
	public Rectangle(Point2 location, Dimension size) {
		this.location = location;
		this.size = size;
	}

	public static Rectangle of(int x, int y, int width, int height) {
		Point2 dim = Point2.of(x, y);
		Dimension size = Dimension.obtain(width, height);
		return create(dim, size);
	}

	/**
	 * Try to obtain a rectangle
	 * @param location
	 * @param size
	 * @return The rectangle.
	 */
	public static Rectangle create(Point2 location, Dimension size) {
		int locationHash = location.hashCode();
		// This is the same formula as hashCode(): (location hash + 527) * 31 + size hash. A cached
		// rectangle is reused only when location and size are equal.
		int co = locationHash + 527;
		co *= 31;
		co += size.hashCode();
		Rectangle rect = cache.get(co);
		if (rect == null || !rect.location.equals(location) || !rect.size.equals(size)) {
			rect = new Rectangle(location, size);
			cache.put(co, rect);
		}
		return rect;
	}

	/**
	 * Helper static method to check whether two rectangles overlap. Use this method to save some cycles by not instantiating rectangles.
	 * @param x1 x value of rectangle 1
	 * @param y1 y value of rectangle 1
	 * @param width1 width of rectangle 1
	 * @param height1 height of rectangle 1
	 * @param x2 x value of rectangle 2
	 * @param y2 y value of rectangle 2
	 * @param width2 width of rectangle 2
	 * @param height2 height of rectangle 2
	 * @return true=intersection exists
	 */
	public static boolean intersects(final int x1, final int y1, final int width1, final int height1, final int x2,
									 final int y2, final int width2, final int height2) {
		final int x = Math.max(x1, x2);
		final int y = Math.max(y1, y2);
		// The overlap uses right and bottom edges as exclusive. Rectangles that merely touch get 0
		// and do not intersect: (0,0,2,2) and (2,0,2,2) give width 0.
		final int width = Math.min(x1 + width1, x2 + width2) - x;
		final int height = Math.min(y1 + height1, y2 + height2) - y;
		return width > 0 && height > 0;
	}

	/**
	 * Check whether a point is contained in this rectangle
	 * @param p the point to check
	 * @return true=this rectangle contains the point
	 */
	public boolean contains(final Point2 p) {
		// Right and bottom edges are exclusive: a 2x2 at the origin contains (1,1) but not (2,2).
		return p.x >= this.location.x && p.x < this.location.x + this.size.width && p.y >= this.location.y && p.y < this.location.y + this.size.height;
	}

	/**
	 * Get all border points of this rectangle. The method works faster than going through all points.
	 * @return list of border points
	 */
	public ArrayList<Point2> borderPoints() {
		// Each corner is counted once, e.g. a 3x3 rectangle has 6 + 6 - 4 = 8 border points.
		final ArrayList<Point2> result = new ArrayList<>(this.size.width * 2 + this.size.height * 2 - 4);

		for (int x = this.location.x, max = this.location.x + this.size.width; x < max; ++x) {
			result.add(Point2.of(x, this.location.y));
			result.add(Point2.of(x, this.location.y + this.size.height - 1));
		}

		// Rows one to height-2 only, because the first loop already added the top and bottom rows.
		for (int y = this.location.y + 1, max = this.location.y + this.size.height - 1; y < max; ++y) {
			result.add(Point2.of(this.location.x, y));
			result.add(Point2.of(this.location.x + this.size.width - 1, y));
		}

		return result;
	}

	/**
	 * Get all points covered by this rectangle
	 * @return list of points covered by this rectangle
	 */
	public ArrayList<Point2> points() {
		final ArrayList<Point2> result = new ArrayList<>(this.size.width * this.size.height);
		for (Iterator iter = new RectangleIterator(this); iter.hasNext();) {
			result.add((Point2) iter.next());
		}
		return result;
	}

	public boolean equals(final Object other) {
		if (other instanceof Rectangle) {
			final Rectangle rect = (Rectangle) other;
			if (this.location.equals(rect.location) && this.size.equals(rect.size)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inflate the Rectangle by the given amount.  Note this is a copy operation, the original Rectangle is not inflated.
	 * @param v the amount to inflate on all edges.
	 * @return a copy of the inflated rectangle.
	 */
	public Rectangle inflate(int v) {
		// A negative v shrinks the rectangle. Example: (2,2,3,3) inflated by 1 gives (1,1,5,5).
		return of(this.location.x - v, this.location.y - v, this.size.width + v * 2, this.size.height + v * 2);
	}

	/**
	 * Rotate the rectangle as if its upper left corner serves as the reference point
	 * @param a rotation angle, can be 0, 90, 180 or 270 degrees
	 * @return the rotated rectangle (which may or may not be the same instance as before)
	 */
	public Rectangle rotate(final int a) {
		// Any multiple of 90 is accepted, including negative ones and those above 270. Odd
		// multiples swap width and height, even ones return this instance; the location never
		// changes.
		if (a % 90 != 0) {
			throw new IllegalArgumentException("Can only rotate rectangle by 0, 90, 180 or 270 degrees");
		} else if (a != 0 && a % 180 != 0) {
			return of(this.location.x, this.location.y, this.size.height, this.size.width);
		} else {
			return this;
		}
	}

	public int hashCode() {
		// Must stay equal to the key computed in create(), or cache lookups and equality would
		// disagree.
		int locationPart = this.location.hashCode() + 527;
		return locationPart * 31 + this.size.hashCode();
	}

	public String toString() {
		return "Rectangle(location=" + this.location + ", size=" + this.size + ")";
	}
}
